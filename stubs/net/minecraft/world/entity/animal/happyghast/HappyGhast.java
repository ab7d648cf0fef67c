// Stand-in for the game's happy ghast: the methods the mod's mixin targets, with plain game behaviour.
package net.minecraft.world.entity.animal.happyghast;

import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public class HappyGhast extends LivingEntity {
    public HappyGhast(Level level) {
        super(level, 4.0F, 4.0F, 20.0F);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
    }

    @Override
    protected void addAdditionalSaveData(ValueOutput output) {
        super.addAdditionalSaveData(output);
    }

    @Override
    protected void readAdditionalSaveData(ValueInput input) {
        super.readAdditionalSaveData(input);
    }

    // The game's own regeneration: one health every 20 ticks while alive.
    protected void continuousHeal() {
        if (isAlive() && tickCount % 20 == 0) {
            heal(1.0F);
        }
    }

    @Override
    public void tick() {
        super.tick();
        continuousHeal();
    }
}
