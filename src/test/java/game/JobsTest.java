/*
 * Tests each job of the game through GameDriver, which sends clicks and drags as window
 * coordinates and renders 0.1-second frames. Private state is read by field name, so these tests
 * break if those fields are renamed. Each test starts with a new driver, but saved progress lives
 * in the Preferences store, which is why the constructor can write it first.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

import static game.GameDriver.get;
import static org.junit.jupiter.api.Assertions.*;

/** One test for each job of the game, driven as the launcher drives GameScreen2. */
class JobsTest {

    @Test
    void startOpensTheMainMenu() {
        GameDriver driver = new GameDriver();
        assertEquals("MainMenu", driver.state());
        // The menu's stage is the input processor, so clicks reach its buttons.
        assertSame(driver.menu().stage, Gdx.input.getInputProcessor());
        assertEquals(480f, driver.menu().width);
        assertEquals(800f, driver.menu().height);
        // The soundtrack is already loaded once create has run.
        assertNotNull(get(driver.game, "soundtrack"));
    }

    @Test
    void menuRendersAndCloudsDriftAndWrap() {
        GameDriver driver = new GameDriver();
        Array<Sprite> clouds = get(driver.menu(), "clouds");
        Sprite cloud = clouds.first();
        float x = cloud.getX();
        driver.frames(1);
        assertTrue(cloud.getX() < x);
        boolean wrapped = false;
        // Drifting only lowers a cloud's x, so any rise within 400 frames (40 seconds) means it
        // wrapped back to the right.
        for (int i = 0; i < 400; i++, x = cloud.getX()) {
            driver.frames(1);
            wrapped |= cloud.getX() > x;
        }
        assertTrue(wrapped);
    }

    @Test
    void quitEndsTheProgram() {
        GameDriver driver = new GameDriver();
        // World (240, 176) on the main page is Quit; clickWorld sends it at window y 800 - 176 =
        // 624.
        driver.clickWorld(240, 176);
        assertTrue(driver.app.exitRequested);
        driver.game.dispose();
    }

    @Test
    void quitAfterPlayingDisposesEverySound() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        driver.build(0, 10, 14);
        // 42 seconds is past the 40-second start of the first wave, so monsters are alive and
        // holding sounds when the player quits.
        driver.run(42);
        assertEquals(2, GameDriver.<Array<?>>get(driver.level(), "enemies").size);
        // World (416, 784) is the level's button back to the menu.
        driver.clickWorld(416, 784);
        // The menu returns on its level-select page, where this spot is Back (see the level-select
        // test), so only the second click at the same spot quits.
        driver.clickWorld(240, 176);
        driver.clickWorld(240, 176);
        assertTrue(driver.app.exitRequested);
        driver.game.dispose();
        // Every sound loaded by the menu and the level has been disposed, leaving the open set
        // empty.
        assertEquals(0, driver.speaker.open.size());
    }

    @Test
    void levelSelectStartsOnlyUnlockedLevelsAndBackReturns() {
        GameDriver driver = new GameDriver();
        driver.clickWorld(240, 256);
        assertEquals("LevelSelect", get(driver.menu(), "menuState").toString());
        // Level n's button is at x 96 + (n - 1) * 96, so this is level 2; with no saved progress
        // it is locked and the state stays MainMenu.
        driver.clickWorld(192, 640);
        assertEquals("MainMenu", driver.state());
        driver.clickWorld(240, 176);
        assertEquals("Main", get(driver.menu(), "menuState").toString());
        assertFalse(driver.app.exitRequested);
        // This is level 1's spot, but the menu is on its main page again, so nothing starts.
        driver.clickWorld(96, 640);
        assertEquals("MainMenu", driver.state());
    }

    @Test
    void levelLoadsTheMapAndTheHud() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        GameScreen level = driver.level();
        assertEquals("Level", driver.state());
        assertSame(level.stage, Gdx.input.getInputProcessor());
        // The 15-by-22 map has 330 cells; grass is what remains after 31 road, 7 tree and 2
        // apple-tree tiles, 290.
        assertEquals(15 * 22 - 31 - 7 - 2, GameDriver.<Array<?>>get(level, "grassTiles").size);
        assertEquals(31, GameDriver.<Array<?>>get(level, "roads").size);
        assertEquals(7, GameDriver.<Array<?>>get(level, "trees").size);
        assertEquals(2, GameDriver.<Array<?>>get(level, "appleTrees").size);
        assertEquals(1, GameDriver.<Array<?>>get(level, "castles").size);
        Array<Marker> spawns = get(level, "spawnPoints");
        assertEquals(1, spawns.size);
        // The spawn point sits one 32-pixel tile left of the map, in row 480 / 32 = 15.
        assertEquals(-32f, spawns.first().position.x);
        assertEquals(480f, spawns.first().position.y);
        assertEquals(12, (int) get(level, "gold"));
        assertEquals(0, (int) get(level, "waveIndex"));
        assertEquals(3, GameDriver.<Array<?>>get(level, "waves").size);
        assertEquals(3, (int) get(level, "lives"));
        assertEquals(3, (int) get(level, "maxLives"));
        assertEquals(4, GameDriver.<Array<?>>get(level, "shopSlots").size);

        // Building, leaving and starting level 1 again must end with the same actor and open-sound
        // counts, so a reload adds neither actors nor sounds.
        int actors = level.stage.getActors().size, sounds = driver.speaker.open.size();
        driver.build(0, 10, 14);
        driver.clickWorld(416, 784);
        driver.startLevel(1);
        assertEquals(actors, level.stage.getActors().size);
        assertEquals(sounds, driver.speaker.open.size());
    }

    @Test
    void dragFromTheShopBuildsOnFreeGrassOnly() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        GameScreen level = driver.level();
        Array<Unit> defenders = get(level, "defenders");
        driver.build(0, 10, 14);
        assertEquals(1, defenders.size);
        assertEquals(Unit.UnitType.Guardian, defenders.first().type);
        // Tile (10, 14) places the Guardian at its cell's corner: 10 * 32 = 320 and 14 * 32 = 448.
        assertEquals(320f, defenders.first().position.x);
        assertEquals(448f, defenders.first().position.y);
        // Gold falls from 12 to 6, so a Guardian costs 6.
        assertEquals(6, (int) get(level, "gold"));
        driver.build(1, 5, 15);  // road
        driver.build(1, 1, 13);  // tree
        driver.build(1, 10, 14); // taken
        driver.build(1, 5, 22);  // off the map
        driver.build(3, 2, 2);   // Bard costs 18
        // None of the five refused drops builds anything or spends gold.
        assertEquals(1, defenders.size);
        assertEquals(6, (int) get(level, "gold"));
    }

    @Test
    void wavesStartAfterFortySecondsAndSpawnAtEverySpawnPoint() {
        // Saved progress 3 unlocks level 4; the restart test shows saved 2 opens level 3 but not
        // level 4.
        GameDriver driver = new GameDriver(3);
        driver.startLevel(4);
        GameScreen level = driver.level();
        Array<Monster> enemies = get(level, "enemies");
        // 39.8 seconds is 398 frames, still before the 40-second start.
        driver.run(39.8f);
        assertEquals(0, (int) get(level, "waveIndex"));
        assertEquals(0, enemies.size);
        // Crossing 40 seconds starts the first wave, and level 4's two spawn points each get a
        // Goblin with base 6 times wave 1 = 6 health.
        driver.run(0.4f);
        assertEquals(1, (int) get(level, "waveIndex"));
        assertEquals(2, enemies.size);
        assertEquals(Monster.MonsterType.Goblin, enemies.first().type);
        assertEquals(6, enemies.first().health);
        driver.run(2.2f);
        assertEquals(4, enemies.size);
    }

    @Test
    void monstersFollowTheRoadAroundItsCorners() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        Array<Monster> enemies = get(driver.level(), "enemies");
        // 40.2 seconds lets the first wave's first monster spawn.
        driver.run(40.2f);
        Monster goblin = enemies.first();
        driver.run(20);
        assertEquals(Monster.Direction.Down, goblin.facing);
        // Twenty seconds on, it is heading down in column 352 / 32 = 11.
        assertEquals(352f, goblin.position.x);
        driver.run(17);
        assertEquals(Monster.Direction.Left, goblin.facing);
        assertEquals(128f, goblin.position.y);
    }

    @Test
    void defenderWeakensAndRemovesAMonsterInRange() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        driver.build(0, 10, 14);
        Array<Monster> enemies = get(driver.level(), "enemies");
        int sounds = driver.speaker.open.size();
        driver.run(40.2f);
        Monster goblin = enemies.first();
        // The Guardian has hit it once, for 3 of its 6 health.
        driver.run(14);
        assertEquals(3, goblin.health);
        driver.run(6);
        assertEquals(2, enemies.size);
        assertEquals(3, (int) get(driver.level(), "lives"));
        // Open sounds exceed the count from before the wave by exactly the living monsters.
        assertEquals(sounds + enemies.size, driver.speaker.open.size());
    }

    @Test
    void castleHitsCostLivesThenTheLevelIsLostAndTheMenuReturns() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        GameScreen level = driver.level();
        // Lives are gone by 90 seconds, but the loss is declared only in a later frame, within 600
        // more.
        driver.run(90);
        assertEquals(0, (int) get(level, "lives"));
        assertFalse((Boolean) get(level, "levelLost"));
        for (int i = 0; i < 600 && !(Boolean) get(level, "levelLost"); i++) driver.frames(1);
        assertTrue((Boolean) get(level, "levelLost"));
        // Once the level is lost, the fast-forward button at (448, 736) does not turn fast-forward
        // on.
        driver.clickWorld(448, 736);
        assertFalse((Boolean) get(level, "fastForward"));
        // Nine seconds after the loss the banner has left 96 but the level is still shown; by 10.5
        // seconds the menu is back.
        driver.run(9);
        assertEquals("Level", driver.state());
        assertNotEquals(96f, (float) get(level, "bannerY"));
        driver.run(1.5f);
        assertEquals("MainMenu", driver.state());
        assertSame(driver.menu().stage, Gdx.input.getInputProcessor());
    }

    @Test
    void winningSavesProgressAndUnlocksTheNextLevel() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        GameScreen level = driver.level();
        int menuActors = driver.menu().stage.getActors().size;
        Array<Wanderer> apples = get(level, "coins");
        // Free grass cells beside the first defender, taken in order for each Guardian built once
        // gold reaches its cost of 6.
        int[][] spots = {{12, 14}, {10, 16}, {12, 16}, {10, 12}, {12, 12}};
        driver.build(2, 10, 14);
        for (int t = 0, built = 0; t < 300 && !(Boolean) get(level, "levelWon"); t++) {
            driver.run(1);
            while (apples.size > 0) driver.clickWorld(apples.first().position.x + 16, apples.first().position.y + 16);
            if ((int) get(level, "gold") >= 6) driver.build(0, spots[built][0], spots[built++][1]);
        }
        assertTrue((Boolean) get(level, "levelWon"));
        assertFalse((Boolean) get(level, "levelLost"));
        assertEquals(3, (int) get(level, "waveIndex"));
        assertEquals(0, GameDriver.<Array<?>>get(level, "enemies").size);
        driver.run(9);
        assertEquals("Level", driver.state());
        driver.run(1.5f);
        assertEquals("MainMenu", driver.state());
        // Winning level 1 saves 1, and the menu reads it as unlocked levels 1, which opens level
        // 2's button below.
        assertEquals(1, Gdx.app.getPreferences("Game").getInteger("Level"));
        assertEquals(1, driver.menu().unlockedLevels);
        // Returning from a won level adds no actors to the menu stage.
        assertEquals(menuActors, driver.menu().stage.getActors().size);
        driver.clickWorld(192, 640);
        assertEquals("Level", driver.state());
    }

    @Test
    void applesDropAndATapGivesGold() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        GameScreen level = driver.level();
        Array<Wanderer> apples = get(level, "coins");
        driver.run(10.2f);
        // At 10.2 seconds two apples lie on the ground.
        assertEquals(2, apples.size);
        driver.run(3);
        Wanderer apple = apples.first();
        driver.clickWorld(apple.position.x + 16, apple.position.y + 16);
        // A collected apple gives 1 gold, 12 to 13, and shows one popup.
        assertEquals(13, (int) get(level, "gold"));
        assertEquals(1, apples.size);
        assertEquals(1, GameDriver.<Array<?>>get(level, "popups").size);
    }

    @Test
    void fastForwardRunsFourTimesFaster() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        driver.clickWorld(448, 736);
        assertTrue((Boolean) get(driver.level(), "fastForward"));
        // 101 frames of 0.1 seconds at four times speed is 40.4 game seconds, past the first
        // wave's start.
        driver.run(10.1f);
        assertEquals(1, (int) get(driver.level(), "waveIndex"));
    }

    @Test
    void toMenuReturnsAtOnce() {
        GameDriver driver = new GameDriver();
        driver.startLevel(1);
        driver.clickWorld(416, 784);
        assertEquals("MainMenu", driver.state());
        assertSame(driver.menu().stage, Gdx.input.getInputProcessor());
    }

    @Test
    void aRestartReadsTheSavedProgress() {
        // The first driver only stores progress 2; the restart passes null, so it saves nothing
        // and must read 2 at create.
        new GameDriver(2);
        GameDriver restarted = new GameDriver(null);
        assertEquals(2, restarted.menu().unlockedLevels);
        restarted.startLevel(4);
        assertEquals("MainMenu", restarted.state());
        // World x 288 is level 3's button, open with progress 2.
        restarted.clickWorld(288, 640);
        assertEquals("Level", restarted.state());
    }

    @Test
    void resizeLetterboxesAndClicksStillHitTheirButtons() {
        GameDriver driver = new GameDriver();
        driver.window.width = 1000;
        driver.game.resize(1000, 800);
        MainMenuScreen menu = driver.menu();
        assertEquals(260, menu.viewport.getScreenX());
        assertEquals(480, menu.viewport.getScreenWidth());
        assertEquals(800, menu.viewport.getScreenHeight());
        // Window x 500 minus the 260-pixel bar is world x 240, and window y 544 is world y 800 -
        // 544 = 256, the Play button.
        driver.click(260 + 240, 544);
        assertEquals("LevelSelect", get(menu, "menuState").toString());
    }
}
