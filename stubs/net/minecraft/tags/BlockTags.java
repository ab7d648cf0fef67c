// Stand-in for the game's block tags.
package net.minecraft.tags;

import java.util.List;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BlockTags {
    public static final TagKey<Block> FIRE = new TagKey<>(List.of(Blocks.FIRE, Blocks.SOUL_FIRE));
    /**
     * The game's tag also holds soul campfire.
     */
    public static final TagKey<Block> CAMPFIRES = new TagKey<>(List.of(Blocks.CAMPFIRE));
}
