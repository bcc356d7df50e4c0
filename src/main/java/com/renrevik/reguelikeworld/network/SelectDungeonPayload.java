/*
 * Carries a stage identifier from the client to the server as a custom network payload. The stream
 * codec writes and reads that one UTF-8 string, and handle defers the work to the main game
 * thread, where it passes the sending player and the identifier to the gameplay logic.
 */
package com.renrevik.reguelikeworld.network;

import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.game.RlwGameplayLogic;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record SelectDungeonPayload(String stageId) implements CustomPacketPayload {
    public static final Type<SelectDungeonPayload> TYPE = new Type<>(RoguelikeWorld.id("select_dungeon"));
    /**
     * The record's only component is encoded, so a packet holds nothing but the stage id string.
     */
    public static final StreamCodec<ByteBuf, SelectDungeonPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8,
            SelectDungeonPayload::stageId,
            SelectDungeonPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    /**
     * enqueueWork is needed because payload handlers may run off the main thread, where player and
     * world state must not be touched.
     */
    public static void handle(SelectDungeonPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> RlwGameplayLogic.handleSelection(context.player(), payload.stageId()));
    }
}
