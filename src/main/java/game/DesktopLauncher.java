/*
 * Starts the desktop program: an LWJGL3 window titled Castle Defense, 480 by 800 pixels, running
 * GameScreen2 as the application listener.
 */
package game;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

/** Opens the game in a 480x800 desktop window. */
public class DesktopLauncher {
    public static void main(String[] args) {
        Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Castle Defense");
        config.setWindowedMode(480, 800);
        new Lwjgl3Application(new GameScreen2(), config);
    }
}
