package game;

import core.Gdx;

import audio.SoundEffect;

import math.Vector2;

public class LeavesActor extends Entity {
    private SoundEffect sound;

    public LeavesActor(Vector2 pos) {

        position = pos;
        // Each actor loads its own sound from internal files when it is constructed.
        sound = Gdx.audio.newSound(Gdx.files.internal("Sounds/leaves rustle 4.ogg"));
    }

    public void play() {
        sound.play();
    }
}
