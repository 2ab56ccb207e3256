/*
 * Gives game objects a position; getBounds builds a fresh 24x24 box inset 4 units from it.
 */
package game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

// Common logic for all entities
public class Entity {
    public Vector2 position;

    public Rectangle getBounds() {
        return new Rectangle(position.x + 4f, position.y + 4f, 24f, 24f);
    }
}
