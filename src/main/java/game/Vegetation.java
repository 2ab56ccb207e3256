/*
 * A positioned entity tagged with a kind, of which Grass is the only one.
 */
package game;

import com.badlogic.gdx.math.Vector2;

public class Vegetation extends Entity {
    public enum Kind {
        Grass,
    }

    public Kind kind;

    public Vegetation(Kind kind, Vector2 pos) {
        position = pos;
        this.kind = kind;
    }
}
