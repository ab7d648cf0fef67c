// Stand-in for the game's biome: what falls in it when it rains.
package net.minecraft.world.level.biome;

public record Biome(Precipitation precipitation) {
    public enum Precipitation {
        NONE, RAIN, SNOW
    }
}
