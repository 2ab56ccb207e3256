/*
 * A placed entity with only a position and the inherited bounds.
 */
package game;

import com.badlogic.gdx.math.Vector2;

public class Decoration extends Entity {

    public Decoration(Vector2 pos) {
        position = pos;
    }
}
