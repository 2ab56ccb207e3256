/*
 * Entity placed at a position with an obstacle kind; Tree is the only kind.
 */
package game;

import com.badlogic.gdx.math.Vector2;

public class Obstacle extends Entity {

    public static enum ObstacleType {
        Tree
    }

    public ObstacleType type;

    public Obstacle(ObstacleType type, Vector2 position) {
        this.position = position;
        this.type = type;
    }
}
