/*
 * Item that, when used on the dungeon portal block, has the server tell the using player's client
 * to open the dungeon selection screen and consumes one key.
 */
package com.renrevik.reguelikeworld.registry;

import com.renrevik.reguelikeworld.network.OpenSelectionScreenPayload;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.network.PacketDistributor;

public class DungeonKeyItem extends Item {
    public DungeonKeyItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // The client reports success at once and leaves the block check, packet and item use to
        // the server.
        if (context.getLevel().isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        Block block = context.getLevel().getBlockState(context.getClickedPos()).getBlock();
        // Any other block gives PASS, so the key is kept and other interactions can still run.
        if (block != RlwBlocks.DUNGEON_PORTAL.get()) {
            return InteractionResult.PASS;
        }

        // If the player is absent or not a ServerPlayer, no packet is sent and no key is consumed,
        // yet SUCCESS is still returned.
        if (context.getPlayer() instanceof ServerPlayer serverPlayer) {
            PacketDistributor.sendToPlayer(serverPlayer, OpenSelectionScreenPayload.INSTANCE);
            context.getItemInHand().shrink(1);
        }
        return InteractionResult.SUCCESS;
    }
}
