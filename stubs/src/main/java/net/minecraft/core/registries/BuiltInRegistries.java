// Stand-in for Minecraft's BuiltInRegistries: the game's own registries of blocks, items, entity types and tabs.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    /**
     * These start empty, without the game's own blocks, items and entity types the real registries
     * hold.
     */
    public static final Registry<Block> BLOCK = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("block")));
    public static final Registry<Item> ITEM = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("item")));
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>(ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("entity_type")));
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = new Registry<>(Registries.CREATIVE_MODE_TAB);

    private BuiltInRegistries() {
    }
}
