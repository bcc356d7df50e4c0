// Stand-in for Minecraft's client: the current player's client, with the screen it shows.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.world.entity.player.Player;

public class Minecraft {
    private static Minecraft instance = new Minecraft();
    public final Font font = new Font();
    /** The current player, shared with the server as in single-player; null before anyone joins. */
    public Player player;
    public Screen screen;

    public static Minecraft getInstance() {
        return instance;
    }

    public static void reset() {
        instance = new Minecraft();
    }

    /** The new screen is laid out on a 400 x 300 window. */
    public void setScreen(Screen next) {
        screen = next;
        if (next != null) {
            next.init(this, 400, 300);
        }
    }
}
