/*
 * Models a placed defender whose type fixes its damage, cost, range and attack sound. Each update
 * either counts the cooldown down or, once it is below zero, damages monsters within range,
 * doubling the damage when any Bard is near; attackTimer and attacking then track how long the
 * attack lasts. Bards deal no damage and only double nearby units.
 */
package game;

import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.audio.Sound;

import com.badlogic.gdx.Gdx;

import com.badlogic.gdx.math.Vector2;

public class Unit extends Entity {
    public enum UnitType {
        None,
        Guardian,
        Elf,
        Dwarf,
        Bard,
    }

    public UnitType type;
    /**
     * Set to 0.5 for a Dwarf or 1 for others when an attack lands, then grows by delta until the
     * type's limit clears it.
     */
    public float attackTimer;          // counts attack duration

    /**
     * Starts at 0, so the first update only subtracts delta; attacks can happen once it drops
     * below 0.
     */
    private float cooldown;             // cooldown for attack
    private boolean attacking;
    private Sound swooshSound;

    /**
     * This is the health taken from a monster per hit. Bard and None return 0, and Bard never
     * hits.
     */
    static int getDamage(UnitType unitType) {
        switch (unitType) {
            case Guardian: return 3;
            case Elf: return 1;
            case Dwarf: return 3;
        }

        return 0;
    }

    static int getCost(UnitType unitType) {
        switch (unitType) {
            case Guardian: return 6;
            case Elf: return 6;
            case Dwarf: return 12;
            case Bard: return 18;
        }

        return 0;
    }

    /**
     * Range in world units, compared with the distance between positions; a Bard's range is also
     * the radius of its doubling.
     */
    static float getRange(UnitType unitType) {
        switch (unitType) {
            case Guardian: return 48f;
            case Elf: return 112f;
            case Bard: return 64f;
            case Dwarf: return 64f;
        }

        return 0;
    }

    public Unit(UnitType unitType, Vector2 pos) {
        position = pos;
        type = unitType;
        attackTimer = 0;
        attacking = false;
        cooldown = 0;

        // Bard and None load no sound, leaving swooshSound null, which dispose checks for.
        switch (unitType) {
            case Guardian:
                swooshSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/woosh 3.ogg"));
                break;
            case Elf:
                swooshSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/woosh 25.ogg"));
                break;
            case Dwarf:
                swooshSound = Gdx.audio.newSound(Gdx.files.internal("Sounds/swoosh 1.ogg"));
                break;
        }
    }

    public void dispose() {
        if (swooshSound != null) swooshSound.dispose();
    }

    public void update(float delta, Array<Monster> monsters, Array<Unit> units) {
        if (cooldown < 0) {
            boolean madeAttack = false;

            for (Monster m : monsters) {
                // Rechecked per monster: Guardian and Elf set cooldown to 2 after their first hit,
                // so they strike one monster per attack, while a Dwarf keeps it below 0 and hits
                // every monster in range, for example three monsters lose 3 each, or 6 with a Bard
                // near.
                if (cooldown < 0) {
                    if (m.position.dst(position) < getRange(type)) {
                        if (type != UnitType.Bard) {
                            swooshSound.play();

                            int multiplier = 1;
                            int damage = getDamage(type);

                            // a nearby bard doubles the attack
                            for (Unit u : units) {
                                // Bards do not stack: one bard within 64 doubles the damage, for
                                // example Dwarf 3 to 6.
                                if (u.type == UnitType.Bard && u.position.dst(position) < getRange(u.type)) {
                                    multiplier = 2;
                                    break;
                                }
                            }

                            m.health -= (damage * multiplier);

                            if (type == UnitType.Dwarf)
                                attackTimer = 0.5f;
                            else
                                attackTimer = 1;

                            attacking = true;
                            madeAttack = true;
                        }

                        // Reached for a Bard too, but no case matches it, so its cooldown stays
                        // below 0.
                        switch (type) {
                            case Guardian: cooldown = 2; break;
                            case Elf: cooldown = 2; break;
                        }
                    }
                }
            }

            if (madeAttack) {
                // The Dwarf's cooldown is set only after the loop, so all in-range monsters are
                // hit first.
                if (type == UnitType.Dwarf) cooldown = 2;
            }
        }
        else {
            cooldown -= delta;
        }

        // A Bard's timer advances every frame whether or not it attacked.
        if (attacking || type == UnitType.Bard) {
            attackTimer += delta;

            // Guardian and Elf start at 1 and reset past 2, about 1 second later; a Dwarf starts
            // at 0.5 and resets past 5, about 4.5 seconds later.
            switch (type) {
                case Guardian:
                    if (attackTimer > 2) {
                        attackTimer = 0;
                        attacking = false;
                    }
                    break;
                case Elf:
                    if (attackTimer > 2) {
                        attackTimer = 0;
                        attacking = false;
                    }
                    break;
                case Dwarf:
                    if (attackTimer > 5) {
                        attackTimer = 0;
                        attacking = false;
                    }
                    break;
            }
        }
    }
}
