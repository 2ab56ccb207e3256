/*
 * Runs the game as a two-state loop between a main menu and a level screen that share one 480x800
 * viewport and one click sound. Each render dispatches on state to update, process and draw the
 * active screen. In the menu, a selected level number loads its map and moves input to the game
 * screen's stage; in a level, the screen's wantsMenu and wantsNextLevel flags return control to
 * the menu, the latter after saving progress to Preferences. create builds the objects the other
 * methods use, so it must run first.
 */
package game;

import app.view.FixedViewport;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ApplicationListener;

import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public class GameScreen2 implements ApplicationListener {
    /**
     * Set at the start of each render and read by the update and process steps of that frame.
     */
    private float delta;

    private enum ScreenState {
        MainMenu,
        Level,
    }

    private MainMenuScreen mainMenu;
    private GameScreen gameScreen;

    private Music soundtrack;
    private Sound clickSound;

    private ScreenState state;

    private FixedViewport viewport;

    private Preferences preferences;

    // Main menu things
    private int highestLevel = 0;
    /**
     * The level last loaded from the menu; saveProgress compares it with highestLevel.
     */
    private int currentLevel = 0;

    // Level data etc.
    private Array<Unit.UnitType> levelTypes;

    /**
     * Routing input back to the menu stage lets the menu receive touches again.
     */
    private void showMainMenu() {
        state = ScreenState.MainMenu;
        Gdx.input.setInputProcessor(mainMenu.stage);
    }

    private void drawState() {
        switch (state) {
            case MainMenu:
                mainMenu.render();
                break;
            case Level:
                gameScreen.draw();
                break;
        }
    }

    private void updateState() {
        switch (state) {
            case MainMenu:
                mainMenu.resize(delta);
                break;
            case Level:
                gameScreen.update(delta);
                break;
        }
    }

    private void processState() {
        switch (state) {
            case MainMenu:
                mainMenu.update(delta);

                // Values 1 to 4 each build a new list of all four unit types and load Levels/N.tmx
                // with the same 12 and 3 arguments; other values load nothing.
                switch (mainMenu.selectedLevel) {
                    case 1:
                        levelTypes = new Array<>();
                        levelTypes.add(Unit.UnitType.Guardian);
                        levelTypes.add(Unit.UnitType.Elf);
                        levelTypes.add(Unit.UnitType.Dwarf);
                        levelTypes.add(Unit.UnitType.Bard);
                        currentLevel = 1;
                        gameScreen.loadLevel("Levels/1.tmx", 12, levelTypes, LevelLoader.forLevel(1), 3);
                        break;
                    case 2:
                        levelTypes = new Array<>();
                        levelTypes.add(Unit.UnitType.Guardian);
                        levelTypes.add(Unit.UnitType.Elf);
                        levelTypes.add(Unit.UnitType.Dwarf);
                        levelTypes.add(Unit.UnitType.Bard);
                        currentLevel = 2;
                        gameScreen.loadLevel("Levels/2.tmx", 12, levelTypes, LevelLoader.forLevel(2), 3);
                        break;
                    case 3:
                        levelTypes = new Array<>();
                        levelTypes.add(Unit.UnitType.Guardian);
                        levelTypes.add(Unit.UnitType.Elf);
                        levelTypes.add(Unit.UnitType.Dwarf);
                        levelTypes.add(Unit.UnitType.Bard);
                        currentLevel = 3;
                        gameScreen.loadLevel("Levels/3.tmx", 12, levelTypes, LevelLoader.forLevel(3), 3);
                        break;
                    case 4:
                        levelTypes = new Array<>();
                        levelTypes.add(Unit.UnitType.Guardian);
                        levelTypes.add(Unit.UnitType.Elf);
                        levelTypes.add(Unit.UnitType.Dwarf);
                        levelTypes.add(Unit.UnitType.Bard);
                        currentLevel = 4;
                        gameScreen.loadLevel("Levels/4.tmx", 12, levelTypes, LevelLoader.forLevel(4), 3);
                        break;
                }

                // a level was selected: switch to it
                if (mainMenu.selectedLevel != -1) {
                    state = ScreenState.Level;
                    // While a level is shown, input goes to the game screen's stage.
                    Gdx.input.setInputProcessor(gameScreen.stage);
                    // Resetting to -1 keeps a later return to the menu from reloading the same
                    // level at once.
                    mainMenu.selectedLevel = -1;
                }

                break;
            case Level:
                gameScreen.step(delta);

                // Each flag is cleared after it is handled, so the switch to the menu happens
                // once.
                if (gameScreen.wantsMenu) {
                    showMainMenu();
                    gameScreen.wantsMenu = false;
                }

                if (gameScreen.wantsNextLevel) {
                    // first save progress
                    saveProgress();

                    showMainMenu();
                    gameScreen.wantsNextLevel = false;
                }

                break;
        }
    }

    private void saveProgress() {
        // Only a new best is stored: with highestLevel 2, finishing level 1 writes nothing and
        // finishing level 3 stores 3.
        if (currentLevel > highestLevel) {
            preferences.putInteger("Level", currentLevel);  // remember to edit prefs file if you want to test something
            preferences.flush();

            // Reading back the flushed value keeps highestLevel and the menu's unlockedLevels
            // equal to what is persisted.
            highestLevel = preferences.getInteger("Level");
            mainMenu.unlockedLevels = highestLevel;
            mainMenu.buildLevelButtons();
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void resize(int width, int height) {
        // A zero width or height leaves the previous viewport bounds and screen sizes untouched.
        if (width > 0 && height > 0) {
            // Fit scaling keeps the 480x800 aspect: a 960x1000 window scales by min(2, 1.25) to
            // 600x1000 with 180 pixels of margin on each side; true re-centers the camera at (240,
            // 400).
            viewport.update(width, height, true);

            // Both screens get the world size, not the window size, so their layout stays in
            // 480x800 units.
            mainMenu.width = viewport.getWorldWidth();
            mainMenu.height = viewport.getWorldHeight();

            gameScreen.screenWidth = viewport.getWorldWidth();
            gameScreen.screenHeight = viewport.getWorldHeight();
        }
    }

    @Override
    public void create() {
        viewport = new FixedViewport(480f, 800f);
        // create the main menu, the game screen and the sounds
        clickSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/clicky button 1.ogg"));

        // Load progress
        preferences = Gdx.app.getPreferences("Game");

        // getInteger returns 0 when no level has been saved yet.
        highestLevel = preferences.getInteger("Level");

        mainMenu = new MainMenuScreen();
        // The shared viewport, sound and unlock count are assigned before create so they are in
        // place when it runs.
        mainMenu.viewport = viewport;
        mainMenu.clickSound = clickSound;
        mainMenu.unlockedLevels = highestLevel;
        mainMenu.create();

        gameScreen = new GameScreen();
        gameScreen.viewport = viewport;
        gameScreen.clickSound = clickSound;
        gameScreen.create();

        Gdx.input.setInputProcessor(mainMenu.stage);
        state = ScreenState.MainMenu;

        soundtrack = Gdx.audio.newMusic(Gdx.files.internal("Music/Monday Morning Loop.ogg"));
        // Loops at half volume for the whole session; dispose releases it.
        soundtrack.setLooping(true);
        soundtrack.setVolume(0.5f);
        soundtrack.play();
    }

    @Override
    public void dispose() {
        clickSound.dispose();
        mainMenu.dispose();
        gameScreen.dispose();
        soundtrack.dispose();
    }

    @Override
    public void render() {
        delta = Gdx.graphics.getDeltaTime();

        updateState();
        processState();
        drawState();
    }
}
