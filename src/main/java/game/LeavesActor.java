/*
 * An entity at a fixed position that loads its own rustle sound, plays it on request and frees it
 * in dispose.
 */
package game;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.math.Vector2;

public class LeavesActor extends Entity {
    private Sound sound;

    public LeavesActor(Vector2 pos) {

        position = pos;
        sound = Gdx.audio.newSound(Gdx.files.internal("Sounds/leaves rustle 4.ogg"));
    }

    public void play() {
        sound.play();
    }

    public void dispose() {
        sound.dispose();
    }
}
