/*
 * Checks LevelLoader.forLevel: each wave hands out its monsters in order, and each level has more
 * waves than the one before. No wave is empty, only level 4's last wave holds the Boss, and a new
 * call returns full waves even after earlier ones were drained.
 */
package game;

import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.Test;

import static game.Monster.MonsterType.*;
import static org.junit.jupiter.api.Assertions.*;

class LevelLoaderTest {
    /**
     * Drains a wave into an array in handout order, leaving hasNext false.
     */
    static Array<Monster.MonsterType> drain(LevelLoader wave) {
        Array<Monster.MonsterType> types = new Array<Monster.MonsterType>();
        while (wave.hasNext()) types.add(wave.nextType());
        return types;
    }

    @Test
    void eachLevelsWavesHandOutTheirMonstersInOrderAndANewCallStartsFull() {
        assertEquals(Array.with(Goblin, Goblin, Orc, Orc), drain(LevelLoader.forLevel(1).get(2)));
        int previousWaves = 0;
        for (int level = 1; level <= 4; level++) {
            Array<LevelLoader> waves = LevelLoader.forLevel(level);
            assertTrue(waves.size > previousWaves);
            previousWaves = waves.size;
            for (int i = 0; i < waves.size; i++) {
                Array<Monster.MonsterType> types = drain(waves.get(i));
                assertFalse(types.isEmpty());
                assertEquals(level == 4 && i == waves.size - 1, types.contains(Boss, true));
                assertFalse(waves.get(i).hasNext());
                assertEquals(types, drain(LevelLoader.forLevel(level).get(i)));
            }
        }
    }
}
