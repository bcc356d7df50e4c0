// Stand-in for NeoForge's PayloadRegistrar: each payload type's direction, stream codec and handler.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    /** Client and server are one process here, so the network version always matches. */
    public PayloadRegistrar(String version) {
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        // Registering an id twice here silently replaces the earlier entry in the shared map,
        // whereas NeoForge rejects a duplicate payload id with an exception.
        REGISTRATIONS.put(type.id(), new Registration<>(true, codec, handler));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTRATIONS.put(type.id(), new Registration<>(false, codec, handler));
        return this;
    }

    public static Registration<?> registration(ResourceLocation id) {
        return REGISTRATIONS.get(id);
    }

    public record Registration<T extends CustomPacketPayload>(boolean toClient, StreamCodec<? super ByteBuf, T> codec, IPayloadHandler<T> handler) {
    }
}
