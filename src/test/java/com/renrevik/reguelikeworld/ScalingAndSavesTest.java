/*
 * Drives the console host through whole runs to compare dungeon monsters with unscaled overworld
 * ones. It also checks loot counts with the config switch on and off, refused block breaking and
 * placing in every mode, and writing, validating and rereading the config file. Finally it checks
 * a run saved to the player file and loaded again by a new host. Monster ids come from the
 * console's entities listing and are then looked up in the client player's level, so attributes
 * can be read directly.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.reguelikeworld.game.PlayerDungeonSelection;
import com.renrevik.reguelikeworld.registry.RlwAttachments;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 15 to 19: monster and loot scaling in the dungeon, block protection there, the config file
 * and saved run state and stage progress.
 */
class ScalingAndSavesTest {
    /**
     * Group 1 is the entity id used for lookups and hurt commands; group 2 is the "current / max"
     * health text.
     */
    private static final Pattern MONSTER = Pattern.compile("#(\\d+) minecraft:\\w+ at .* health ([\\d.]+ / [\\d.]+)");
    /**
     * Group 1 is the item count on the first drop line of the output.
     */
    private static final Pattern DROP = Pattern.compile("dropped (\\d+) x minecraft:\\w+");

    @TempDir
    Path runDir;

    @Test
    void monstersJoiningTheDungeonNearARunAreScaled() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // click 3 starts the run. The player then moves into the first room and one tick passes
        // before the listing is taken.
        Matcher monster = MONSTER.matcher(host.run("join Player1", "/rlw", "click 3", "tp 25.5 73 7.5", "tick 1", "entities"));
        assertTrue(monster.find());
        // 30.0 full health and 1.25 times the type's attack damage are the expected dungeon
        // scaling for the listed monster.
        assertEquals("30.0 / 30.0", monster.group(2));
        Monster scaled = (Monster) Minecraft.getInstance().player.level().entities().stream()
                .filter(entity -> entity.getId() == Integer.parseInt(monster.group(1))).findFirst().orElseThrow();
        assertEquals(scaled.getType().attackDamage() * 1.25D, scaled.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1.0E-9D);
        // Hit for 10, the scaled monster takes only 6.0, so 30 - 6 = 24 remains.
        assertTrue(host.run("hurt " + monster.group(1) + " 10").contains("took 6.0 damage, health 24.0 / 30.0"));

        // Player2 joins in the overworld, and the zombie is added beside that player. There it
        // keeps the base 3.0 damage and takes the full 10, leaving 10 of 20.
        host.run("join Player2");
        ServerLevel overworld = ((ServerPlayer) Minecraft.getInstance().player).serverLevel();
        Monster zombie = EntityType.ZOMBIE.create(overworld);
        zombie.moveTo(2.5D, 64.0D, 0.5D, 0.0F, 0.0F);
        overworld.addFreshEntity(zombie);
        assertEquals(3.0D, zombie.getAttribute(Attributes.ATTACK_DAMAGE).getValue(), 1.0E-9D);
        assertTrue(host.run("hurt " + zombie.getId() + " 10").contains("took 10.0 damage, health 10.0 / 20.0"));
    }

    @Test
    void dropsInTheDungeonFollowTheLootMultiplierUnlessTurnedOff() throws Exception {
        // With the default config the first drop count is expected to be 2; with scaleLootDrops =
        // false it stays at 1.
        assertEquals("2", killFirstMonster(runDir.resolve("on")));

        Path off = runDir.resolve("off");
        Files.createDirectories(off.resolve("config"));
        Files.writeString(off.resolve("config/roguelikeworld-common.toml"), "scaleLootDrops = false\n");
        assertEquals("1", killFirstMonster(off));
    }

    @Test
    void blocksInTheDungeonCannotBeBrokenOrPlacedInAnyMode() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // The four portal blocks give the player something to try placing in every mode.
        host.run("join Player1", "/rlw", "click 3", "give roguelikeworld:dungeon_portal 4");
        for (String mode : new String[] {"adventure", "survival", "creative", "spectator"}) {
            // Each mode tries to break the floor block at 7 72 7 and place at 7 73 8. Both must be
            // refused, the stone bricks must remain and the target must stay air.
            String out = host.run("gamemode " + mode, "break 7 72 7", "place 7 73 8");
            assertTrue(out.contains("Breaking was refused\nBlock at 7 72 7: minecraft:stone_bricks"), out);
            assertTrue(out.contains("Placing was refused"), out);
            assertTrue(host.run("block 7 73 8").contains("Block at 7 73 8: minecraft:air"));
        }

        // In the overworld the same place-then-break in survival goes through unrefused. This
        // shows the refusal depends on being in the dungeon, not on the block or the player.
        String overworld = host.run("tp 0.5 64 0.5 minecraft:overworld", "gamemode survival", "place 3 64 3", "break 3 64 3");
        assertTrue(overworld.contains("Block at 3 64 3: roguelikeworld:dungeon_portal"), overworld);
        assertTrue(overworld.contains("Block at 3 64 3: minecraft:air"), overworld);
        assertFalse(overworld.contains("refused"), overworld);
    }

    @Test
    void configIsWrittenWithDefaultsAndReadOnTheNextStart() throws Exception {
        // Building a host in an empty directory is expected to write the config file with
        // commented defaults.
        new ConsoleHost(runDir);
        Path file = runDir.resolve("config/roguelikeworld-common.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("# Maximum duration of a single dungeon run"), written);
        assertTrue(written.contains("dungeonTimeoutSeconds = 600"), written);
        assertTrue(written.contains("scaleLootDrops = true"), written);
        assertTrue(written.contains("playerInfluenceRadius = 96"), written);

        // The timeout becomes 120, which is kept, and the influence radius becomes 5. The next
        // start rejects 5, reports it, and writes 96 back to the file.
        Files.writeString(file, written.replace("= 600", "= 120").replace("= 96", "= 5"));
        ConsoleHost host = new ConsoleHost(runDir);
        assertTrue(host.startup().contains("Config value playerInfluenceRadius = 5 is not valid, reset to 96"), host.startup());
        assertTrue(Files.readString(file).contains("playerInfluenceRadius = 96"));
        // The accepted 120 appears in the run start message.
        assertTrue(host.run("join Player1", "/rlw", "click 3").contains("You have 120 seconds."));
    }

    @Test
    void runStateAndStageProgressAreSavedAndLoadedOnJoin() throws Exception {
        // The save starts with only stage_1 completed. Starting a run and quitting must add the
        // run's stageId to that same file.
        Files.createDirectories(runDir.resolve("playerdata"));
        Files.writeString(runDir.resolve("playerdata/Player1.json"),
                "{\"roguelikeworld:stage_progress\": {\"completedStageIds\": [\"roguelikeworld:stage_1\"]}}");
        new ConsoleHost(runDir).run("join Player1", "/rlw", "click 3", "quit");
        String saved = Files.readString(runDir.resolve("playerdata/Player1.json"));
        assertTrue(saved.contains("\"stageId\": \"roguelikeworld:stage_1\""), saved);

        // A new host on the same directory reads the file when Player1 joins, so the selection
        // attachment holds stage_1 again.
        ConsoleHost restarted = new ConsoleHost(runDir);
        String out = restarted.run("join Player1");
        PlayerDungeonSelection selection = Minecraft.getInstance().player.getData(RlwAttachments.DUNGEON_SELECTION.get());
        assertEquals("roguelikeworld:stage_1", selection.stageId());
        // The output of the join and the screen must have no load error. It must show stage 1 as
        // completed and stage 2 as choice [2].
        out += restarted.run("/rlw", "tick 2", "screen");
        assertFalse(out.contains("Cannot load"), out);
        assertTrue(out.contains("Stage 1: The Crypt (completed)"), out);
        assertTrue(out.contains("[2] 2. Stage 2: The Deep Halls\n"), out);
    }

    /**
     * Starts a run in its own directory and hits the first listed monster for 100, far above its
     * 30 health. Returns the count on the first drop line.
     */
    private static String killFirstMonster(Path dir) throws Exception {
        ConsoleHost host = new ConsoleHost(dir);
        Matcher monster = MONSTER.matcher(host.run("join Player1", "/rlw", "click 3", "tp 25.5 73 7.5", "tick 1", "entities"));
        assertTrue(monster.find());
        Matcher drop = DROP.matcher(host.run("hurt " + monster.group(1) + " 100"));
        assertTrue(drop.find());
        return drop.group(1);
    }
}
