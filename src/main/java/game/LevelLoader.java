package game;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Queue;

import static game.Monster.MonsterType.*;

/**
 * One wave of a level: the monster types it still has to hand out, in order.
 */
public class LevelLoader {
    private final Queue<Monster.MonsterType> types = new Queue<Monster.MonsterType>();

    public LevelLoader(Monster.MonsterType... types) {
        for (Monster.MonsterType type : types) this.types.addLast(type);
    }

    public boolean hasNext() {
        return types.notEmpty();
    }

    public Monster.MonsterType nextType() {
        return types.removeFirst();
    }

    /**
     * New waves on every call, since a level's waves are used up as they spawn. Later levels have
     * more and stronger waves; the Boss comes only in level 4's last wave.
     */
    public static Array<LevelLoader> forLevel(int level) {
        switch (level) {
            case 1: return Array.with(
                    new LevelLoader(Goblin, Goblin, Goblin),
                    new LevelLoader(Goblin, Goblin, Goblin, Goblin),
                    new LevelLoader(Goblin, Goblin, Orc, Orc));
            case 2: return Array.with(
                    new LevelLoader(Goblin, Goblin, Goblin, Orc),
                    new LevelLoader(Goblin, Orc, Orc, Orc),
                    new LevelLoader(Orc, Orc, Ogre, Ogre),
                    new LevelLoader(Goblin, Orc, Ogre, Troll, Troll));
            case 3: return Array.with(
                    new LevelLoader(Goblin, Goblin, Orc, Orc),
                    new LevelLoader(Orc, Orc, Ogre, Ogre),
                    new LevelLoader(Orc, Ogre, Troll, Troll),
                    new LevelLoader(Ogre, Ogre, Troll, Troll, Troll),
                    new LevelLoader(Orc, Ogre, Ogre, Troll, Troll, Troll));
            default: return Array.with(
                    new LevelLoader(Goblin, Goblin, Orc, Orc, Orc),
                    new LevelLoader(Orc, Orc, Ogre, Ogre, Troll),
                    new LevelLoader(Ogre, Ogre, Troll, Troll, Troll),
                    new LevelLoader(Orc, Ogre, Ogre, Troll, Troll, Troll),
                    new LevelLoader(Ogre, Ogre, Ogre, Troll, Troll, Troll),
                    new LevelLoader(Troll, Troll, Ogre, Ogre, Troll, Troll, Boss));
        }
    }
}
