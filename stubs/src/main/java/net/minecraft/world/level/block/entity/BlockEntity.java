// Stand-in for Minecraft's BlockEntity: extra data kept at a block's position.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
