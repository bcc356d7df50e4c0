/*
 * Sends a finished run's summary from server to client: the result type, dimension, stage id and
 * title key, the number of cleared rooms, whether the boss was defeated, and the elapsed seconds.
 * The codec writes these fields in a fixed order and reads them back in the same order. handle
 * stores them in RunResultCache on the main client thread.
 */
package com.renrevik.reguelikeworld.network;

import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.client.RunResultCache;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public record RunResultPayload(
        String resultType,
        String dimensionId,
        String stageId,
        String stageTitleKey,
        int clearedRooms,
        boolean bossDefeated,
        long elapsedSeconds
) implements CustomPacketPayload {
    public static final Type<RunResultPayload> TYPE = new Type<>(RoguelikeWorld.id("run_result"));
    public static final StreamCodec<ByteBuf, RunResultPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buffer, payload) -> {
                        // Fields are written in declaration order; the decoder reads them in the
                        // same order, and Java evaluates constructor arguments left to right, so
                        // the two sequences stay aligned only while both lists keep the same
                        // order.
                        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.resultType());
                        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.dimensionId());
                        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.stageId());
                        ByteBufCodecs.STRING_UTF8.encode(buffer, payload.stageTitleKey());
                        // The room count is written as a fixed four-byte int.
                        ByteBufCodecs.INT.encode(buffer, payload.clearedRooms());
                        ByteBufCodecs.BOOL.encode(buffer, payload.bossDefeated());
                        // VAR_LONG uses a variable number of bytes, seven bits of value per byte,
                        // so 90 elapsed seconds take one byte instead of eight.
                        ByteBufCodecs.VAR_LONG.encode(buffer, payload.elapsedSeconds());
                    },
                    buffer -> new RunResultPayload(
                            ByteBufCodecs.STRING_UTF8.decode(buffer),
                            ByteBufCodecs.STRING_UTF8.decode(buffer),
                            ByteBufCodecs.STRING_UTF8.decode(buffer),
                            ByteBufCodecs.STRING_UTF8.decode(buffer),
                            ByteBufCodecs.INT.decode(buffer),
                            ByteBufCodecs.BOOL.decode(buffer),
                            ByteBufCodecs.VAR_LONG.decode(buffer)
                    )
            );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }

    public static void handle(RunResultPayload payload, IPayloadContext context) {
        // The decoded fields are copied one for one into RunResultData, in the same order as the
        // record.
        context.enqueueWork(() -> RunResultCache.store(new RunResultCache.RunResultData(
                payload.resultType(),
                payload.dimensionId(),
                payload.stageId(),
                payload.stageTitleKey(),
                payload.clearedRooms(),
                payload.bossDefeated(),
                payload.elapsedSeconds()
        )));
    }
}
