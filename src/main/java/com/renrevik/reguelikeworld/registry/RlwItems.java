/*
 * Registers two items: a dungeon key that stacks only to one, and a block item for placing the
 * dungeon portal block.
 */
package com.renrevik.reguelikeworld.registry;

import java.util.function.Supplier;

import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RlwItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("roguelikeworld");

    private RlwItems() {}

    public static final Supplier<Item> DUNGEON_KEY = ITEMS.register(
            "dungeon_key",
            () -> new DungeonKeyItem(new Item.Properties().stacksTo(1))
    );

    /**
     * The portal block is fetched inside the supplier, so it is resolved only when the item is
     * created, after blocks are registered.
     */
    public static final Supplier<BlockItem> DUNGEON_PORTAL_ITEM = ITEMS.register(
            "dungeon_portal",
            () -> new BlockItem(RlwBlocks.DUNGEON_PORTAL.get(), new Item.Properties())
    );
}
