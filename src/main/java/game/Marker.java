/*
 * Entity marking a position with a Monster direction; the given vector is stored, not copied.
 */
package game;

import com.badlogic.gdx.math.Vector2;

public class Marker extends Entity {
    public Monster.Direction direction;

    public Marker(Vector2 position, Monster.Direction direction) {
        this.position = position;
        this.direction = direction;
    }
}
