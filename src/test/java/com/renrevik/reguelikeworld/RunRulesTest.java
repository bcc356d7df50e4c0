/*
 * Checks the rules under a run against a stage parsed from inline JSON and a console host driven
 * by command strings: wave counts, per-wave monster counts and pools, the timeout warnings, the
 * sneaking check for escaping, and the game mode during and after a run. Each console test builds
 * its host on its own temporary directory. A config file or player save written there before the
 * host is built shapes only that test. Assertions read the text that each run call returns.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrevik.reguelikeworld.data.RoguelikeStageDefinition;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules under a run: per-wave counts and pools, the timeout warning steps, the extraction
 * radius and the game mode brought back after a run.
 */
class RunRulesTest {
    @TempDir
    Path runDir;

    /**
     * Three combatWaves are given, and the third has no monsterPool. The stage-wide scalars set
     * combat counts of 2 to 2 and a pool of only zombie, which is the fallback for any wave
     * without its own values.
     */
    @Test
    void wavesSetCountsAndPoolsAndOtherIndexesUseTheStageWideValues() {
        RoguelikeStageDefinition stage = RoguelikeStageDefinition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString("""
                {"id": "roguelikeworld:waves", "dimensionId": "roguelikeworld:dungeon", "order": 1, "titleKey": "t", "descriptionKey": "d",
                 "scalars": {"mobHealthMultiplier": 1, "mobDamageMultiplier": 1, "lootMultiplier": 1, "roomSizeBonus": 0, "rewardBlocks": 1,
                   "combatMonsterMin": 2, "combatMonsterMax": 2, "eliteMonsterCount": 1, "treasureGuardCount": 1, "bossReinforcementCount": 1},
                 "combatWaves": [{"monsterMin": 4, "monsterMax": 4, "monsterPool": ["minecraft:husk"]},
                   {"monsterMin": 7, "monsterMax": 7, "monsterPool": ["minecraft:skeleton"]}, {"monsterMin": 5, "monsterMax": 5}],
                 "pools": {"combatMonsterPool": ["minecraft:zombie"], "eliteMonsterPool": [], "bossMonsterPool": [], "rewardLootTables": []}}
                """)).result().orElseThrow();
        RandomSource random = RandomSource.create(1L);

        // Only COMBAT takes its wave count from the three combatWaves entries; ELITE, TREASURE and
        // BOSS each expect a single wave.
        assertEquals(List.of(3, 1, 1, 1), List.of(stage.encounterWaveCount("COMBAT"), stage.encounterWaveCount("ELITE"),
                stage.encounterWaveCount("TREASURE"), stage.encounterWaveCount("BOSS")));
        // Indexes 0 to 2 give each wave's count, 4, 7 and 5. Index 3 is past the list and -1 is
        // below it, so both fall back to the stage-wide 2. Every min here equals its max, so the
        // seeded random cannot change the result.
        assertEquals(List.of(4, 7, 5, 2, 2), IntStream.of(0, 1, 2, 3, -1).mapToObj(wave -> stage.combatMonsterCount(random, wave)).toList());
        // Waves 0 and 1 name their own pools. Wave 2 has no pool, and indexes 3 and -1 are out of
        // range, so all three draw from combatMonsterPool's zombie. The wither skeleton fallback
        // never appears, because every case has a non-empty pool.
        assertEquals(List.of(EntityType.HUSK, EntityType.SKELETON, EntityType.ZOMBIE, EntityType.ZOMBIE, EntityType.ZOMBIE),
                IntStream.of(0, 1, 2, 3, -1).mapToObj(wave -> stage.randomCombatMonster(random, EntityType.WITHER_SKELETON, wave)).toList());
    }

    @Test
    void timeoutWarningsComeAtThreeHundredSixtyAndTenSeconds() throws Exception {
        // A 301-second limit lets the first warning, at 300 seconds left, come after the run has
        // started.
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/roguelikeworld-common.toml"), "dungeonTimeoutSeconds = 301\n");
        // click 3 starts the run. The 6000 ticks after it are 300 seconds at 20 ticks a second,
        // one second short of 301, so all three warnings are expected and "Time is up" is not.
        String out = new ConsoleHost(runDir).run("join Player1", "/rlw", "tick 2", "click 3", "tick 6000");

        assertEquals(List.of("[Player1] 300 seconds left!", "[Player1] 60 seconds left!", "[Player1] 10 seconds left!"),
                out.lines().filter(line -> line.endsWith("seconds left!")).toList());
        assertFalse(out.contains("Time is up"), out);
    }

    @Test
    void extractionNeedsSneakingWithinTwoAndAHalfBlocksOfTheAltar() throws Exception {
        // Starts a run and defeats the boss with DungeonRunTest's helpers before any attempt to
        // escape.
        ConsoleHost host = DungeonRunTest.started(new ConsoleHost(runDir));
        DungeonRunTest.defeatBoss(host);

        // At x 45.9 the player is in range but not sneaking; at 46.1 the player sneaks but is just
        // out of range. The last call keeps sneaking on and moves back in range, so only it
        // escapes.
        assertFalse(host.run("tp 45.9 73.5 43.5", "sneak off", "tick 1").contains("escaped"));
        assertFalse(host.run("tp 46.1 73.5 43.5", "sneak on", "tick 1").contains("escaped"));
        assertTrue(host.run("tp 45.9 73.5 43.5", "tick 1").contains("[Player1] You escaped the dungeon."));
    }

    @Test
    void gameModeIsAdventureInTheRunAndTheSavedOneAfterIt() throws Exception {
        // Player2's save names an unknown previous mode and Player3's an empty one. Both saves
        // hold an open dungeon run with deadline tick 99999.
        Path players = Files.createDirectories(runDir.resolve("playerdata"));
        Files.writeString(players.resolve("Player2.json"), savedRun("bogus"));
        Files.writeString(players.resolve("Player3.json"), savedRun(""));
        ConsoleHost host = new ConsoleHost(runDir);

        // Player1 is in spectator before the run starts; inside the run the mode is expected to be
        // adventure.
        host.run("join Player1", "gamemode spectator");
        assertTrue(DungeonRunTest.started(host).run("gamemode ?").contains("Player1 is in adventure mode"));
        // Going back to the overworld and ticking once is expected to restore the spectator mode
        // held before the run.
        assertTrue(host.run("tp 0 64 0 minecraft:overworld", "tick 1", "gamemode ?").contains("Player1 is in spectator mode"));
        // After one tick, an unknown saved mode is expected to become survival. An empty one
        // leaves the creative mode set just before.
        assertTrue(host.run("join Player2", "gamemode creative", "tick 1", "gamemode ?").contains("Player2 is in survival mode"));
        assertTrue(host.run("join Player3", "gamemode creative", "tick 1", "gamemode ?").contains("Player3 is in creative mode"));
    }

    /**
     * Builds a player save with an open run in group 1: no boss progress, no cleared rooms and no
     * active encounter. Only previousGameMode changes between callers.
     */
    private static String savedRun(String previousGameMode) {
        return """
                {"roguelikeworld:dungeon_selection": {"dimensionId": "roguelikeworld:dungeon", "stageId": "roguelikeworld:stage_1",
                  "roomGroupIndex": 1, "runDeadlineTick": 99999, "timeoutWarningStage": 0, "bossStarted": false, "bossPhaseTwoStarted": false,
                  "bossDefeated": false, "previousGameMode": "%s", "activeEncounterRoom": "", "activeEncounterWave": 0, "clearedRooms": []}}
                """.formatted(previousGameMode);
    }
}
