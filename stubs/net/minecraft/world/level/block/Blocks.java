// Stand-in for the game's blocks.
package net.minecraft.world.level.block;

public final class Blocks {
    public static final Block AIR = new Block("air");
    public static final Block WATER = new Block("water");
    public static final Block LAVA = new Block("lava");
    public static final Block FIRE = new Block("fire");
    public static final Block SOUL_FIRE = new Block("soul_fire");
    public static final Block CAMPFIRE = new Block("campfire");
}
