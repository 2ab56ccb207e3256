package game;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockSound;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.HashSet;
import java.util.Set;

/**
 * Test helper: runs GameScreen2 as the launcher does (create, resize, render frame by frame) on
 * libGDX's headless backend, with the four stand-ins below for what that backend lacks.
 */
public class GameDriver {
    /** Stand-in: the headless application, recording that the game asked it to exit. */
    static class App extends HeadlessApplication {
        boolean exitRequested;

        App(HeadlessApplicationConfiguration config) { super(new ApplicationAdapter() {}, config); }

        @Override
        public void exit() { exitRequested = true; }
    }

    /** Stand-in Graphics: a window of the size the test sets and the frame time it chooses. */
    static class Window extends MockGraphics {
        int width = 480, height = 800;
        float delta = 0.1f;

        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        @Override public int getBackBufferWidth() { return width; }
        @Override public int getBackBufferHeight() { return height; }
        @Override public float getDeltaTime() { return delta; }
    }

    /** Stand-in Input: keeps the processor the game sets and reports the pointer the test sets. */
    static class Pointer extends MockInput {
        boolean touched;
        int x, y;
        InputProcessor processor;

        @Override public void setInputProcessor(InputProcessor processor) { this.processor = processor; }
        @Override public InputProcessor getInputProcessor() { return processor; }

        @Override public boolean isTouched() { return touched; }
        @Override public int getX() { return x; }
        @Override public int getY() { return y; }
    }

    /** Stand-in Audio: silent sounds, each kept in open from its loading until its dispose. */
    static class Speaker extends MockAudio {
        final Set<Sound> open = new HashSet<>();

        @Override
        public Sound newSound(FileHandle file) {
            Sound sound = new MockSound() {
                @Override public void dispose() { open.remove(this); }
            };
            open.add(sound);
            return sound;
        }
    }

    /** Stand-in GL20 that answers "compiled" and "linked" for shaders and does nothing else. */
    static final GL20 gl = (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] { GL20.class },
            (proxy, method, args) -> {
                String name = method.getName();
                if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                    int pname = (Integer) args[1];
                    IntBuffer out = (IntBuffer) args[2];
                    out.put(out.position(), pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS ? 1 : 0);
                }
                Class<?> type = method.getReturnType();
                if (type == int.class) return name.startsWith("glCreate") ? 1 : 0;
                if (type == boolean.class) return false;
                if (type == float.class) return 0f;
                if (type == String.class) return "";
                return null;
            });

    final App app;
    final Window window = new Window();
    final Pointer pointer = new Pointer();
    final Speaker speaker = new Speaker();
    final GameScreen2 game = new GameScreen2();

    /** A new start from no saved progress. */
    public GameDriver() { this(0); }

    /** A new start of the program, after storing that progress unless it is null. */
    GameDriver(Integer savedLevel) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        app = new App(config);
        if (savedLevel != null) Gdx.app.getPreferences("Game").putInteger("Level", savedLevel).flush();
        Gdx.gl = Gdx.gl20 = gl;
        Gdx.gl30 = null;
        Gdx.graphics = window;
        Gdx.input = pointer;
        Gdx.audio = speaker;
        game.create();
        game.resize(480, 800);
    }

    void frames(int count) {
        for (int i = 0; i < count; i++) game.render();
    }

    /** Renders frames of the window's delta until that much game time has passed. */
    void run(float seconds) {
        frames(Math.round(seconds / window.delta));
    }

    InputProcessor processor() { return Gdx.input.getInputProcessor(); }

    /** A click as the backend sends it, at window coordinates, with a frame between down and up. */
    void click(int x, int y) {
        down(x, y);
        up();
    }

    /** Clicks the point of the 480x800 world at (x, y) in an unresized window. */
    void clickWorld(float x, float y) { click((int) x, (int) (800 - y)); }

    void press(int x, int y) { pointer.touched = true; pointer.x = x; pointer.y = y; }

    void down(int x, int y) {
        press(x, y);
        processor().touchDown(x, y, 0, 0);
        frames(1);
    }

    void up() {
        pointer.touched = false;
        processor().touchUp(pointer.x, pointer.y, 0, 0);
        frames(1);
    }

    /** Drags from shop slot i to the map tile (cx, cy) and lets go there. */
    void build(int slot, int cx, int cy) {
        down(32 + slot * 64, 64);
        press(cx * 32 + 16, 800 - (cy * 32 + 16));
        frames(2);
        up();
    }

    /** Goes from the main menu through Play to the level button. */
    void startLevel(int level) {
        clickWorld(240, 256);
        clickWorld(96 + (level - 1) * 96, 640);
    }

    MainMenuScreen menu() { return get(game, "mainMenu"); }

    GameScreen level() { return get(game, "gameScreen"); }

    String state() { return get(game, "state").toString(); }

    @SuppressWarnings("unchecked")
    static <T> T get(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
