/*
 * Steps a GameScreen directly in fixed 0.1-second steps, with no input, to check when a level
 * counts as won and what the win sets off: the banner's fall and rest, and the wantsNextLevel
 * flag.
 */
package game;

import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

import static game.GameDriver.get;
import static game.Monster.MonsterType.Goblin;
import static org.junit.jupiter.api.Assertions.*;

class GameScreenTest {
    /** Level 1's map with these waves and three lives, stepped until it is won. */
    static GameScreen wonLevel(LevelLoader... waves) {
        GameScreen level = new GameDriver().level();
        level.loadLevel("Levels/1.tmx", 12, Array.with(Unit.UnitType.Guardian), Array.with(waves), 3);
        // At most 2000 steps, 200 game seconds, so a level that is never won fails the assertion
        // below instead of looping forever; no step may set levelLost.
        for (int i = 0; i < 2000 && !(Boolean) get(level, "levelWon"); i++) {
            level.step(0.1f);
            assertFalse((Boolean) get(level, "levelLost"));
        }
        assertTrue((Boolean) get(level, "levelWon"));
        return level;
    }

    @Test
    void theLevelIsWonOnlyOnceTheLastWaveIsSpentAndNoMonsterIsLeft() {
        GameScreen level = wonLevel(new LevelLoader(Goblin), new LevelLoader(Goblin));
        assertEquals(2, (int) get(level, "waveIndex"));
        assertEquals(0, GameDriver.<Array<?>>get(level, "enemies").size);
        assertEquals(1, (int) get(level, "lives"));
    }

    @Test
    void afterTheEndTheBannerFallsAndSettlesAndTenSecondsLaterTheLevelAsksToLeave() {
        GameScreen level = wonLevel(new LevelLoader(Goblin));
        for (int i = 0; i < 90; i++) level.step(0.1f);
        assertFalse(level.wantsNextLevel);
        assertTrue((float) get(level, "bannerY") < 96);
        // Nine seconds after the win the level has not asked to leave yet; by eleven seconds it
        // has.
        for (int i = 0; i < 20; i++) level.step(0.1f);
        assertTrue(level.wantsNextLevel);
        for (int i = 0; i < 400; i++) level.step(0.1f);
        for (int i = 0; i < 50; i++, level.step(0.1f)) assertEquals(-400, (float) get(level, "bannerY"), 4);
    }
}
