// Stand-in for the game's server world: rain on or off over one biome.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public class ServerLevel extends Level {
    private final Biome biome;
    private float rainLevel;

    public ServerLevel(ResourceKey<Level> dimension, Biome biome) {
        super(false, dimension);
        this.biome = biome;
    }

    public void setRainLevel(float rainLevel) {
        this.rainLevel = rainLevel;
    }

    public boolean isRaining() {
        return rainLevel > 0.2F;
    }

    /**
     * This ignores pos, whereas the game also returns NONE where the sky is covered.
     */
    public Biome.Precipitation precipitationAt(BlockPos pos) {
        return isRaining() ? biome.precipitation() : Biome.Precipitation.NONE;
    }
}
