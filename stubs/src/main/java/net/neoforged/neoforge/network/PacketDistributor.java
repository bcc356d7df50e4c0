// Stand-in for NeoForge's PacketDistributor: a sent payload goes through its stream codec and its handler runs.
package net.neoforged.neoforge.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.minecraft.client.Minecraft;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    /** Only the current player's client is run here; a payload for another player is printed. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload next : all(payload, payloads)) {
            if (Minecraft.getInstance().player == player) {
                deliver(next, true, player);
            } else {
                player.getServer().print("[to " + player.getScoreboardName() + "] " + next.type().id());
            }
        }
    }

    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        for (CustomPacketPayload next : all(payload, payloads)) {
            deliver(next, false, Minecraft.getInstance().player);
        }
    }

    private static CustomPacketPayload[] all(CustomPacketPayload payload, CustomPacketPayload[] payloads) {
        CustomPacketPayload[] all = new CustomPacketPayload[payloads.length + 1];
        all[0] = payload;
        System.arraycopy(payloads, 0, all, 1, payloads.length);
        return all;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void deliver(CustomPacketPayload payload, boolean toClient, Player player) {
        PayloadRegistrar.Registration<T> registration = (PayloadRegistrar.Registration<T>) PayloadRegistrar.registration(payload.type().id());
        if (registration == null || registration.toClient() != toClient) {
            throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toClient ? "client" : "server"));
        }
        StreamCodec<ByteBuf, T> codec = (StreamCodec<ByteBuf, T>) registration.codec();
        // Unlike NeoForge, nothing crosses a connection: the payload is encoded into a fresh
        // buffer, decoded back and handed straight to the handler on the calling thread.
        ByteBuf buffer = Unpooled.buffer();
        codec.encode(buffer, (T) payload);
        T decoded = codec.decode(buffer);
        registration.handler().handle(decoded, new IPayloadContext() {
            public Player player() {
                return player;
            }

            public void enqueueWork(Runnable work) {
                work.run();
            }
        });
    }
}
