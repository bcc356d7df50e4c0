// Stand-in for Minecraft's ServerPlayer: a connected player; what they are told goes to the host's console.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    public final ServerPlayerGameMode gameMode = new ServerPlayerGameMode();
    private final MinecraftServer server;
    private final int permissionLevel;
    private String lastActionBar = "";

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(level, name);
        this.server = server;
        this.permissionLevel = permissionLevel;
        // The game takes this from the profile; here it is always the offline-mode id from the
        // name.
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel serverLevel() {
        return (ServerLevel) level;
    }

    public int permissionLevel() {
        return permissionLevel;
    }

    public void sendSystemMessage(Component message) {
        server.print("[" + getScoreboardName() + "] " + message.getString());
    }

    /** The action bar is printed only when its text changes. */
    @Override
    public void displayClientMessage(Component message, boolean actionBar) {
        if (!actionBar) {
            sendSystemMessage(message);
        } else if (!message.getString().equals(lastActionBar)) {
            lastActionBar = message.getString();
            server.print("[" + getScoreboardName() + " action bar] " + lastActionBar);
        }
    }

    /**
     * Only the field changes here; the game also updates abilities and the client. Both report
     * whether the mode changed.
     */
    public boolean setGameMode(GameType gameType) {
        boolean changed = gameMode.gameType != gameType;
        gameMode.gameType = gameType;
        return changed;
    }

    public void teleportTo(ServerLevel target, double x, double y, double z, float yaw, float pitch) {
        if (target != level) {
            level.removeEntity(this);
            level = target;
            target.addPlayer(this);
        }
        moveTo(x, y, z, yaw, pitch);
    }

    /** A dead player drops nothing here and respawns in the overworld. */
    @Override
    protected void afterDeath() {
        server.respawn(this);
    }
}
