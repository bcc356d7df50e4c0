/*
 * Listens on the game event bus and connects the mod to server events. It adds the profile and
 * stage data reload listeners, registers /rlw, and passes monster spawns, item drops, deaths and
 * player ticks to RlwGameplayLogic. In roguelike dimensions it also cancels block breaking and
 * placing so the dungeon layout cannot change. Spawns, drops, deaths and block edits are only
 * handled inside roguelike dimensions, while player ticks are passed on for server players in any
 * dimension.
 */
package com.renrevik.reguelikeworld.game;

import com.renrevik.reguelikeworld.data.RoguelikeProfileReloadListener;
import com.renrevik.reguelikeworld.data.RoguelikeStageReloadListener;
import com.renrevik.reguelikeworld.registry.RlwDimensions;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.Monster;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "roguelikeworld")
public final class RlwGameplayEvents {
    private RlwGameplayEvents() {
    }

    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(RoguelikeProfileReloadListener.INSTANCE);
        event.addListener(RoguelikeStageReloadListener.INSTANCE);
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        RlwCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Only entities that are Monster instances are scaled, and only when they join a level in
        // a roguelike dimension.
        if (event.getEntity() instanceof Monster monster && RlwDimensions.isRoguelikeDimension(event.getLevel().dimension())) {
            RlwGameplayLogic.scaleMob(monster);
        }
    }

    @SubscribeEvent
    public static void onLivingDrops(LivingDropsEvent event) {
        if (!RlwDimensions.isRoguelikeDimension(event.getEntity().level().dimension())) {
            return;
        }

        // Each dropped item entity is scaled separately, together with the entity that dropped it.
        event.getDrops().forEach(drop -> RlwGameplayLogic.scaleDrops(event.getEntity(), drop));
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Uses the post-tick phase and is not filtered by dimension, so handlePlayerTick runs for
        // every server player on every tick.
        if (event.getEntity() instanceof ServerPlayer player && !player.level().isClientSide()) {
            RlwGameplayLogic.handlePlayerTick(player);
        }
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        if (RlwDimensions.isRoguelikeDimension(event.getEntity().level().dimension())) {
            if (event.getEntity() instanceof ServerPlayer player) {
                // A player dying inside a roguelike dimension is passed to handlePlayerDeath.
                RlwGameplayLogic.handlePlayerDeath(player);
            }
            // Runs for every living death in a roguelike dimension, including players, so
            // handleBossDeath must decide for itself whether the entity is a boss.
            RlwGameplayLogic.handleBossDeath(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (RlwDimensions.isRoguelikeDimension(event.getPlayer().level().dimension())) {
            // Applies to any player in the dimension, whatever their game mode.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onBlockPlace(BlockEvent.EntityPlaceEvent event) {
        if (RlwDimensions.isRoguelikeDimension(event.getEntity().level().dimension())) {
            // Placement is cancelled according to the dimension of the placing entity.
            event.setCanceled(true);
        }
    }
}
