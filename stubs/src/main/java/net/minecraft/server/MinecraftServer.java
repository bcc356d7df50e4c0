// Stand-in for Minecraft's integrated server: its levels, players and commands; what it tells players is printed.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class MinecraftServer {
    private final PrintStream out;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final CommandDispatcher<CommandSourceStack> commands = new CommandDispatcher<>();

    public MinecraftServer(PrintStream out) {
        this.out = out;
    }

    public void print(String line) {
        out.println(line);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Map<ResourceKey<Level>, ServerLevel> levels() {
        return levels;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public CommandDispatcher<CommandSourceStack> getCommands() {
        return commands;
    }

    /** Back at the overworld spawn with full health, keeping only the attachments copied on death. */
    public void respawn(ServerPlayer player) {
        // The same player object lives on here, whereas the game builds a new ServerPlayer and
        // copies data across.
        player.attachments().keySet().removeIf(type -> !type.copyOnDeath());
        ServerLevel overworld = getLevel(Level.OVERWORLD);
        Vec3 spawn = Vec3.atBottomCenterOf(overworld.getSharedSpawnPos());
        // Always the overworld spawn here, while the game uses a set bed or respawn anchor.
        player.teleportTo(overworld, spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        player.setHealth(player.getMaxHealth());
        print("[" + player.getScoreboardName() + "] died and respawned at the overworld spawn");
    }
}
