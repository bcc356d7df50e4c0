/*
 * Checks the dungeon rules below the console level. Room layout and monster placement call the
 * generator directly on a level built for the test. The availability snapshot is pushed through
 * the payload codec and handler into the client cache. Stage locking and room-group reuse are
 * driven through console commands. A ConsoleHost is constructed first in each test before any
 * reload listener is queried. Selection and position reading reuse the helpers of
 * EnteringDungeonTest.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrevik.reguelikeworld.client.DungeonAvailabilityCache;
import com.renrevik.reguelikeworld.client.DungeonAvailabilityCache.StageInfo;
import com.renrevik.reguelikeworld.data.RoguelikeDimensionProfile;
import com.renrevik.reguelikeworld.data.RoguelikeProfileReloadListener;
import com.renrevik.reguelikeworld.data.RoguelikeStageDefinition;
import com.renrevik.reguelikeworld.data.RoguelikeStageReloadListener;
import com.renrevik.reguelikeworld.game.DungeonGenerator;
import com.renrevik.reguelikeworld.game.PlayerStageProgress;
import com.renrevik.reguelikeworld.game.RlwGameplayLogic.StageSelectionView;
import com.renrevik.reguelikeworld.network.DungeonAvailabilityPayload;
import com.renrevik.reguelikeworld.registry.RlwAttachments;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.network.handling.IPayloadContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules under entering a dungeon: room layout, the availability snapshot sent to the client,
 * stage unlocking and the choice of a free room group.
 */
class DungeonRulesTest {
    @TempDir
    Path runDir;

    @Test
    void layoutLinksEveryRoomWithTreasureOffAPathFromStartToBossAndOneEliteRoom() throws Exception {
        // Constructed only to start the host in this test's run folder before the listeners'
        // profile and stage are looked up.
        new ConsoleHost(runDir);
        ResourceLocation dungeon = ResourceLocation.tryParse("roguelikeworld:dungeon");
        RoguelikeDimensionProfile profile = RoguelikeProfileReloadListener.INSTANCE.getProfile(dungeon).orElseThrow();
        RoguelikeStageDefinition stage = RoguelikeStageReloadListener.INSTANCE.getStage(ResourceLocation.tryParse("roguelikeworld:stage_1")).orElseThrow();
        ServerLevel level = new ServerLevel(new MinecraftServer(System.out), ResourceKey.create(Registries.DIMENSION, dungeon));

        // Forty layouts are built, each at an origin 200 blocks further along x, so that each one
        // stands on its own ground.
        for (int attempt = 0; attempt < 40; attempt++) {
            BlockPos origin = new BlockPos(attempt * 200, 72, 0);
            DungeonGenerator.generate(level, origin, profile, stage);
            Map<String, DungeonGenerator.RoomPlan> rooms = new HashMap<>();
            // The room plans are keyed by "row,col", so the grid can be walked below; start must
            // sit at 0,0 and boss at 2,2.
            DungeonGenerator.plan(level, origin, profile, stage).roomPlans().forEach(room -> rooms.put(room.key(), room));
            List<String> types = rooms.values().stream().map(DungeonGenerator.RoomPlan::type).toList();
            assertEquals("START", rooms.get("0,0").type());
            assertEquals("BOSS", rooms.get("2,2").type());
            assertEquals(1, Collections.frequency(types, "ELITE"), types::toString);
            assertEquals(1, Collections.frequency(types, "TREASURE"), types::toString);

            // onPath marks rooms reachable from the start moving only down or right through
            // non-treasure rooms; reached marks rooms reachable in any direction. Each pass sweeps
            // in row order, and nine passes suffice because a route through a 3x3 grid visits at
            // most nine rooms.
            boolean[][] onPath = new boolean[3][3];
            boolean[][] reached = new boolean[3][3];
            onPath[0][0] = reached[0][0] = true;
            for (int pass = 0; pass < 9; pass++) {
                for (int row = 0; row < 3; row++) {
                    for (int col = 0; col < 3; col++) {
                        DungeonGenerator.RoomPlan room = rooms.get(row + "," + col);
                        // Edge rooms skip their missing neighbours because the bounds check
                        // short-circuits before the lookup.
                        boolean fromUp = row > 0 && linked(room, rooms.get((row - 1) + "," + col));
                        boolean fromLeft = col > 0 && linked(room, rooms.get(row + "," + (col - 1)));
                        boolean fromDown = row < 2 && linked(room, rooms.get((row + 1) + "," + col));
                        boolean fromRight = col < 2 && linked(room, rooms.get(row + "," + (col + 1)));
                        // Only moves from above or from the left feed onPath, so a true value at
                        // 2,2 means some monotone route from start to boss exists and the treasure
                        // room cannot lie on it.
                        onPath[row][col] |= !room.isTreasure() && (fromUp && onPath[row - 1][col] || fromLeft && onPath[row][col - 1]);
                        reached[row][col] |= fromUp && reached[row - 1][col] || fromLeft && reached[row][col - 1]
                                || fromDown && reached[row + 1][col] || fromRight && reached[row][col + 1];
                    }
                }
            }
            // Example: 0,0 → 0,1 → 1,1 → 2,1 → 2,2 with treasure at 1,0 passes this check, and
            // every cell of reached must also be true so that no room is cut off.
            assertTrue(onPath[2][2], rooms::toString);
            for (boolean[] row : reached) {
                assertTrue(row[0] && row[1] && row[2], rooms::toString);
            }
        }
    }

    @Test
    void monstersOfSmallRoomsStandInsideOnFreeFloor() throws Exception {
        new ConsoleHost(runDir);
        ResourceLocation dungeon = ResourceLocation.tryParse("roguelikeworld:dungeon");
        RoguelikeDimensionProfile profile = RoguelikeProfileReloadListener.INSTANCE.getProfile(dungeon).orElseThrow();
        ServerLevel level = new ServerLevel(new MinecraftServer(System.out), ResourceKey.create(Registries.DIMENSION, dungeon));
        // roomSizeBonus runs from -8 to 1 with eight combat monsters, three elites and five
        // guards, crowding the smaller rooms; each bonus gets an origin 200 blocks apart.
        for (int bonus = -8; bonus <= 1; bonus++) {
            // Only the size bonus varies in the inline JSON; result().orElseThrow() fails the test
            // on any parse error.
            RoguelikeStageDefinition stage = RoguelikeStageDefinition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                    {"id": "roguelikeworld:small", "dimensionId": "roguelikeworld:dungeon", "order": 1, "titleKey": "t", "descriptionKey": "d",
                     "scalars": {"mobHealthMultiplier": 1, "mobDamageMultiplier": 1, "lootMultiplier": 1, "roomSizeBonus": %d, "rewardBlocks": 1,
                       "combatMonsterMin": 8, "combatMonsterMax": 8, "eliteMonsterCount": 3, "treasureGuardCount": 5, "bossReinforcementCount": 1},
                     "pools": {"combatMonsterPool": [], "eliteMonsterPool": [], "bossMonsterPool": [], "rewardLootTables": []}}
                    """.formatted(bonus))).result().orElseThrow();
            BlockPos origin = new BlockPos((bonus + 8) * 200, 72, 0);
            DungeonGenerator.generate(level, origin, profile, stage);
            for (DungeonGenerator.RoomPlan room : DungeonGenerator.plan(level, origin, profile, stage).roomPlans()) {
                // Clearing every entity before each room leaves only that room's spawns to check.
                level.entities().forEach(level::removeEntity);
                DungeonGenerator.spawnRoomContent(level, room, profile, stage, UUID.randomUUID(), 0);
                for (Entity monster : level.entities()) {
                    BlockPos feet = monster.blockPosition();
                    String where = room.roomSize() + " " + room.type() + " " + feet;
                    // Every spawned entity's feet block must be inside the room's bounds and be
                    // air, so none stands in a wall or floor.
                    assertTrue(room.contains(feet), where);
                    assertEquals(Blocks.AIR, level.getBlockState(feet).getBlock(), where);
                }
            }
        }
    }

    @Test
    void availabilitySnapshotTravelsIntoClientCacheDroppingShortLines() {
        List<StageSelectionView> views = List.of(
                new StageSelectionView("roguelikeworld:stage_1", "stage.one", "stage.one.desc", "roguelikeworld:dungeon", 1, true, true, "", 0L),
                new StageSelectionView("roguelikeworld:stage_2", "stage.two", "stage.two.desc", "roguelikeworld:dungeon", 2, false, false, "Player1", 125L));
        // A third line with only three tab-separated fields is appended after encoding, and the
        // expected cache holds just the two full stages, so that line must be dropped.
        String encoded = DungeonAvailabilityPayload.fromSnapshot(views).encodedSnapshot() + "\nroguelikeworld:stage_3\tstage.three\tdesc";
        ByteBuf buffer = Unpooled.buffer();
        DungeonAvailabilityPayload.STREAM_CODEC.encode(buffer, new DungeonAvailabilityPayload(encoded));

        // The context runs enqueued work inline and reports no player, so the cache is filled
        // before the assertions run.
        DungeonAvailabilityPayload.handle(DungeonAvailabilityPayload.STREAM_CODEC.decode(buffer), new IPayloadContext() {
            public Player player() {
                return null;
            }

            public void enqueueWork(Runnable work) {
                work.run();
            }
        });

        assertEquals(List.of(
                new StageInfo("roguelikeworld:stage_1", "stage.one", "stage.one.desc", "roguelikeworld:dungeon", 1, true, true, "", 0L),
                new StageInfo("roguelikeworld:stage_2", "stage.two", "stage.two.desc", "roguelikeworld:dungeon", 2, false, false, "Player1", 125L)),
                DungeonAvailabilityCache.stages());
        // Stage 2 carries Player1 as its occupant, and the lookup by id reports it occupied.
        assertTrue(DungeonAvailabilityCache.stage("roguelikeworld:stage_2").occupied());
    }

    @Test
    void secondStageIsLockedUntilFirstIsCompleted() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        host.run("join Player1");

        // select sends the selection packet directly from a client tick, bypassing the screen, so
        // the server's lock check is what refuses it.
        String locked = EnteringDungeonTest.select(host, "roguelikeworld:stage_2");
        assertTrue(locked.contains("[Player1] This stage is still locked."), locked);

        // Writing progress that marks stage 1 completed onto the player's attachment unlocks stage
        // 2 for the next selection.
        Minecraft.getInstance().player.setData(RlwAttachments.STAGE_PROGRESS.get(), PlayerStageProgress.empty().withCompletedStage("roguelikeworld:stage_1"));
        String entered = EnteringDungeonTest.select(host, "roguelikeworld:stage_2");
        assertTrue(entered.contains("[Player1] Entering Stage 2: The Deep Halls."), entered);
    }

    @Test
    void newRunTakesLowestFreeRoomGroup() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // Player1 enters first and takes the lowest group, and its position in the entities
        // listing becomes the reference.
        String first = host.run("join Player1", "/rlw", "click 3", "entities");
        // Player2 takes the next group; then the console switches back to Player1, who is
        // teleported to the overworld, and the tick lets the server end that run and free its
        // group.
        host.run("join Player2", "/rlw", "click 3", "join Player1", "tp 0 64 0 minecraft:overworld", "tick 1");

        String later = host.run("join Player3", "/rlw", "click 3", "entities");
        // Player3 landing where Player1 first stood shows that the freed lowest group is reused
        // instead of one after Player2's.
        assertEquals(EnteringDungeonTest.position(first, "Player1"), EnteringDungeonTest.position(later, "Player3"), later);
    }

    /**
     * Two rooms count as linked when their gate-block collections have any block in common.
     */
    private static boolean linked(DungeonGenerator.RoomPlan first, DungeonGenerator.RoomPlan second) {
        return !Collections.disjoint(first.gateBlocks(), second.gateBlocks());
    }
}
