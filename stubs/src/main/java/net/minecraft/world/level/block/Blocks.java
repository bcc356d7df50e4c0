// Stand-in for Minecraft's Blocks: the vanilla blocks the mod and its data name.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Every block except barrel and chest is a plain Block with no state properties, so iron bars, for
 * example, lack Minecraft's connection states.
 */
public final class Blocks {
    public static final Block AIR = register("air", new Block(Block.Properties.of()));
    public static final Block STONE_BRICKS = register("stone_bricks", new Block(Block.Properties.of()));
    public static final Block DEEPSLATE_BRICKS = register("deepslate_bricks", new Block(Block.Properties.of()));
    public static final Block GILDED_BLACKSTONE = register("gilded_blackstone", new Block(Block.Properties.of()));
    public static final Block POLISHED_BLACKSTONE_BRICKS = register("polished_blackstone_bricks", new Block(Block.Properties.of()));
    public static final Block IRON_BARS = register("iron_bars", new Block(Block.Properties.of()));
    public static final Block LODESTONE = register("lodestone", new Block(Block.Properties.of()));
    public static final Block SOUL_FIRE = register("soul_fire", new Block(Block.Properties.of()));
    public static final Block BARREL = register("barrel", new BarrelBlock(Block.Properties.of()));
    public static final Block CHEST = register("chest", new ChestBlock(Block.Properties.of()));

    private Blocks() {
    }

    private static Block register(String name, Block block) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace(name), block);
    }
}
