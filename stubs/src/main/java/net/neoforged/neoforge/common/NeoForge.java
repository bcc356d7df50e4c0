// Stand-in for NeoForge's NeoForge class: holds the game event bus, set up by the host at start.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    public static IEventBus EVENT_BUS;

    private NeoForge() {
    }
}
