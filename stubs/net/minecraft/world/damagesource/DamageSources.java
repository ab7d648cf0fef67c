// Stand-in for the game's damage sources.
package net.minecraft.world.damagesource;

public class DamageSources {
    public DamageSource dryOut() {
        return new DamageSource("dry_out");
    }
}
