/*
 * Checks the numbers behind monster and drop scaling. Between cases it rewrites stage_1 in a
 * datapack inside the run directory and reloads it, then spawns a zombie by the player to read its
 * attributes or scales a drop directly. It also parses selection and stage JSON through their
 * codecs to see which fields may be left out. In STAGE, the first %s takes extra scalar entries
 * ending in a comma, and the second takes the loot multiplier.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.renrevik.reguelikeworld.data.RoguelikeStageDefinition;
import com.renrevik.reguelikeworld.game.PlayerDungeonSelection;
import com.renrevik.reguelikeworld.game.RlwGameplayLogic;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rules behind jobs 15, 16 and 19: stat multipliers, the resistance level and its cap, drop
 * rounding, and the codecs' optional fields.
 */
class ScalingRulesTest {
    private static final String STAGE = """
            {"id": "roguelikeworld:stage_1", "dimensionId": "roguelikeworld:dungeon", "order": 1,
             "titleKey": "stage.roguelikeworld.stage_1", "descriptionKey": "stage.roguelikeworld.stage_1.desc",
             "scalars": {%s "lootMultiplier": %s, "roomSizeBonus": 0, "rewardBlocks": 2,
               "combatMonsterMin": 2, "combatMonsterMax": 3, "eliteMonsterCount": 2, "treasureGuardCount": 2, "bossReinforcementCount": 2},
             "pools": {"combatMonsterPool": ["minecraft:zombie"], "eliteMonsterPool": ["minecraft:husk"],
               "bossMonsterPool": ["minecraft:wither_skeleton"], "rewardLootTables": []}}""";

    @TempDir
    Path runDir;

    @Test
    void monsterStatsFollowMultipliersAndCappedResistance() throws Exception {
        ConsoleHost host = startRun();
        // health, damage, reduction, cap -> max health, attack damage, damage taken of 10
        double[][] cases = {
                {1.5, 1.25, 0.3, 0.8, 30.0, 3.75, 6.0},
                {2.0, 1.5, 0.1, 0.8, 40.0, 4.5, 8.0},
                {0.5, 1.0, 0.95, 0.5, 20.0, 3.0, 4.0},
                {1.0, 0.8, 0.0, 0.8, 20.0, 3.0, 10.0},
        };
        // Rows are health, damage, reduction, cap, then expected max health, attack, and damage
        // from 10. Worked: 1.5 and 1.25 give 20*1.5 = 30 and 3*1.25 = 3.75. Multipliers below 1
        // leave the base stat: 0.5 keeps 20 and 0.8 keeps 3.0. Damage taken drops in 2-point
        // steps: 0.3 gives 6, 0.1 gives 8, and 0.95 held to the 0.5 cap gives 4.
        for (double[] c : cases) {
            setStage(host, String.format("\"mobHealthMultiplier\": %s, \"mobDamageMultiplier\": %s, \"mobDamageReduction\": %s, \"mobDamageReductionCap\": %s,",
                    c[0], c[1], c[2], c[3]), 1.0);
            Monster zombie = spawnZombie();
            assertEquals(c[4], zombie.getMaxHealth(), 1.0E-6, () -> Arrays.toString(c));
            // Current health must match the raised maximum, so a scaled zombie starts at full
            // health.
            assertEquals(c[4], zombie.getHealth(), 1.0E-6);
            assertEquals(c[5], zombie.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1.0E-6);
            assertEquals(c[6], zombie.hurt(10.0F), 1.0E-5, () -> Arrays.toString(c));
        }
    }

    @Test
    void dropCountsAreRoundedUpAndNeverLowered() throws Exception {
        ConsoleHost host = startRun();
        // The base stack is 3. A multiplier of 1.5 gives 4.5, rounded up to 5; 2.0 gives 6; 1.1
        // gives 3.3, rounded up to 4; 0.5 would give 1.5, but the count stays 3.
        double[][] cases = {{1.5, 5}, {2.0, 6}, {0.5, 3}, {1.1, 4}};
        for (double[] c : cases) {
            setStage(host, "\"mobHealthMultiplier\": 1.0, \"mobDamageMultiplier\": 1.0,", c[0]);
            Monster zombie = spawnZombie();
            // The drop is built by hand and handed to scaleDrops, so no kill or loot table takes
            // part.
            ItemEntity drop = new ItemEntity(zombie.level(), 7.5, 73, 7.5, new ItemStack(EntityType.ZOMBIE.drop(), 3));
            RlwGameplayLogic.scaleDrops(zombie, drop);
            assertEquals((int) c[1], drop.getItem().getCount(), "loot multiplier " + c[0]);
        }
    }

    @Test
    void codecsFillOptionalFieldsAndRejectMissingRequiredOnes() {
        // roomGroupIndex is absent and must come back as 0. Renaming the required stageId key must
        // make the parse fail.
        String selection = "{\"dimensionId\": \"roguelikeworld:dungeon\", \"stageId\": \"roguelikeworld:stage_1\", \"runDeadlineTick\": 12000,"
                + " \"timeoutWarningStage\": 0, \"bossStarted\": false, \"bossPhaseTwoStarted\": false, \"bossDefeated\": false,"
                + " \"previousGameMode\": \"survival\", \"activeEncounterRoom\": \"\", \"activeEncounterWave\": 0, \"clearedRooms\": [\"0_1\"]}";
        PlayerDungeonSelection parsed = PlayerDungeonSelection.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(selection)).result().orElseThrow();
        assertEquals(0, parsed.roomGroupIndex());
        assertEquals(12000L, parsed.runDeadlineTick());
        assertTrue(PlayerDungeonSelection.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(selection.replace("\"stageId\"", "\"other\"")))
                .result().isEmpty());

        // This stage text has no mobDamageReduction or cap, so they must default to 0.0 and 0.8.
        // Renaming the required lootMultiplier must fail the parse.
        String stage = String.format(STAGE, "\"mobHealthMultiplier\": 1.5, \"mobDamageMultiplier\": 1.25,", 2.0);
        RoguelikeStageDefinition definition = RoguelikeStageDefinition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(stage)).result().orElseThrow();
        assertEquals(0.0, definition.mobDamageReduction());
        assertEquals(0.8, definition.mobDamageReductionCap());
        assertTrue(RoguelikeStageDefinition.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseString(stage.replace("\"lootMultiplier\"", "\"other\"")))
                .result().isEmpty());
    }

    /**
     * Joins and starts a run, so the player's server level is the dungeon for the spawns that
     * follow.
     */
    private ConsoleHost startRun() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        host.run("join Player1", "/rlw", "click 3");
        return host;
    }

    /**
     * Writes stage_1.json into a datapack under the run directory and reloads. It checks that the
     * reload reports two stage definitions before the case goes on.
     */
    private void setStage(ConsoleHost host, String scalars, double loot) throws Exception {
        Path stages = Files.createDirectories(runDir.resolve("datapacks/rules/data/roguelikeworld/roguelike_stages"));
        Files.writeString(stages.resolve("stage_1.json"), String.format(STAGE, scalars, loot));
        String out = host.run("reload");
        assertTrue(out.contains("Loaded 2 roguelike stage definitions"), out);
    }

    /**
     * Places the zombie near the player in the dungeon level before adding it. The tests then read
     * its attributes as they are right after it is added.
     */
    private static Monster spawnZombie() {
        ServerLevel dungeon = ((ServerPlayer) Minecraft.getInstance().player).serverLevel();
        Monster zombie = EntityType.ZOMBIE.create(dungeon);
        zombie.moveTo(9.5, 73, 7.5, 0.0F, 0.0F);
        dungeon.addFreshEntity(zombie);
        return zombie;
    }
}
