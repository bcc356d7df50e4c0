/*
 * Checks startup and the entry points: a broken stage file in a data pack is logged and skipped
 * while the bundled data still loads and the config file is written. The creative tab lists both
 * items. /rlw opens the selection screen for an operator but not for a player who joined with the
 * extra 0 argument.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 1, 2 and 4: the mod loads with its data, lists its creative tab and opens the selection
 * screen through /rlw for operators only.
 */
class ModLoadingTest {
    @TempDir
    Path runDir;

    @Test
    void malformedStageInDataPackIsLoggedAndSkipped() throws Exception {
        Path stages = Files.createDirectories(runDir.resolve("datapacks/broken/data/roguelikeworld/roguelike_stages"));
        // The stage has only an id and a dimension, so parsing fails; the log names it and still
        // reports two stages loaded.
        Files.writeString(stages.resolve("broken.json"), "{\"id\": \"roguelikeworld:broken\", \"dimensionId\": \"roguelikeworld:dungeon\"}");

        ConsoleHost host = new ConsoleHost(runDir);

        assertTrue(host.startup().contains("Loaded 1 roguelike dimension profiles"), host.startup());
        assertTrue(host.startup().contains("Failed to parse stage definition roguelikeworld:broken"), host.startup());
        assertTrue(host.startup().contains("Loaded 2 roguelike stage definitions"), host.startup());
        assertTrue(Files.exists(runDir.resolve("config/roguelikeworld-common.toml")));
    }

    @Test
    void creativeTabListsKeyAndPortal() throws Exception {
        String out = new ConsoleHost(runDir).run("tab");

        assertTrue(out.contains("roguelikeworld:dungeon_key \"Dungeon Key\""), out);
        assertTrue(out.contains("roguelikeworld:dungeon_portal \"Dungeon Portal\""), out);
    }

    @Test
    void rlwOpensSelectionScreenForOperatorsOnly() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);

        // On a fresh save, stage 1 is available while stage 2 is locked and inactive.
        String operator = host.run("join Player1", "/rlw", "tick 2", "screen");
        assertTrue(operator.contains("Screen: Choose a Dungeon"), operator);
        assertTrue(operator.contains("[1] 1. Stage 1: The Crypt\n"), operator);
        assertTrue(operator.contains("[2] 2. Stage 2: The Deep Halls (locked) (inactive)"), operator);

        // Player2 joins with the extra argument 0, and for them the command is unknown, so no
        // screen appears.
        String player = host.run("join Player2 0", "/rlw", "screen");
        assertTrue(player.contains("[Player2] Unknown or incomplete command: rlw"), player);
        assertFalse(player.contains("Screen:"), player);
    }
}
