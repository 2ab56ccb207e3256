/*
 * Enemy entity that walks along a grid of 32-unit Wall tiles. The constructor sets health from the
 * type, scales it by the wave, and loads a footstep sound that dispose releases. Each move call
 * advances at the type's speed while a Wall tile lies in the cell ahead. Otherwise it snaps to the
 * grid and picks a new facing from the tiles beside it.
 */
package game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;

public class Monster extends Entity {

    public static enum MonsterType {
        None,
        Goblin,
        Orc,
        Ogre,
        Troll,
        Boss
    }

    public static enum Direction {
        Right,
        Left,
        Up,
        Down
    }

    /**
     * Base health per type, multiplied by the constructor's wave. Example: an Orc at wave 3 gives
     * 27, None at wave 3 gives 3, and wave 0 gives 0.
     */
    public int health = 1;
    public MonsterType type;
    public Direction facing;

    /**
     * Compared against 2 in move; once above 2, a footstep plays and the value returns to 0. move
     * never adds to it.
     */
    public float moveTimer;

    private Sound footstepSound;

    public Monster(MonsterType type, Vector2 position, Direction direction, int wave) {
        this.position = position;
        this.type = type;
        this.facing = direction;
        moveTimer = 0f;

        switch(type) {
            default:
            case None:
                break;

            case Goblin:
                health = 6;
                break;

            case Orc:
                health = 9;
                break;

            case Ogre:
                health = 12;
                break;

            case Troll:
                health = 6;
                break;

            case Boss:
                health = 30;
                break;
        }

        // Scales each type's base linearly with the wave number.
        health *= wave;

        // Each monster loads its own Sound instance, so dispose must be called for every monster.
        footstepSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/footstep grass 1.ogg"));
    }

    public void dispose() {
        footstepSound.dispose();
    }

    /**
     * Units per second along the facing axis. Troll is fastest at 36, and None falls to the
     * default 12. For example, a Goblin moves 12 units over a 0.5 s step.
     */
    private float getSpeed() {
        switch(type) {
            default:
                return 12f;

            case Goblin:
                return 24f;

            case Orc:
                return 20f;

            case Ogre:
                return 16f;

            case Troll:
                return 36f;

            case Boss:
                return 20f;
        }
    }

    // True when one of the given tiles overlaps the cell ahead in the current direction.
    private boolean hasWallAhead(Array<Wall> walls) {
        // Probes exactly one 32-unit cell over, matching the grid that findTurn snaps to.
        Rectangle next = getBounds();

        switch(facing) {
            case Right: next.setX(next.getX() + 32f); break;
            case Left: next.setX(next.getX() - 32f); break;
            case Up: next.setY(next.getY() + 32f); break;
            case Down: next.setY(next.getY() - 32f); break;
        }

        for(Wall wall : walls)
            if(wall.getBounds().overlaps(next))
                return true;

        return false;
    }

    /**
     * Checks the two cells beside the current path. Horizontal movers test above, then below, so a
     * tile below wins over one above. Vertical movers test right, then left, so left wins. With no
     * tile on either side the result stays Right.
     */
    private Direction findTurn(Array<Wall> walls) {
        // Automatically snap to the grid.
        position.set(Math.round(position.x / 32f) * 32, Math.round(position.y / 32f) * 32);

        // Snapping first lines the side probes up with whole tiles; for example, x 47 rounds to 32
        // and x 50 to 64.
        Rectangle otherBounds = getBounds();
        Direction newFacing = Direction.Right;

        switch(facing) {
            case Right:
            case Left:
                otherBounds.setY(otherBounds.getY() + 32f);
                for(Wall wall : walls) {
                    if(wall.getBounds().overlaps(otherBounds)) {
                        newFacing = Direction.Up;
                        break;
                    }
                }

                // Moving 64 back from the +32 probe lands one cell below the starting cell.
                otherBounds.setY(otherBounds.getY() - 64f);
                for(Wall wall : walls) {
                    if(wall.getBounds().overlaps(otherBounds)) {
                        newFacing = Direction.Down;
                        break;
                    }
                }
                break;

            case Up:
            case Down:
                otherBounds.setX(otherBounds.getX() + 32f);
                for(Wall wall : walls) {
                    if(wall.getBounds().overlaps(otherBounds)) {
                        newFacing = Direction.Right;
                        break;
                    }
                }

                otherBounds.setX(otherBounds.getX() - 64f);
                for(Wall wall : walls) {
                    if(wall.getBounds().overlaps(otherBounds)) {
                        newFacing = Direction.Left;
                        break;
                    }
                }
                break;
        }

        return newFacing;
    }

    /**
     * Advances only while hasWallAhead finds a tile. On a call where none is ahead, the position
     * just snaps and the facing changes, and movement resumes on the next call.
     */
    public void move(float deltaTime, Array<Wall> walls) {
        if(!hasWallAhead(walls)) {
            facing = findTurn(walls);
        } else
        switch(facing) {
            case Right: position.add(getSpeed() * deltaTime, 0f); break;
            case Left: position.add(-getSpeed() * deltaTime, 0f); break;
            case Up: position.add(0f, getSpeed() * deltaTime); break;
            case Down: position.add(0f, -getSpeed() * deltaTime); break;
        }

        if(moveTimer > 2f) {
            footstepSound.play();
            moveTimer = 0f;
        }
    }
}
