/*
 * Entity holding only a position; Monster steers by testing these bounds.
 */
package game;

import com.badlogic.gdx.math.Vector2;

public class Wall extends Entity {
    public Wall(Vector2 position) {
        this.position = position;
    }
}
