/*
 * Plays whole dungeon runs through console commands: started begins a run, and each test then
 * moves the player with teleports and ticks and reads chat, blocks, entities and the open screen
 * from the returned text. Rooms sit on an 18-block grid, so the room at row r and column c has its
 * centre at 18c+7.5, 73, 18r+7.5. Room types are told apart by their corner blocks, and dungeon
 * monsters by the rlw_dungeon_entity mark in the entities listing. The static helpers are shared
 * with the other test classes.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 8 to 14: a run's timer, room encounters, the boss, extraction, the result screen and the
 * ways a run ends early.
 */
class DungeonRunTest {
    /**
     * Captures the entity number and type from each entities line that carries the dungeon mark;
     * monsters and killAll rely on both groups.
     */
    private static final Pattern DUNGEON_MONSTER = Pattern.compile("#(\\d+) (\\S+) at .*rlw_dungeon_entity=true");
    /**
     * Centre of the boss room at row 2, column 2: 18*2+7.5 on both axes.
     */
    private static final String BOSS = "43.5 73 43.5";

    @TempDir
    Path runDir;

    @Test
    void timerCountsDownWarnsAndPullsThePlayerOutAtZero() throws Exception {
        // A 60-second timeout written to the config before startup keeps the run short; 1200 ticks
        // at 20 per second use all of it.
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/roguelikeworld-common.toml"), "dungeonTimeoutSeconds = 60\n");
        ConsoleHost host = started(new ConsoleHost(runDir));

        String out = host.run("tick 1200", "entities", "screen");
        // The action bar counts down from 00:58 to 00:01, both warnings come before the pull-out
        // message, the player ends at 0.5 65.0 0.5, and a Time's Up screen opens.
        assertTrue(out.indexOf("Time left: 00:58") < out.indexOf("Time left: 00:01"), out);
        assertTrue(out.contains("[Player1] 59 seconds left!") && out.contains("[Player1] 10 seconds left!"), out);
        assertTrue(out.indexOf("[Player1] 10 seconds left!") < out.indexOf("[Player1] Time is up. You were pulled out of the dungeon."), out);
        assertTrue(out.contains(" Player1 at 0.5 65.0 0.5"), out);
        assertTrue(out.contains("Screen: Time's Up"), out);
    }

    @Test
    void roomsShutRunTheirWavesAndOpenForGoodWhenCleared() throws Exception {
        ConsoleHost host = started(new ConsoleHost(runDir));
        // If the start room's east passage at 14 74 7 is open, the neighbour at row 0, column 1 is
        // used; otherwise the south neighbour at row 1, column 0.
        boolean east = host.run("block 14 74 7").contains("minecraft:air");
        String gate = east ? "block 14 74 7" : "block 7 74 14";
        // find with -1,-1 skips no room; the treasure centre is read at standing height and must
        // start as air.
        int[] treasure = find(host, "TREASURE", -1, -1);
        String treasureCentre = "block " + (18 * treasure[1] + 7) + " 73 " + (18 * treasure[0] + 7);
        assertTrue(host.run(treasureCentre).contains("minecraft:air"));

        // Entering the neighbour starts its encounter and bars its gate; clearing it opens the
        // gate for good, and walking back in later starts nothing and spawns no monsters.
        assertTrue(enter(host, east ? 0 : 1, east ? 1 : 0).contains("Defeat the"));
        assertTrue(host.run(gate).contains("iron_bars"));
        assertTrue(killAll(host).contains("Room cleared. The gates open."));
        assertTrue(host.run(gate).contains("minecraft:air"));
        host.run("tp 7.5 73 7.5", "tick 1");
        assertFalse(enter(host, east ? 0 : 1, east ? 1 : 0).contains("Defeat the"));
        assertTrue(monsters(host).isEmpty());

        // The combat room is looked up excluding the neighbour already cleared; its first wave is
        // two zombies, and once both die and a tick passes, the second wave is three skeletons.
        int[] combat = find(host, "COMBAT", east ? 0 : 1, east ? 1 : 0);
        assertTrue(enter(host, combat[0], combat[1]).contains("Wave 1 of 2."));
        assertEquals(List.of("minecraft:zombie", "minecraft:zombie"), monsters(host).stream().map(m -> m[1]).toList());
        monsters(host).forEach(m -> host.run("hurt " + m[0] + " 1000"));
        assertTrue(host.run("tick 1").contains("Wave 2 of 2."));
        assertEquals(List.of("minecraft:skeleton", "minecraft:skeleton", "minecraft:skeleton"), monsters(host).stream().map(m -> m[1]).toList());
        assertTrue(killAll(host).contains("Room cleared."));

        // Clearing the treasure room's guards leaves a barrel with the simple_dungeon loot table
        // at its centre.
        enter(host, treasure[0], treasure[1]);
        killAll(host);
        assertTrue(host.run(treasureCentre).contains("minecraft:barrel, loot table minecraft:chests/simple_dungeon"));
    }

    @Test
    void bossShutsItsRoomCallsHelpOnceAndLeavesRewardsAndAnAltar() throws Exception {
        ConsoleHost host = started(new ConsoleHost(runDir));
        // If the boss room's north gate at 43 74 36 is barred, the room north of the boss (row 1,
        // column 2) is cleared; otherwise the room west of it (row 2, column 1).
        boolean north = host.run("block 43 74 36").contains("iron_bars");
        String gate = north ? "block 43 74 36" : "block 36 74 43";
        enter(host, north ? 1 : 2, north ? 2 : 1);
        killAll(host);
        assertTrue(host.run(gate).contains("minecraft:air"));

        // Stepping onto the boss room centre wakes the boss and bars the gate again.
        assertTrue(host.run("tp " + BOSS, "tick 1").contains("The boss awakens!"));
        assertTrue(host.run(gate).contains("iron_bars"));
        String boss = monsters(host).get(0)[0];
        assertEquals("minecraft:wither_skeleton", monsters(host).get(0)[1]);
        // 26 damage leads to a call for help on the next tick; the tick after repeats nothing,
        // leaving three marked monsters, the boss included.
        host.run("hurt " + boss + " 26");
        assertTrue(host.run("tick 1").contains("The boss calls for help!"));
        assertFalse(host.run("tick 1").contains("The boss calls for help!"));
        assertEquals(3, monsters(host).size());

        // Killing the boss opens the gate, places a lodestone altar at the centre and leaves
        // exactly two loot containers, counted over x and z from 37 to 49.
        assertTrue(host.run("hurt " + boss + " 1000").contains("The boss is defeated!"));
        assertTrue(host.run(gate).contains("minecraft:air"));
        assertTrue(host.run("block 43 73 43").contains("minecraft:lodestone"));
        int rewards = 0;
        for (int x = 37; x <= 49; x++) {
            for (int z = 37; z <= 49; z++) {
                rewards += host.run("block " + x + " 73 " + z).contains("loot table minecraft:chests/simple_dungeon") ? 1 : 0;
            }
        }
        assertEquals(2, rewards);
    }

    @Test
    void sneakingAtTheAltarWinsAndUnlocksTheNextStage() throws Exception {
        // Switching to creative first checks that the earlier game mode comes back after the run,
        // which puts the player in adventure mode.
        ConsoleHost host = new ConsoleHost(runDir);
        host.run("join Player1", "gamemode creative");
        defeatBoss(started(host));

        // Sneaking for one tick on the altar wins; the altar's removal is read through observe
        // because Player1 has left the dungeon.
        String out = host.run("sneak on", "tick 1", "entities", "gamemode ?");
        assertTrue(out.contains("[Player1] You escaped the dungeon."), out);
        assertTrue(out.contains(" Player1 at 0.5 65.0 0.5"), out);
        assertTrue(out.contains("Player1 is in creative mode"), out);
        assertFalse(observe(host, "block 43 73 43").contains("lodestone"));
        // Reopening the selection shows stage 1 as completed and stage 2 no longer locked.
        String screen = host.run("join Player1", "/rlw", "tick 2", "screen");
        assertTrue(screen.contains("[1] 1. Stage 1: The Crypt (completed)\n"), screen);
        assertTrue(screen.contains("[2] 2. Stage 2: The Deep Halls\n"), screen);
    }

    @Test
    void resultScreenSummarisesTheRun() throws Exception {
        ConsoleHost host = started(new ConsoleHost(runDir));
        // Clearing one room before the boss makes the summary report one room cleared.
        enter(host, 0, 1);
        killAll(host);
        defeatBoss(host);

        String out = host.run("sneak on", "tick 1", "screen");
        assertTrue(out.contains("Screen: Victory\n"), out);
        assertTrue(out.contains("  Stage: Stage 1: The Crypt\n  Dimension: Dungeon\n  Rooms cleared: 1\n  Boss defeated: Yes\n  Time: 00:0"), out);
        assertTrue(out.contains("  [1] Close\n"), out);
        // Clicking Close leaves no screen open, read from the last line of output.
        assertEquals("No screen is open", host.run("click 1", "screen").lines().reduce((a, b) -> b).orElseThrow());
    }

    @Test
    void dyingEndsTheRunButKeepsStageProgress() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        host.run("join Player1", "gamemode creative");
        defeatBoss(started(host));

        // hurt me 100 kills the player; the game mode is restored and the altar removed, yet the
        // completion recorded when the boss fell is still shown.
        assertTrue(host.run("hurt me 100").contains("died"));
        assertTrue(host.run("tick 1", "gamemode ?").contains("Player1 is in creative mode"));
        assertFalse(observe(host, "block 43 73 43").contains("lodestone"));
        String screen = host.run("join Player1", "/rlw", "tick 2", "screen");
        assertTrue(screen.contains("[1] 1. Stage 1: The Crypt (completed)\n"), screen);
    }

    @Test
    void leavingTheDimensionEndsTheRun() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        host.run("join Player1", "gamemode creative");
        // Enters the middle room (row 1, column 1) and then leaves by teleporting to the overworld
        // before anything is cleared.
        enter(started(host), 1, 1);

        assertTrue(host.run("tp 0 64 0 minecraft:overworld", "tick 1", "gamemode ?").contains("Player1 is in creative mode"));
        // Leaving removes every marked dungeon monster and records no completion, so stage 1 is
        // listed without the completed tag.
        assertTrue(observe(host, "entities").lines().noneMatch(line -> DUNGEON_MONSTER.matcher(line).find()));
        String screen = host.run("join Player1", "/rlw", "tick 2", "screen");
        assertTrue(screen.contains("[1] 1. Stage 1: The Crypt\n"), screen);
    }

    /**
     * Joins Player1, opens the selection with /rlw, waits two ticks, clicks option 3 (Enter) and
     * ticks once more so the run has begun; returns the host for chaining.
     */
    static ConsoleHost started(ConsoleHost host) {
        host.run("join Player1", "/rlw", "tick 2", "click 3", "tick 1");
        return host;
    }

    /**
     * Teleports to the centre of the room at the given row and column and ticks once so that its
     * encounter can start; returns that output.
     */
    static String enter(ConsoleHost host, int row, int col) {
        return host.run("tp " + (18 * col + 7.5) + " 73 " + (18 * row + 7.5), "tick 1");
    }

    /**
     * Wakes the boss, kills it with 1000 damage and teleports back to the centre, where the altar
     * stands, ready for a sneak.
     */
    static void defeatBoss(ConsoleHost host) {
        host.run("tp " + BOSS, "tick 1");
        host.run("hurt " + monsters(host).get(0)[0] + " 1000", "tp " + BOSS);
    }

    /**
     * Hits every marked monster, ticks, and repeats until a listing finds none, so later waves
     * spawned by the tick are cleared as well; returns all output gathered.
     */
    static String killAll(ConsoleHost host) {
        StringBuilder out = new StringBuilder();
        for (List<String[]> alive = monsters(host); !alive.isEmpty(); alive = monsters(host)) {
            alive.forEach(m -> out.append(host.run("hurt " + m[0] + " 1000")));
            out.append(host.run("tick 1"));
        }
        return out.toString();
    }

    /**
     * Each entry is {entity number, entity type}, parsed from a fresh entities listing.
     */
    static List<String[]> monsters(ConsoleHost host) {
        List<String[]> found = new ArrayList<>();
        Matcher matcher = DUNGEON_MONSTER.matcher(host.run("entities"));
        while (matcher.find()) {
            found.add(new String[] {matcher.group(1), matcher.group(2)});
        }
        return found;
    }

    /** The room type read from the marks the generator puts in a room's corner. */
    static String roomType(ConsoleHost host, int row, int col) {
        // Reads blocks (1,1) and (2,1) at height 73 and (1,1) at height 74, measured from the
        // room's corner.
        String corner = host.run("block " + (18 * col + 1) + " 73 " + (18 * row + 1), "block " + (18 * col + 2) + " 73 " + (18 * row + 1),
                "block " + (18 * col + 1) + " 74 " + (18 * row + 1));
        long accents = corner.lines().filter(line -> line.contains("gilded_blackstone")).count();
        // Example: two of the three lines showing gilded blackstone give ELITE and one gives
        // COMBAT; a barrel anywhere in the output wins over the count.
        return corner.contains("barrel") ? "TREASURE" : accents == 0 ? "START" : accents == 3 ? "BOSS" : accents == 2 ? "ELITE" : "COMBAT";
    }

    /**
     * Scans rows then columns and returns the first room of the type other than the skipped cell;
     * -1,-1 skips nothing, and no match fails with an AssertionError.
     */
    static int[] find(ConsoleHost host, String type, int skipRow, int skipCol) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                if ((row != skipRow || col != skipCol) && roomType(host, row, col).equals(type)) {
                    return new int[] {row, col};
                }
            }
        }
        throw new AssertionError("No " + type + " room");
    }

    /** Runs a line as a second player standing in the dungeon, then hands the console back. */
    static String observe(ConsoleHost host, String line) {
        // The observer joins and is placed in the dungeon at 20 80 20 so that dungeon blocks and
        // entities can be read after Player1 has left; the console then switches back to Player1,
        // and only the observer's output is returned.
        String out = host.run("join Observer", "tp 20 80 20 roguelikeworld:dungeon", line);
        host.run("join Player1");
        return out;
    }
}
