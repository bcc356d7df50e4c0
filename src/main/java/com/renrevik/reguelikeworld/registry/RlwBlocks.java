/*
 * Registers the mod's blocks in a deferred register under the roguelikeworld namespace; the
 * dungeon portal is a plain block with default properties, built when the register fires.
 */
package com.renrevik.reguelikeworld.registry;

import java.util.function.Supplier;

import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RlwBlocks {
    public static final DeferredRegister.Blocks BLOCKS = DeferredRegister.createBlocks("roguelikeworld");

    private RlwBlocks() {}

    public static final Supplier<Block> DUNGEON_PORTAL = BLOCKS.register(
            "dungeon_portal",
            () -> new Block(Block.Properties.of())
    );
}
