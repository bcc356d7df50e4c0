// Stand-in for Minecraft's RandomizableContainerBlockEntity: a container whose contents come from a loot table.
package net.minecraft.world.level.block.entity;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.storage.loot.LootTable;

public class RandomizableContainerBlockEntity extends BlockEntity {
    private ResourceKey<LootTable> lootTable;

    public void setLootTable(ResourceKey<LootTable> lootTable, long seed) {
        this.lootTable = lootTable;
    }

    public ResourceKey<LootTable> getLootTable() {
        return lootTable;
    }
}
