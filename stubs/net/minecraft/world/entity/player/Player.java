// Stand-in for the game's player: the shift key, which also crouches, as its input left it.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    protected boolean shiftKeyDown;

    protected Player(Level level) {
        super(level, 0.6F, 1.8F, 20.0F);
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public boolean isCrouching() {
        return shiftKeyDown;
    }
}
