/*
 * Moves a point along a random heading with a decaying push plus a short vertical hop, and tests
 * points against a 48x48 box centered on it.
 */
package game;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Wanderer {
    public Vector2 position;
    private final float speed = 32f;

    private double angle;
    private float distance;
    private float verticalSpeed = speed;
    private final float hopHeight = speed * 2;
    private final float wanderRadius = 32f;
    private final float cooldownTime = 32f;

    public Wanderer(Vector2 position) {
        this.position = position;
        angle = Math.random() * 360f;
        distance = wanderRadius * 2;
    }

    public boolean isInside(Vector2 point) {
        return new Rectangle(position.x - 24f, position.y - 24f, 48f, 48f).contains(point);
    }

    public void update(float delta) {
        // distance starts at 64 and drops 32 per second, so the drift lasts 2 seconds and slows as
        // distance shrinks.
        if (distance > 0) {
            position.add((float)Math.cos(angle) * distance * delta, (float)Math.sin(angle) * distance * delta);
            distance -= (delta * speed);
        }

        // verticalSpeed falls from 32 to -32 at 32 per second: rising for 1 second, then falling
        // for 1.
        if (verticalSpeed > -speed) {
            verticalSpeed -= (speed * delta);
            position.y += verticalSpeed * delta;
        }
    }
}
