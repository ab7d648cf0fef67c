// Stand-in for the game's living entity: health, healing, damage, death time and movement input.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    public int deathTime;
    public float xxa;
    public float zza;
    protected boolean jumping;
    private final float maxHealth;
    private float health;

    protected LivingEntity(Level level, float width, float height, float maxHealth) {
        super(level, width, height);
        this.maxHealth = maxHealth;
        this.health = maxHealth;
    }

    public float getHealth() {
        return health;
    }

    public float getMaxHealth() {
        return maxHealth;
    }

    public void setHealth(float health) {
        this.health = Math.clamp(health, 0.0F, maxHealth);
    }

    public void heal(float amount) {
        if (isAlive()) {
            setHealth(health + amount);
        }
    }

    /**
     * Always subtracts the full amount and returns true, unlike the game, which checks
     * invulnerability and armor first.
     */
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        setHealth(health - amount);
        return true;
    }

    public boolean isAlive() {
        return health > 0.0F;
    }

    public boolean isJumping() {
        return jumping;
    }
}
