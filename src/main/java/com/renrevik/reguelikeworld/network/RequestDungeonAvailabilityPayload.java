/*
 * Sends an empty request from client to server. The server answers the sender with a
 * DungeonAvailabilityPayload built from RlwGameplayLogic.stageSelectionSnapshot for that player.
 */
package com.renrevik.reguelikeworld.network;

import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.game.RlwGameplayLogic;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RequestDungeonAvailabilityPayload() implements CustomPacketPayload {
    public static final RequestDungeonAvailabilityPayload INSTANCE = new RequestDungeonAvailabilityPayload();
    public static final Type<RequestDungeonAvailabilityPayload> TYPE = new Type<>(RoguelikeWorld.id("request_dungeon_availability"));
    public static final StreamCodec<ByteBuf, RequestDungeonAvailabilityPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                    },
                    buffer -> INSTANCE
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RequestDungeonAvailabilityPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            // The snapshot is built inside enqueueWork, on the main server thread, because it
            // reads game state. The instanceof check limits replies to server-side players and
            // ignores any other sender.
            if (context.player() instanceof ServerPlayer player) {
                // The reply goes only to the requesting player, so each client receives a view
                // computed for its own player.
                PacketDistributor.sendToPlayer(player, DungeonAvailabilityPayload.fromSnapshot(RlwGameplayLogic.stageSelectionSnapshot(player)));
            }
        });
    }
}
