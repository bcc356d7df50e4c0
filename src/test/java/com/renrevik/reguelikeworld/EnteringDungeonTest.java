/*
 * Covers reaching a dungeon: the key and portal, the selection screen and its periodic refresh,
 * entering a stage, the layout of the built room group read from a text map, and several players
 * taking separate groups until the stage is full. Console commands drive each test, and the
 * results are read from the returned text and the player object. select and position are shared
 * with the other test classes. select sends a selection packet on the next client tick, so the
 * server's checks can be reached without the screen.
 */
package com.renrevik.reguelikeworld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renrevik.reguelikeworld.data.RoguelikeProfileReloadListener;
import com.renrevik.reguelikeworld.game.DungeonGenerator;
import com.renrevik.reguelikeworld.network.SelectDungeonPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs 3, 5, 6, 7 and 20: reaching the selection screen, entering a stage, the room group built for
 * the run and several players sharing the dungeon.
 */
class EnteringDungeonTest {
    @TempDir
    Path runDir;

    @Test
    void dungeonKeyOnPortalOpensSelectionScreenAndIsUsedUp() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // Using the key on a block beside the portal keeps the key and opens nothing; using it on
        // the portal consumes the key and opens the selection screen.
        host.run("join Player1", "give roguelikeworld:dungeon_portal", "place 3 64 3", "give roguelikeworld:dungeon_key");

        String elsewhere = host.run("use 4 64 3", "screen");
        assertTrue(elsewhere.contains("hand holds 1 x roguelikeworld:dungeon_key"), elsewhere);
        assertTrue(elsewhere.contains("No screen is open"), elsewhere);

        String portal = host.run("use 3 64 3", "screen");
        assertTrue(portal.contains("hand holds nothing"), portal);
        assertTrue(portal.contains("Screen: Choose a Dungeon"), portal);
    }

    @Test
    void selectionScreenShowsStagesAndRefreshesEveryTwentyTicks() throws Exception {
        // A player data file written before startup gives Player1 stage 1 as completed, so stage 2
        // is shown unlocked.
        Files.createDirectories(runDir.resolve("playerdata"));
        Files.writeString(runDir.resolve("playerdata/Player1.json"),
                "{\"roguelikeworld:stage_progress\": {\"completedStageIds\": [\"roguelikeworld:stage_1\"]}}");
        ConsoleHost host = new ConsoleHost(runDir);

        // click 2 selects the second entry, so the details describe stage 2 and Enter is option 3.
        String screen = host.run("join Player1", "/rlw", "click 2", "screen");
        assertTrue(screen.contains("[1] 1. Stage 1: The Crypt (completed)\n"), screen);
        assertTrue(screen.contains("[2] 2. Stage 2: The Deep Halls\n"), screen);
        assertTrue(screen.contains("Stage: Stage 2: The Deep Halls\n  Dimension: Dungeon\n  Tougher monsters and bigger rooms."), screen);
        assertTrue(screen.contains("[3] Enter\n"), screen);

        // A third stage is added as a data pack by copying stage 2 with its id and order changed.
        Path stages = Files.createDirectories(runDir.resolve("datapacks/more/data/roguelikeworld/roguelike_stages"));
        String stage2 = new String(getClass().getResourceAsStream("/data/roguelikeworld/roguelike_stages/stage_2.json").readAllBytes());
        Files.writeString(stages.resolve("stage_3.json"), stage2.replace("stage_2", "stage_3").replace("\"order\": 2", "\"order\": 3"));
        // After the reload, 19 ticks pass without stage 3 appearing, and the 20th tick brings it
        // in, so the screen picks up changes on its twenty-tick refresh and not on the reload
        // itself.
        String early = host.run("reload", "tick 19", "screen");
        assertFalse(early.contains("stage_3"), early);
        String refreshed = host.run("tick 1", "screen");
        assertTrue(refreshed.contains("[3] 3. stage.roguelikeworld.stage_3 (locked) (inactive)"), refreshed);
    }

    @Test
    void confirmSendsPlayerToStartRoomOfFreshGroupInAdventureMode() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // Before any run, the start room's floor at 7 72 7 is air, so the group is built only when
        // the run begins.
        String before = host.run("join Player1", "tp 7 73 7 roguelikeworld:dungeon", "block 7 72 7");
        assertTrue(before.contains("Block at 7 72 7: minecraft:air"), before);

        // The default run lasts 600 seconds, and after one tick the action bar reads 09:59; the
        // player stands at the start room centre in adventure mode.
        String out = host.run("/rlw", "click 3", "block 7 72 7", "entities", "tick 1");
        assertTrue(out.contains("[Player1] Entering Stage 1: The Crypt."), out);
        assertTrue(out.contains("[Player1] The run has started. You have 600 seconds."), out);
        assertTrue(out.contains("Block at 7 72 7: minecraft:stone_bricks"), out);
        assertTrue(out.contains("[Player1 action bar] Time left: 09:59"), out);
        ServerPlayer player = (ServerPlayer) Minecraft.getInstance().player;
        assertEquals("roguelikeworld:dungeon", player.level().dimension().location().toString());
        assertEquals(GameType.ADVENTURE, player.gameMode.getGameModeForPlayer());
        assertEquals(new BlockPos(7, 73, 7), player.blockPosition());
    }

    @Test
    void builtGroupHasPassagesBarredExceptFromStartAndDecoratedRooms() throws Exception {
        // A radius of 45 around the player at 7,7 reaches out to 52, the furthest passage position
        // checked below.
        int radius = 45;
        String out = new ConsoleHost(runDir).run("join Player1", "/rlw", "click 3", "map " + radius);
        // rows[0] is the echoed map command and rows[1] onward are map lines from the top; the
        // split limit keeps any later output in the last element.
        String[] rows = out.substring(out.indexOf("> map")).split("\n", radius * 2 + 3);
        // The legend line pairing a symbol with gilded blackstone names the accent character used
        // in room corners.
        Matcher accentMatch = Pattern.compile("(\\S) minecraft:gilded_blackstone").matcher(out);
        assertTrue(accentMatch.find(), out);
        char accent = accentMatch.group(1).charAt(0);
        // Converts world x and z to a map character; for example, z = 0 reads rows[1 + 0 - 7 + 45]
        // = rows[39] and x = 0 reads column 38, with a blank for columns past the end of the row.
        Map map = (x, z) -> {
            String row = rows[1 + z - 7 + radius];
            int column = x - 7 + radius;
            return column < row.length() ? row.charAt(column) : ' ';
        };

        int treasures = 0;
        int passages = 0;
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                int x = col * 18;
                int z = row * 18;
                // Each room's corner must be wall and its centre floor or the player; its inner
                // corner is plain floor in the start room, a chest mark in one treasure room and
                // the accent elsewhere.
                assertEquals('#', map.at(x, z), out);
                assertTrue(".@".indexOf(map.at(x + 7, z + 7)) >= 0, out);
                char corner = map.at(x + 1, z + 1);
                if (row + col == 0) {
                    assertEquals('.', corner, out);
                } else if (corner == 'C') {
                    treasures++;
                } else {
                    assertEquals(accent, corner, out);
                }
                // The east passage at x+16 and the south passage at z+16 are checked only where a
                // neighbour exists; the start room's passages are open floor and all the others
                // are barred.
                for (char passage : new char[]{col < 2 ? map.at(x + 16, z + 7) : ' ', row < 2 ? map.at(x + 7, z + 16) : ' '}) {
                    if (passage != ' ') {
                        passages++;
                        assertEquals(row + col == 0 ? '.' : '=', passage, out);
                    }
                }
            }
        }
        assertEquals(1, treasures, out);
        // Blank map cells are skipped, so at least eight of the twelve passage positions must be
        // drawn.
        assertTrue(passages >= 8, out);
    }

    @Test
    void playersTakeFreeGroupsThenStageIsOccupiedAndSelectionRefused() throws Exception {
        ConsoleHost host = new ConsoleHost(runDir);
        // Player1 and Player2 each confirm a run in turn, so each takes its own group.
        host.run("join Player1", "/rlw", "click 3", "join Player2", "/rlw", "click 3");
        String entities = host.run("entities");
        var profile = RoguelikeProfileReloadListener.INSTANCE.getProfile(ResourceLocation.tryParse("roguelikeworld:dungeon")).orElseThrow();
        BlockPos first = DungeonGenerator.groupOrigin(profile, 0);
        BlockPos second = DungeonGenerator.groupOrigin(profile, 1);
        // Player2 stands at Player1's position shifted by the offset between group origins 0 and
        // 1.
        assertEquals(position(entities, "Player1").offset(second.getX() - first.getX(), 0, second.getZ() - first.getZ()),
                position(entities, "Player2"), entities);

        // Player3 sees stage 1 occupied by one of the two players, with a time of 600 or 10:00,
        // and Enter disabled.
        String screen = host.run("join Player3", "/rlw", "screen");
        screen = screen.substring(screen.indexOf("Screen:"));
        assertTrue(screen.contains("[1] 1. Stage 1: The Crypt (occupied"), screen);
        assertTrue(screen.matches("(?s).*Player[12].*") && screen.matches("(?s).*(600|10:00).*"), screen);
        assertTrue(screen.contains("[3] Enter (inactive)"), screen);

        // Selecting directly still reaches the server, which refuses and names the occupant.
        String refused = select(host, "roguelikeworld:stage_1");
        assertTrue(refused.matches("(?s).*\\[Player3] The dungeon is full\\. Occupied by Player[12]\\..*"), refused);
    }

    static String select(ConsoleHost host, String stageId) {
        // The flag makes the listener send only once, although it stays registered for every later
        // tick.
        AtomicBoolean sent = new AtomicBoolean();
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            if (!sent.getAndSet(true)) {
                PacketDistributor.sendToServer(new SelectDungeonPayload(stageId));
            }
        });
        return host.run("tick 1");
    }

    static BlockPos position(String entities, String name) {
        // Reads the three coordinates after the name and floors them into a block position.
        Matcher matcher = Pattern.compile(" " + name + " at (\\S+) (\\S+) (\\S+) ").matcher(entities);
        assertTrue(matcher.find(), entities);
        return BlockPos.containing(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)), Double.parseDouble(matcher.group(3)));
    }

    /**
     * Looks up the map character at a world x and z for the layout test.
     */
    private interface Map {
        char at(int x, int z);
    }
}
