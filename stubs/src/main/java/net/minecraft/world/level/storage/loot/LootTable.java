// Stand-in for Minecraft's LootTable: named by the keys that containers hold.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
