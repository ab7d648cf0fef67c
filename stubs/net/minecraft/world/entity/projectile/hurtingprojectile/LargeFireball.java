// Stand-in for the game's large fireball: who fired it, where it flies and how hard it explodes.
package net.minecraft.world.entity.projectile.hurtingprojectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class LargeFireball extends Entity {
    public final LivingEntity owner;
    public final Vec3 direction;
    public final int explosionPower;

    public LargeFireball(Level level, LivingEntity owner, Vec3 direction, int explosionPower) {
        super(level, 1.0F, 1.0F);
        this.owner = owner;
        this.direction = direction;
        this.explosionPower = explosionPower;
    }
}
