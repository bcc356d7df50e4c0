/*
 * Adds a /rlw command for permission level 4 that sends the running player an empty payload
 * telling their client to open the dungeon selection screen.
 */
package com.renrevik.reguelikeworld.game;

import com.mojang.brigadier.CommandDispatcher;
import com.renrevik.reguelikeworld.network.OpenSelectionScreenPayload;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public final class RlwCommand {
    private RlwCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(Commands.literal("rlw")
                .requires(source -> source.hasPermission(4))
                .executes(context -> {
                    // Throws for a non-player source such as the server console, so the command
                    // fails there instead of sending anything.
                    ServerPlayer player = context.getSource().getPlayerOrException();
                    PacketDistributor.sendToPlayer(player, OpenSelectionScreenPayload.INSTANCE);
                    // Returning 1 reports one success to the command dispatcher.
                    return 1;
                }));
    }
}
