/*
 * Runs the server side of roguelike dungeon runs. A player picks a stage and is given a free room
 * group in that stage's dimension, a deadline and adventure mode, and is teleported in. After
 * that, per-tick calls drive room encounters, waves, the boss fight, timeout warnings and
 * extraction back to the overworld. Run state lives in the DUNGEON_SELECTION and STAGE_PROGRESS
 * player attachments. Spawned mobs are linked to a player through tags in entity persistent data.
 * Mob scaling and drop scaling look up the run of the nearest qualifying player, so they only
 * apply while handleSelection has made that player's selection active.
 */
package com.renrevik.reguelikeworld.game;

import com.renrevik.reguelikeworld.Config;
import com.renrevik.reguelikeworld.RoguelikeWorld;
import com.renrevik.reguelikeworld.data.RoguelikeDimensionProfile;
import com.renrevik.reguelikeworld.data.RoguelikeProfileReloadListener;
import com.renrevik.reguelikeworld.data.RoguelikeStageDefinition;
import com.renrevik.reguelikeworld.data.RoguelikeStageReloadListener;
import com.renrevik.reguelikeworld.network.RunResultPayload;
import com.renrevik.reguelikeworld.registry.RlwAttachments;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Holds no fields of its own; every call reads and writes state through player attachments and
 * entity persistent data, so handlers on different ticks see each other's changes only through
 * those.
 */
public final class RlwGameplayLogic {
    /**
     * Boss marker and owner UUID string, written by markBossEntity; handleBossDeath and
     * findOwnedBoss require both to match before acting on an entity.
     */
    private static final String BOSS_TAG = "rlw_boss";
    private static final String BOSS_OWNER_TAG = "rlw_boss_owner";
    /**
     * Set once scaling has been applied, so a later scaleMob call on the same monster returns
     * early instead of adding a second round of modifiers.
     */
    private static final String SCALED_TAG = "rlw_scaled";
    /**
     * Written with the owner UUID by markDungeonEntity for mobs tied to a player's run.
     */
    private static final String DUNGEON_ENTITY_TAG = "rlw_dungeon_entity";
    private static final String DUNGEON_ENTITY_OWNER_TAG = "rlw_dungeon_entity_owner";
    /**
     * Square of 2.5, so extraction needs the player within 2.5 blocks of the altar block's centre;
     * comparing squared distances avoids a square root.
     */
    private static final double EXTRACTION_RADIUS_SQR = 6.25D;
    /**
     * Warning thresholds in seconds, in descending order; the selection's timeoutWarningStage
     * indexes this array, so each threshold fires at most once per run.
     */
    private static final int[] TIMEOUT_WARNING_SECONDS = {300, 60, 10};

    private RlwGameplayLogic() {
    }

    /**
     * Each check sends a message and returns before any state is written, so a rejected selection
     * leaves the player's attachments and position unchanged.
     */
    public static void handleSelection(Entity entity, String rawStageId) {
        if (!(entity instanceof ServerPlayer player)) {
            return;
        }

        // tryParse gives null for a malformed id; that case gets the same unknown-stage message as
        // an id that parses but has no loaded stage.
        ResourceLocation stageId = ResourceLocation.tryParse(rawStageId);
        if (stageId == null) {
            player.sendSystemMessage(Component.translatable("message.roguelikeworld.stage_unknown", rawStageId));
            return;
        }

        RoguelikeStageDefinition stage = RoguelikeStageReloadListener.INSTANCE.getStage(stageId).orElse(null);
        if (stage == null) {
            player.sendSystemMessage(Component.translatable("message.roguelikeworld.stage_unknown", rawStageId));
            return;
        }

        PlayerStageProgress progress = player.getData(RlwAttachments.STAGE_PROGRESS.get());
        if (!isStageUnlocked(progress, stage)) {
            player.sendSystemMessage(Component.translatable("message.roguelikeworld.stage_locked"));
            return;
        }

        ServerLevel targetLevel = player.serverLevel().getServer()
                .getLevel(ResourceKey.create(Registries.DIMENSION, stage.dimensionId()));
        if (targetLevel == null) {
            player.sendSystemMessage(Component.translatable("message.roguelikeworld.dimension_unavailable"));
            return;
        }

        RoguelikeDimensionProfile profile = RoguelikeProfileReloadListener.INSTANCE.getProfile(targetLevel.dimension()).orElse(null);
        if (profile == null) {
            player.sendSystemMessage(Component.translatable(
                    "message.roguelikeworld.profile_missing",
                    stage.dimensionId().toString()));
            return;
        }

        // Passing the player as requester skips their own stored selection, so a leftover run of
        // theirs does not block a group; a result of -1 means every group is held by another
        // player.
        int roomGroupIndex = findAvailableGroupIndex(player.getServer(), player, stage.dimensionId().toString(), profile.roomGroupCount());
        if (roomGroupIndex < 0) {
            // Only used to name someone in the message; "-" is shown when no occupant is found.
            ServerPlayer occupant = findAnyDungeonOccupant(player.getServer(), player, stage.dimensionId().toString());
            player.sendSystemMessage(Component.translatable(
                    "message.roguelikeworld.dungeon_occupied",
                    occupant == null ? "-" : occupant.getScoreboardName()));
            return;
        }

        // The deadline is an absolute tick on the clock from currentGameTime, at 20 ticks per
        // second; for example, a 600 s timeout at game time 1000 gives 13000.
        long runDeadlineTick = currentGameTime(targetLevel) + Config.dungeonTimeoutSeconds() * 20L;
        // The current game mode is captured here, before the switch to adventure below, so
        // restorePlayerGameMode can later put back the mode the player had on entry.
        player.setData(RlwAttachments.DUNGEON_SELECTION.get(), PlayerDungeonSelection.create(
                stage.dimensionId().toString(),
                stage.id().toString(),
                roomGroupIndex,
                runDeadlineTick,
                player.gameMode.getGameModeForPlayer().getName()));

        // prepareDungeon rebuilds the group's blocks before the spawn position is taken, so the
        // player arrives in a freshly built dungeon.
        Vec3 spawn = prepareDungeon(targetLevel, profile, stage, roomGroupIndex);
        player.teleportTo(targetLevel, spawn.x, spawn.y, spawn.z, 0.0F, 0.0F);
        player.setGameMode(GameType.ADVENTURE);

        player.sendSystemMessage(Component.translatable(
                "message.roguelikeworld.selection_applied",
                Component.translatable(stage.titleKey())));
        player.sendSystemMessage(Component.translatable(
                "message.roguelikeworld.run_timer_started",
                Config.dungeonTimeoutSeconds()));
    }

    /**
     * Called every tick for each player. It proceeds only when the player has an active run in the
     * dimension they are standing in, and it re-reads the selection after every setData so later
     * steps in the same tick see the update.
     */
    public static void handlePlayerTick(ServerPlayer player) {
        if (!(player.level() instanceof ServerLevel level)) {
            return;
        }

        PlayerDungeonSelection currentSelection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        // An active run whose dimension differs from where the player stands means they left by
        // some other route; the run is ended the same way as on death, with no teleport and no
        // result payload.
        if (currentSelection.isActive() && !currentSelection.dimensionId().equals(level.dimension().location().toString())) {
            restorePlayerGameMode(player, currentSelection);
            rebuildAssignedGroup(player.getServer(), currentSelection);
            player.setData(RlwAttachments.DUNGEON_SELECTION.get(), PlayerDungeonSelection.empty());
            return;
        }

        // Empty when there is no active run in this dimension or the stage or profile is no longer
        // loaded; nothing else runs in that case.
        SelectionContext context = buildContext(player, level.dimension()).orElse(null);
        if (context == null) {
            return;
        }

        PlayerDungeonSelection selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        // Integer division rounds down; for example, 39 ticks left gives 1 s, but 19 ticks left
        // gives 0, so forced extraction happens up to a second before the deadline tick.
        long remainingSeconds = Math.max(0L, (selection.runDeadlineTick() - currentGameTime(level)) / 20L);
        if (remainingSeconds <= 0L) {
            forceExtractPlayer(player, level, "message.roguelikeworld.timeout_expired");
            return;
        }
        // The true flag sends this to the action bar; after the boss falls, the same countdown is
        // shown with the extraction prompt instead of the timer text.
        player.displayClientMessage(Component.translatable(
                selection.bossDefeated() ? "message.roguelikeworld.actionbar_extract" : "message.roguelikeworld.actionbar_timer",
                formatDuration(remainingSeconds)), true);
        // maybeNotifyTimeout returns the same instance when no warning fired, so the identity
        // check skips a needless write.
        PlayerDungeonSelection updatedSelection = maybeNotifyTimeout(player, selection, remainingSeconds);
        if (updatedSelection != selection) {
            player.setData(RlwAttachments.DUNGEON_SELECTION.get(), updatedSelection);
            selection = updatedSelection;
        }
        // The plan is not stored; it is recomputed each tick from the group origin, profile and
        // stage, and room keys in the selection are looked up in it.
        DungeonGenerator.DungeonPlan plan = DungeonGenerator.plan(level, dungeonOrigin(context.profile(), selection.roomGroupIndex()), context.profile(), context.stage());

        // An active encounter advances only once no living monster is left inside the room's
        // interior box.
        if (selection.hasActiveEncounter()) {
            DungeonGenerator.RoomPlan activeRoom = plan.roomByKey(selection.activeEncounterRoom());
            if (activeRoom != null && isEncounterCleared(level, activeRoom)) {
                int waveCount = context.stage().encounterWaveCount(activeRoom.type());
                // Waves are zero-based; for example, with waveCount 3, clearing wave 1 spawns wave
                // 2 (shown as 3 of 3), and clearing wave 2 fails 3 < 3, so the room is finished.
                if (selection.activeEncounterWave() + 1 < waveCount) {
                    int nextWave = selection.activeEncounterWave() + 1;
                    DungeonGenerator.spawnRoomContent(level, activeRoom, context.profile(), context.stage(), player.getUUID(), nextWave);
                    player.setData(RlwAttachments.DUNGEON_SELECTION.get(), selection.withActiveEncounterWave(nextWave));
                    player.sendSystemMessage(Component.translatable("message.roguelikeworld.room_wave_started", nextWave + 1, waveCount));
                    selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
                } else {
                    if (activeRoom.isTreasure()) {
                        DungeonGenerator.spawnTreasureRewards(level, activeRoom, context.profile(), context.stage());
                    }
                    // Opening the gates and recording the cleared room happen only after the final
                    // wave, so the player stays locked in between waves.
                    setRoomClosed(level, activeRoom, false);
                    player.setData(RlwAttachments.DUNGEON_SELECTION.get(), selection.withClearedRoom(activeRoom.key()));
                    player.sendSystemMessage(Component.translatable("message.roguelikeworld.room_cleared"));
                    selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
                }
            }
        }

        // Entering an encounter room starts it only when no other encounter is running and the
        // room is not already cleared; the gates close before the mobs spawn, which traps the
        // player inside.
        DungeonGenerator.RoomPlan currentRoom = plan.roomAt(player.blockPosition());
        if (currentRoom != null && currentRoom.isEncounter() && !selection.hasActiveEncounter() && !selection.isRoomCleared(currentRoom.key())) {
            setRoomClosed(level, currentRoom, true);
            DungeonGenerator.spawnRoomContent(level, currentRoom, context.profile(), context.stage(), player.getUUID(), 0);
            player.setData(RlwAttachments.DUNGEON_SELECTION.get(), selection.withActiveEncounterRoom(currentRoom.key(), 0));
            player.sendSystemMessage(Component.translatable(currentRoom.isElite()
                    ? "message.roguelikeworld.elite_started"
                    : currentRoom.isTreasure()
                    ? "message.roguelikeworld.treasure_started"
                    : "message.roguelikeworld.room_started"));
            // The wave message is only sent for multi-wave rooms, and it counts from 1 while wave
            // indexes start at 0.
            int waveCount = context.stage().encounterWaveCount(currentRoom.type());
            if (waveCount > 1) {
                player.sendSystemMessage(Component.translatable("message.roguelikeworld.room_wave_started", 1, waveCount));
            }
            selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        }

        // The bossStarted flag makes this fire once per run, even though the player stays in the
        // boss room on later ticks.
        if (!selection.bossDefeated() && currentRoom != null && "BOSS".equals(currentRoom.type()) && !selection.bossStarted()) {
            setBossRoomClosed(level, plan, true);
            DungeonGenerator.spawnRoomContent(level, currentRoom, context.profile(), context.stage(), player.getUUID(), 0);
            player.setData(RlwAttachments.DUNGEON_SELECTION.get(), selection.withBossStarted());
            player.sendSystemMessage(Component.translatable("message.roguelikeworld.boss_started"));
            selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        }

        // Phase two triggers at half health; for example, a boss with 200 max health triggers at
        // 100 or less. The bossPhaseTwoStarted flag keeps reinforcements to a single batch, and
        // nothing happens while the boss cannot be found.
        if (selection.bossStarted() && !selection.bossDefeated() && !selection.bossPhaseTwoStarted()) {
            LivingEntity boss = findOwnedBoss(level, plan, player.getUUID());
            if (boss != null && boss.getHealth() <= boss.getMaxHealth() * 0.5F) {
                spawnBossReinforcements(level, plan, context.stage(), player.getUUID());
                player.setData(RlwAttachments.DUNGEON_SELECTION.get(), selection.withBossPhaseTwoStarted());
                player.sendSystemMessage(Component.translatable("message.roguelikeworld.boss_phase_two"));
            }
        }

        // Once the boss is dead, every tick checks whether the player is sneaking at the altar.
        if (selection.bossDefeated()) {
            tryExtractPlayer(player, level, plan);
        }
    }

    /**
     * Acts only on entities marked by markBossEntity whose owner is online and still has an active
     * run in this dimension; any failing lookup returns silently, so the run then continues
     * unmarked.
     */
    public static void handleBossDeath(LivingEntity entity) {
        if (!(entity.level() instanceof ServerLevel level) || !entity.getPersistentData().getBoolean(BOSS_TAG)) {
            return;
        }

        String ownerString = entity.getPersistentData().getString(BOSS_OWNER_TAG);
        if (ownerString.isBlank()) {
            return;
        }

        UUID ownerId;
        // A stored owner string that is not a valid UUID is ignored rather than treated as an
        // error.
        try {
            ownerId = UUID.fromString(ownerString);
        } catch (IllegalArgumentException ignored) {
            return;
        }

        ServerPlayer player = level.getServer().getPlayerList().getPlayer(ownerId);
        if (player == null) {
            return;
        }

        SelectionContext context = buildContext(player, level.dimension()).orElse(null);
        if (context == null) {
            return;
        }

        // Recording the stage as completed is what lets isStageUnlocked open the next stage in
        // order.
        player.setData(RlwAttachments.DUNGEON_SELECTION.get(), player.getData(RlwAttachments.DUNGEON_SELECTION.get()).withBossDefeated());
        player.setData(
                RlwAttachments.STAGE_PROGRESS.get(),
                player.getData(RlwAttachments.STAGE_PROGRESS.get()).withCompletedStage(context.stage().id().toString()));

        // Read back after the writes above so the plan uses the current room group index.
        PlayerDungeonSelection selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        DungeonGenerator.DungeonPlan plan = DungeonGenerator.plan(level, dungeonOrigin(context.profile(), selection.roomGroupIndex()), context.profile(), context.stage());
        DungeonGenerator.spawnBossRewards(level, plan, context.profile(), context.stage());
        setBossRoomClosed(level, plan, false);
        player.sendSystemMessage(Component.translatable("message.roguelikeworld.boss_defeated"));
        player.sendSystemMessage(Component.translatable("message.roguelikeworld.stage_unlocked"));
        activateExtractionAltar(level, plan);
        player.sendSystemMessage(Component.translatable("message.roguelikeworld.extraction_ready"));
    }

    /**
     * Gives the entity the tags that handleBossDeath and findOwnedBoss check to tie it to its
     * owner.
     */
    public static void markBossEntity(LivingEntity entity, UUID ownerId) {
        entity.getPersistentData().putBoolean(BOSS_TAG, true);
        entity.getPersistentData().putString(BOSS_OWNER_TAG, ownerId.toString());
    }

    public static void markDungeonEntity(LivingEntity entity, UUID ownerId) {
        entity.getPersistentData().putBoolean(DUNGEON_ENTITY_TAG, true);
        entity.getPersistentData().putString(DUNGEON_ENTITY_OWNER_TAG, ownerId.toString());
    }

    /**
     * Ends an active run in place: restores the game mode, rebuilds the group and clears the
     * selection, but sends no result payload and does no teleport.
     */
    public static void handlePlayerDeath(ServerPlayer player) {
        PlayerDungeonSelection selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        if (!selection.isActive()) {
            return;
        }
        restorePlayerGameMode(player, selection);
        rebuildAssignedGroup(player.getServer(), selection);
        player.setData(RlwAttachments.DUNGEON_SELECTION.get(), PlayerDungeonSelection.empty());
    }

    /**
     * Scales a monster only when a player with an active run in this dimension is within the
     * influence radius. Without such a player, the tag is not set, so a later call can still scale
     * it.
     */
    public static void scaleMob(Monster monster) {
        if (!(monster.level() instanceof ServerLevel level) || monster.getPersistentData().getBoolean(SCALED_TAG)) {
            return;
        }

        findNearestContext(level, monster.position()).ifPresent(context -> {
            // Stage multipliers are totals, so 1 is subtracted for ADD_MULTIPLIED_TOTAL; for
            // example, a 1.5 health multiplier becomes a +0.5 modifier, giving 1.5 times max
            // health.
            applyScale(monster, Attributes.MAX_HEALTH, context.stage().mobHealthMultiplier() - 1.0D, "health_scale");
            applyScale(monster, Attributes.ATTACK_DAMAGE, context.stage().mobDamageMultiplier() - 1.0D, "damage_scale");
            applyDamageReduction(monster, context.stage().mobDamageReduction(), context.stage().mobDamageReductionCap());
            // Raising max health does not raise current health, so the monster is refilled to
            // start at its scaled maximum.
            monster.setHealth(monster.getMaxHealth());
            monster.getPersistentData().putBoolean(SCALED_TAG, true);
        });
    }

    /**
     * Uses the same nearest-run lookup as scaleMob and does nothing while loot scaling is off in
     * Config.
     */
    public static void scaleDrops(LivingEntity livingEntity, ItemEntity drop) {
        if (!Config.scaleLootDrops() || !(livingEntity.level() instanceof ServerLevel level)) {
            return;
        }

        findNearestContext(level, livingEntity.position()).ifPresent(context -> {
            int baseCount = drop.getItem().getCount();
            // Rounds up and never lowers the count; for example, 3 items at 1.5 becomes 5 (ceil of
            // 4.5), while a 0.5 multiplier keeps 3.
            int scaledCount = Math.max(baseCount, Mth.ceil(baseCount * (float) context.stage().lootMultiplier()));
            drop.getItem().setCount(scaledCount);
        });
    }

    /**
     * Builds one view per loaded stage in stage order, for a selection screen. Occupancy is
     * checked with a null requester, so the player's own run counts as occupying a group.
     */
    public static List<StageSelectionView> stageSelectionSnapshot(ServerPlayer player) {
        PlayerStageProgress progress = player.getData(RlwAttachments.STAGE_PROGRESS.get());
        return RoguelikeStageReloadListener.INSTANCE.orderedStages().stream()
                .map(stage -> {
                    ServerPlayer occupant = findAnyDungeonOccupant(player.getServer(), null, stage.dimensionId().toString());
                    int availableGroup = RoguelikeProfileReloadListener.INSTANCE.getProfile(stage.dimensionId())
                            .map(profile -> findAvailableGroupIndex(player.getServer(), null, stage.dimensionId().toString(), profile.roomGroupCount()))
                            .orElse(-1);
                    // A stage counts as occupied only when no group is free or its profile is
                    // missing; the remaining time then comes from the first occupant found.
                    boolean occupied = availableGroup < 0;
                    long remainingSeconds = occupied && occupant != null
                            ? Math.max(0L, (occupant.getData(RlwAttachments.DUNGEON_SELECTION.get()).runDeadlineTick() - currentGameTime(occupant.serverLevel())) / 20L)
                            : 0L;
                    return new StageSelectionView(
                            stage.id().toString(),
                            stage.titleKey(),
                            stage.descriptionKey(),
                            stage.dimensionId().toString(),
                            stage.order(),
                            isStageUnlocked(progress, stage),
                            progress.hasCompleted(stage.id().toString()),
                            occupied && occupant != null ? occupant.getScoreboardName() : "",
                            remainingSeconds);
                })
                .toList();
    }

    /**
     * Stages with order 1 or lower are always open; any other stage needs its predecessor
     * completed, and a stage with no predecessor found stays locked.
     */
    private static boolean isStageUnlocked(PlayerStageProgress progress, RoguelikeStageDefinition stage) {
        if (stage.order() <= 1) {
            return true;
        }

        return stage.previousStageId(RoguelikeStageReloadListener.INSTANCE.orderedStages())
                .map(previous -> progress.hasCompleted(previous.toString()))
                .orElse(false);
    }

    /**
     * Rebuilds before planning so the returned spawn point is the bottom centre of the spawn block
     * in the rebuilt group.
     */
    private static Vec3 prepareDungeon(ServerLevel level, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, int roomGroupIndex) {
        DungeonGenerator.rebuildGroup(level, profile, stage, roomGroupIndex);
        return Vec3.atBottomCenterOf(DungeonGenerator.plan(level, dungeonOrigin(profile, roomGroupIndex), profile, stage).spawnPos());
    }

    private static BlockPos dungeonOrigin(RoguelikeDimensionProfile profile, int roomGroupIndex) {
        return DungeonGenerator.groupOrigin(profile, roomGroupIndex);
    }

    /**
     * Keeps only players within the configured radius who have an active run in this level's
     * dimension, then picks the closest; the radius is squared once so it compares with
     * distanceToSqr directly.
     */
    private static Optional<SelectionContext> findNearestContext(ServerLevel level, Vec3 position) {
        double radiusSq = Config.playerInfluenceRadius() * Config.playerInfluenceRadius();
        return level.players().stream()
                .filter(player -> player.distanceToSqr(position.x, position.y, position.z) <= radiusSq)
                .map(player -> buildContext(player, level.dimension()))
                .flatMap(Optional::stream)
                .min(Comparator.comparingDouble(context -> context.player().distanceToSqr(position.x, position.y, position.z)));
    }

    /**
     * Succeeds only when the selection is active, belongs to the given dimension, and both its
     * stage and the dimension's profile are loaded.
     */
    private static Optional<SelectionContext> buildContext(ServerPlayer player, ResourceKey<Level> dimension) {
        PlayerDungeonSelection selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        if (!selection.isActive() || !selection.dimensionId().equals(dimension.location().toString())) {
            return Optional.empty();
        }

        ResourceLocation stageId = ResourceLocation.tryParse(selection.stageId());
        if (stageId == null) {
            return Optional.empty();
        }

        return RoguelikeStageReloadListener.INSTANCE.getStage(stageId)
                .flatMap(stage -> RoguelikeProfileReloadListener.INSTANCE.getProfile(dimension)
                        .map(profile -> new SelectionContext(player, profile, stage)));
    }

    /**
     * Closed gates are iron bars and open gates are air; the same rule applies to room gates
     * below.
     */
    private static void setBossRoomClosed(ServerLevel level, DungeonGenerator.DungeonPlan plan, boolean closed) {
        plan.bossGateBlocks().forEach(pos -> level.setBlockAndUpdate(pos, closed ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState()));
    }

    private static void setRoomClosed(ServerLevel level, DungeonGenerator.RoomPlan room, boolean closed) {
        room.gateBlocks().forEach(pos -> level.setBlockAndUpdate(pos, closed ? Blocks.IRON_BARS.defaultBlockState() : Blocks.AIR.defaultBlockState()));
    }

    /**
     * Builds the extraction altar on the boss room centre: a lodestone with soul fire above it and
     * bricks on the four horizontal sides; tryExtractPlayer measures distance from this block's
     * centre.
     */
    private static void activateExtractionAltar(ServerLevel level, DungeonGenerator.DungeonPlan plan) {
        BlockPos center = plan.bossCenter();
        level.setBlockAndUpdate(center, Blocks.LODESTONE.defaultBlockState());
        level.setBlockAndUpdate(center.above(), Blocks.SOUL_FIRE.defaultBlockState());
        level.setBlockAndUpdate(center.north(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(center.south(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(center.east(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
        level.setBlockAndUpdate(center.west(), Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState());
    }

    /**
     * Extraction needs the player both sneaking and within the 2.5-block radius in the same tick.
     */
    private static void tryExtractPlayer(ServerPlayer player, ServerLevel level, DungeonGenerator.DungeonPlan plan) {
        Vec3 altarCenter = Vec3.atCenterOf(plan.bossCenter());
        if (!player.isShiftKeyDown() || player.distanceToSqr(altarCenter) > EXTRACTION_RADIUS_SQR) {
            return;
        }

        extractPlayerToOverworld(player, level, "message.roguelikeworld.extraction_complete", "victory");
    }

    /**
     * Advances at most one threshold per call. For example, a 90 s run warns "90" at once because
     * 90 is at most 300, then skips ahead to wait for 60, so a short run still gets the later
     * warnings.
     */
    private static PlayerDungeonSelection maybeNotifyTimeout(ServerPlayer player, PlayerDungeonSelection selection, long remainingSeconds) {
        int stage = selection.timeoutWarningStage();
        if (stage >= TIMEOUT_WARNING_SECONDS.length) {
            return selection;
        }
        int threshold = TIMEOUT_WARNING_SECONDS[stage];
        if (remainingSeconds > threshold) {
            return selection;
        }
        player.sendSystemMessage(Component.translatable("message.roguelikeworld.timeout_warning", remainingSeconds));
        return selection.withTimeoutWarningStage(stage + 1);
    }

    /**
     * Every forced extraction is reported with the "timeout" result type.
     */
    private static void forceExtractPlayer(ServerPlayer player, ServerLevel level, String messageKey) {
        extractPlayerToOverworld(player, level, messageKey, "timeout");
    }

    /**
     * Returns without ending the run if the overworld is missing. The result payload is sent only
     * when the run is active and its stage is still loaded, and the destination is the block above
     * the world spawn.
     */
    private static void extractPlayerToOverworld(ServerPlayer player, ServerLevel level, String messageKey, String resultType) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        if (overworld == null) {
            return;
        }

        PlayerDungeonSelection selection = player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        long remainingSeconds = Math.max(0L, (selection.runDeadlineTick() - currentGameTime(level)) / 20L);
        // Elapsed time is derived from the configured timeout; for example, a 600 s timeout with
        // 420 s left reports 180 s.
        long elapsedSeconds = Math.max(0L, Config.dungeonTimeoutSeconds() - remainingSeconds);
        ResourceLocation stageId = ResourceLocation.tryParse(selection.stageId());
        RoguelikeStageDefinition stage = stageId == null ? null : RoguelikeStageReloadListener.INSTANCE.getStage(stageId).orElse(null);
        if (selection.isActive() && stage != null) {
            PacketDistributor.sendToPlayer(
                    player,
                    new RunResultPayload(
                            resultType,
                            selection.dimensionId(),
                            stage.id().toString(),
                            stage.titleKey(),
                            selection.clearedRooms().size(),
                            selection.bossDefeated(),
                            elapsedSeconds));
        }
        BlockPos spawnPos = overworld.getSharedSpawnPos();
        Vec3 target = Vec3.atBottomCenterOf(spawnPos.above());
        // The selection read above must be used before it is cleared below, because the game mode,
        // group reset and result all depend on it.
        restorePlayerGameMode(player, selection);
        player.teleportTo(overworld, target.x, target.y, target.z, 0.0F, 0.0F);
        rebuildAssignedGroup(level.getServer(), selection);
        player.setData(RlwAttachments.DUNGEON_SELECTION.get(), PlayerDungeonSelection.empty());
        player.sendSystemMessage(Component.translatable(messageKey));
    }

    /**
     * A blank stored mode leaves the player's mode unchanged; an unrecognised name falls back to
     * survival.
     */
    private static void restorePlayerGameMode(ServerPlayer player, PlayerDungeonSelection selection) {
        if (selection.previousGameMode().isBlank()) {
            return;
        }
        player.setGameMode(GameType.byName(selection.previousGameMode(), GameType.SURVIVAL));
    }

    /**
     * Returns null both for a malformed id and for a dimension the server has not loaded.
     */
    private static ServerLevel resolveDungeonLevel(MinecraftServer server, String dimensionId) {
        ResourceLocation dimensionKey = ResourceLocation.tryParse(dimensionId);
        if (dimensionKey == null) {
            return null;
        }
        return server.getLevel(ResourceKey.create(Registries.DIMENSION, dimensionKey));
    }

    /**
     * Returns the first match in player-list order. A player counts only if both their selection
     * and their actual current dimension match, so a stale selection for a dimension they left is
     * not counted.
     */
    private static ServerPlayer findAnyDungeonOccupant(MinecraftServer server, ServerPlayer requester, String dimensionId) {
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (requester != null && other.getUUID().equals(requester.getUUID())) {
                continue;
            }
            PlayerDungeonSelection selection = other.getData(RlwAttachments.DUNGEON_SELECTION.get());
            if (selection.isActive()
                    && selection.dimensionId().equals(dimensionId)
                    && other.level().dimension().location().toString().equals(dimensionId)) {
                return other;
            }
        }
        return null;
    }

    /**
     * Returns the lowest group index not held by another player in the dimension; a count of 0 or
     * less is treated as 1. For example, with 3 groups and groups 0 and 2 taken it returns 1, and
     * with all taken it returns -1.
     */
    private static int findAvailableGroupIndex(MinecraftServer server, ServerPlayer requester, String dimensionId, int roomGroupCount) {
        List<Integer> occupiedGroups = new ArrayList<>();
        for (ServerPlayer other : server.getPlayerList().getPlayers()) {
            if (requester != null && other.getUUID().equals(requester.getUUID())) {
                continue;
            }
            PlayerDungeonSelection selection = other.getData(RlwAttachments.DUNGEON_SELECTION.get());
            if (selection.isActive()
                    && selection.dimensionId().equals(dimensionId)
                    && other.level().dimension().location().toString().equals(dimensionId)) {
                occupiedGroups.add(selection.roomGroupIndex());
            }
        }

        for (int groupIndex = 0; groupIndex < Math.max(1, roomGroupCount); groupIndex++) {
            if (!occupiedGroups.contains(groupIndex)) {
                return groupIndex;
            }
        }
        return -1;
    }

    /**
     * Resets the group a finished run used: leftover entities are cleared before the blocks are
     * rebuilt. It quietly does nothing when any lookup fails.
     */
    private static void rebuildAssignedGroup(MinecraftServer server, PlayerDungeonSelection selection) {
        if (!selection.isActive()) {
            return;
        }
        ServerLevel level = resolveDungeonLevel(server, selection.dimensionId());
        if (level == null) {
            return;
        }
        ResourceLocation stageId = ResourceLocation.tryParse(selection.stageId());
        if (stageId == null) {
            return;
        }
        RoguelikeStageDefinition stage = RoguelikeStageReloadListener.INSTANCE.getStage(stageId).orElse(null);
        RoguelikeDimensionProfile profile = RoguelikeProfileReloadListener.INSTANCE.getProfile(level.dimension()).orElse(null);
        if (stage == null || profile == null) {
            return;
        }
        DungeonGenerator.clearGroupEntities(level, profile, selection.roomGroupIndex());
        DungeonGenerator.rebuildGroup(level, profile, stage, selection.roomGroupIndex());
    }

    /**
     * Deadlines use overworld time so every dimension shares one clock; the given level's own time
     * is used only if no overworld is loaded.
     */
    private static long currentGameTime(ServerLevel level) {
        ServerLevel overworld = level.getServer().getLevel(Level.OVERWORLD);
        return overworld != null ? overworld.getGameTime() : level.getGameTime();
    }

    /**
     * Minutes are not capped at 59; for example, 125 gives "02:05" and 6000 gives "100:00".
     */
    private static String formatDuration(long totalSeconds) {
        long minutes = totalSeconds / 60L;
        long seconds = totalSeconds % 60L;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Checks a box inset one block from the room walls and spanning the room origin's layer plus
     * five above; any living monster inside keeps the encounter open, whether or not it came from
     * the dungeon.
     */
    private static boolean isEncounterCleared(ServerLevel level, DungeonGenerator.RoomPlan room) {
        BlockPos min = room.origin().offset(1, 0, 1);
        BlockPos max = room.origin().offset(room.roomSize() - 2, 5, room.roomSize() - 2);
        return level.getEntitiesOfClass(Monster.class, new AABB(min.getCenter(), max.getCenter()), Entity::isAlive).isEmpty();
    }

    /**
     * Uses the same inset box on the boss room, and returns the first living entity tagged as a
     * boss for this owner, or null.
     */
    private static LivingEntity findOwnedBoss(ServerLevel level, DungeonGenerator.DungeonPlan plan, UUID ownerId) {
        BlockPos min = plan.bossRoomOrigin().offset(1, 0, 1);
        BlockPos max = plan.bossRoomOrigin().offset(plan.roomSize() - 2, 5, plan.roomSize() - 2);
        return level.getEntitiesOfClass(LivingEntity.class, new AABB(min.getCenter(), max.getCenter()), living ->
                living.isAlive()
                        && living.getPersistentData().getBoolean(BOSS_TAG)
                        && ownerId.toString().equals(living.getPersistentData().getString(BOSS_OWNER_TAG)))
                .stream()
                .findFirst()
                .orElse(null);
    }

    private static void spawnBossReinforcements(ServerLevel level, DungeonGenerator.DungeonPlan plan, RoguelikeStageDefinition stage, UUID ownerId) {
        BlockPos center = plan.bossCenter();
        // Spawns at least one reinforcement even if the stage asks for zero.
        int count = Math.max(1, stage.bossReinforcementCount());
        for (int index = 0; index < count; index++) {
            // Lays spawns on a grid three wide with 2-block spacing around the boss centre; for
            // example, index 0 goes to (-1,-1), index 2 to (1,-1) and index 4 to (0,0).
            int offsetX = (index % 3) - 1;
            int offsetZ = (index / 3) - 1;
            Entity entity = stage.randomEliteMonster(level.random, EntityType.HUSK).create(level);
            if (entity == null) {
                continue;
            }
            // The position is set before scaleMob runs so its nearest-player lookup measures from
            // the actual spawn point.
            entity.moveTo(center.getX() + 0.5D + offsetX * 2.0D, center.getY(), center.getZ() + 0.5D + offsetZ * 2.0D, level.random.nextFloat() * 360.0F, 0.0F);
            // Only monsters are finalized, tagged and scaled; any other created entity is still
            // added to the level as it is.
            if (entity instanceof Monster monster) {
                monster.finalizeSpawn(level, level.getCurrentDifficultyAt(center), MobSpawnType.REINFORCEMENT, null);
                markDungeonEntity(monster, ownerId);
                scaleMob(monster);
            }
            level.addFreshEntity(entity);
        }
    }

    /**
     * Multipliers at or below zero are skipped, so stage values of 1 or less never weaken a
     * monster. The modifier id comes from the key, and each key is used for only one attribute.
     */
    private static void applyScale(Monster monster, Holder<Attribute> attribute, double multiplier, String key) {
        if (multiplier <= 0.0D) {
            return;
        }

        AttributeInstance instance = monster.getAttribute(attribute);
        if (instance == null) {
            return;
        }

        instance.addPermanentModifier(new AttributeModifier(
                RoguelikeWorld.id(key),
                multiplier,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
    }

    /**
     * Turns a fractional reduction into a hidden, effectively endless Resistance effect, using the
     * game's 20 % per level.
     */
    private static void applyDamageReduction(Monster monster, double requestedReduction, double reductionCap) {
        // The reduction is clamped to between 0 and the cap, and a negative cap is treated as 0.
        double clampedReduction = Mth.clamp(requestedReduction, 0.0D, Math.max(0.0D, reductionCap));
        if (clampedReduction <= 0.0D) {
            return;
        }

        // For example, 0.3 gives ceil(1.5) - 1 = 1 (Resistance II, 40 %) and 0.05 gives 0; the
        // upper bound of 4 limits it to level V.
        int amplifier = Math.max(0, Math.min(4, Mth.ceil((float) (clampedReduction / 0.2D)) - 1));
        monster.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, Integer.MAX_VALUE, amplifier, false, false, false));
    }

    /**
     * Groups the player, profile and stage of one active run, so the callers can work from a
     * single validated lookup.
     */
    private record SelectionContext(ServerPlayer player, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage) {
    }

    /**
     * Per-stage data for the selection screen; occupantName is empty and remainingSeconds is 0
     * when the stage is not occupied.
     */
    public record StageSelectionView(String stageId, String titleKey, String descriptionKey, String dimensionId, int order,
                                     boolean unlocked, boolean completed, String occupantName, long remainingSeconds) {
    }
}
