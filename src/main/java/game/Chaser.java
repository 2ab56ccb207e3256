/*
 * Moves a position a fixed fraction of the remaining gap toward a target each call, and stops once
 * within 2 units.
 */
package game;

import com.badlogic.gdx.math.Vector2;

/** Moves in a straight line toward a target. */
public class Chaser {
    final float speed = 4f;

    public Vector2 position;
    private Vector2 target;

    public Chaser(Vector2 position, Vector2 target) {
        this.position = position;
        this.target = target;
    }

    public boolean moveTowardTarget(float delta) {
        if (position.dst(target) < 2) return false;

        // The step fraction is delta times 4, so at delta 0.016 it covers 6.4% of the remaining
        // distance.
        position.lerp(target, delta * speed);
        return true;
    }
}
