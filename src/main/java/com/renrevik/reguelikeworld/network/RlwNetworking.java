/*
 * Registers the mod's five payload types with their stream codecs and handlers under protocol
 * version "1". Three go from server to client and two go from client to server.
 */
package com.renrevik.reguelikeworld.network;

import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RlwNetworking {
    private RlwNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both sides must register the same version string for these payloads to be accepted on a
        // connection.
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(DungeonAvailabilityPayload.TYPE, DungeonAvailabilityPayload.STREAM_CODEC, DungeonAvailabilityPayload::handle);
        registrar.playToClient(RunResultPayload.TYPE, RunResultPayload.STREAM_CODEC, RunResultPayload::handle);
        registrar.playToClient(OpenSelectionScreenPayload.TYPE, OpenSelectionScreenPayload.STREAM_CODEC, OpenSelectionScreenPayload::handle);
        // The two client-to-server payloads are handled on the server; their handlers receive the
        // sending player through the context.
        registrar.playToServer(RequestDungeonAvailabilityPayload.TYPE, RequestDungeonAvailabilityPayload.STREAM_CODEC, RequestDungeonAvailabilityPayload::handle);
        registrar.playToServer(SelectDungeonPayload.TYPE, SelectDungeonPayload.STREAM_CODEC, SelectDungeonPayload::handle);
    }
}
