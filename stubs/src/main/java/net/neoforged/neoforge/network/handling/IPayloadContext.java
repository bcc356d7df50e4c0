// Stand-in for NeoForge's IPayloadContext: where a received payload is handled and who it concerns.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    /** The sender on the server, the client's own player on the client. */
    Player player();

    /** This host runs everything on one main thread, so the work runs at once. */
    void enqueueWork(Runnable work);
}
