/*
 * Checks Unit.update against monsters within reach. The first frame only counts down, and later
 * hits wait a cooldown. Guardian and Elf strike one monster in range, Dwarf strikes them all, Bard
 * strikes none, and Bards nearby double a blow only once.
 */
package game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static game.Unit.UnitType.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

class UnitTest {
    @BeforeAll
    static void gdx() { new GameDriver(); }

    static Monster goblin(float x, float y) {
        return new Monster(Monster.MonsterType.Goblin, new Vector2(x, y), Monster.Direction.Right, 1);
    }

    /** The health each monster has left after the unit's first frame and one attack frame. */
    static int[] strike(Unit unit, Array<Unit> units, Monster... monsters) {
        Array<Monster> list = Array.with(monsters);
        // The first call only counts down; the second call attacks.
        unit.update(0.1f, list, units);
        unit.update(0.1f, list, units);
        int[] left = new int[monsters.length];
        for (int i = 0; i < left.length; i++) left[i] = monsters[i].health;
        return left;
    }

    static int[] strike(Unit.UnitType type, Monster... monsters) {
        Unit unit = new Unit(type, new Vector2());
        return strike(unit, Array.with(unit), monsters);
    }

    @Test
    void theFirstFrameCountsDownAndAHitWaitsTheCooldown() {
        Unit guardian = new Unit(Guardian, new Vector2());
        Array<Monster> monsters = Array.with(goblin(32, 0));
        guardian.update(0.1f, monsters, Array.with(guardian));
        assertEquals(6, monsters.first().health);
        // The hits land 4 one-second updates apart, 6 to 3 and then 3 to 0.
        for (int i = 0; i < 4; i++) guardian.update(1, monsters, Array.with(guardian));
        assertEquals(3, monsters.first().health);
        guardian.update(1, monsters, Array.with(guardian));
        assertEquals(0, monsters.first().health);
    }

    @Test
    void guardianAndElfHitOneMonsterInRangeAndTheDwarfHitsThemAll() {
        // Guardian reach lies between 47 and 49, and only goblin(32, 0) is hit, although goblin(0,
        // 47) is also within reach.
        assertArrayEquals(new int[] {6, 3, 6}, strike(Guardian, goblin(0, 49), goblin(32, 0), goblin(0, 47)));
        // Elf reach lies between 111 and 113, and an Elf hit takes 1.
        assertArrayEquals(new int[] {6, 5, 6}, strike(Elf, goblin(113, 0), goblin(111, 0), goblin(0, 32)));
        // Dwarf reach lies between 63 and 65, and the Dwarf hits both monsters within it for 3.
        assertArrayEquals(new int[] {6, 3, 3}, strike(Dwarf, goblin(0, 65), goblin(32, 0), goblin(0, 63)));
        assertArrayEquals(new int[] {6}, strike(Bard, goblin(32, 0)));
    }

    @Test
    void aBardNearbyDoublesTheBlowOnce() {
        Unit dwarf = new Unit(Dwarf, new Vector2());
        Unit near = new Unit(Bard, new Vector2(0, 63));
        Unit alsoNear = new Unit(Bard, new Vector2(63, 0));
        Unit far = new Unit(Bard, new Vector2(0, 65));
        Monster strong = new Monster(Monster.MonsterType.Ogre, new Vector2(32, 0), Monster.Direction.Right, 1);
        // Two Bards within reach double the Dwarf's 3 only once to 6, so the Ogre ends at 6 and
        // not at 0.
        assertEquals(6, strike(dwarf, Array.with(dwarf, near, alsoNear), strong)[0]);
        assertEquals(3, strike(Dwarf, goblin(32, 0))[0]);
        Unit alone = new Unit(Dwarf, new Vector2());
        // A Bard 65 away is too far, so the blow stays 3.
        assertEquals(3, strike(alone, Array.with(alone, far), goblin(32, 0))[0]);
    }
}
