/*
 * Sends an empty signal from server to client that opens RoguelikeSelectionScreen. handle opens
 * the screen on the main client thread and skips it when there is no local player.
 */
package com.renrevik.reguelikeworld.network;

import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.client.RoguelikeSelectionScreen;

import io.netty.buffer.ByteBuf;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record OpenSelectionScreenPayload() implements CustomPacketPayload {
    public static final OpenSelectionScreenPayload INSTANCE = new OpenSelectionScreenPayload();
    public static final Type<OpenSelectionScreenPayload> TYPE = new Type<>(RoguelikeWorld.id("open_selection_screen"));
    /**
     * No bytes are written, and decoding always returns the shared INSTANCE, so every received
     * signal is the same object.
     */
    public static final StreamCodec<ByteBuf, OpenSelectionScreenPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                    },
                    buffer -> INSTANCE
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(OpenSelectionScreenPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft minecraft = Minecraft.getInstance();
            // Without a local player there is no world to show the screen over, so the request is
            // ignored.
            if (minecraft.player != null) {
                minecraft.setScreen(new RoguelikeSelectionScreen());
            }
        });
    }
}
