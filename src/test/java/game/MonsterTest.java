/*
 * Checks Monster health and speed for each type, and how move follows road tiles. Health is the
 * type's base times the wave. With no road ahead, a monster snaps to its grid cell and takes a new
 * heading from the road beside it.
 */
package game;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static game.Monster.Direction.*;
import static org.junit.jupiter.api.Assertions.assertEquals;

class MonsterTest {
    @BeforeAll
    static void gdx() { new GameDriver(); }

    /** Road tiles at the given cells, as x, y pairs. */
    static Array<Wall> road(int... cells) {
        Array<Wall> walls = new Array<Wall>();
        // Cell (x, y) becomes a Wall at pixel (32x, 32y).
        for (int i = 0; i < cells.length; i += 2) walls.add(new Wall(new Vector2(cells[i] * 32, cells[i + 1] * 32)));
        return walls;
    }

    @Test
    void strengthIsTheTypesBaseTimesTheWaveAndSpeedFollowsTheType() {
        // Indexed by MonsterType ordinal: a base of 6 at wave 3 gives 18 health, and speeds are in
        // pixels per second.
        int[] base = {1, 6, 9, 12, 6, 30};
        float[] speed = {12, 24, 20, 16, 36, 20};
        for (Monster.MonsterType type : Monster.MonsterType.values()) {
            assertEquals(base[type.ordinal()] * 3, new Monster(type, new Vector2(), Right, 3).health);
            Monster monster = new Monster(type, new Vector2(), Right, 1);
            // One second on a straight three-tile road from x 0 moves x by exactly the type's
            // speed.
            monster.move(1, road(0, 0, 1, 0, 2, 0));
            assertEquals(speed[type.ordinal()], monster.position.x, type.name());
        }
        // Wave 0 gives 0 health, even for the Boss's base of 30.
        assertEquals(0, new Monster(Monster.MonsterType.Boss, new Vector2(), Right, 0).health);
    }

    /** Where a monster heading that way at (37, 5), with no road ahead, turns. */
    static Monster.Direction turn(Monster.Direction heading, Array<Wall> road) {
        // (37, 5) lies inside cell (1, 0); the move snaps it to (32, 0) before it turns.
        Monster monster = new Monster(Monster.MonsterType.Goblin, new Vector2(37, 5), heading, 1);
        monster.move(0.5f, road);
        assertEquals(new Vector2(32, 0), monster.position);
        return monster.facing;
    }

    @Test
    void atTheRoadsEndItSnapsToTheGridAndTurnsToTheSideWithRoad() {
        assertEquals(Up, turn(Right, road(1, 1)));
        assertEquals(Down, turn(Left, road(1, -1)));
        // With road on both sides, a monster heading Right turns Down.
        assertEquals(Down, turn(Right, road(1, 1, 1, -1)));
        assertEquals(Right, turn(Down, road(2, 0)));
        assertEquals(Left, turn(Up, road(2, 0, 0, 0)));
        // With no road beside it, it turns Right in both cases.
        assertEquals(Right, turn(Left, road()));
        assertEquals(Right, turn(Up, road()));
    }
}
