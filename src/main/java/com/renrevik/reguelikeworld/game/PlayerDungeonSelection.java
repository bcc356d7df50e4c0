/*
 * Holds one player's in-progress dungeon run as an immutable value: the dimension and stage, the
 * room group index, the deadline tick, the timeout warning stage, the boss progress flags, the
 * game mode to restore, the current encounter room and wave, and the rooms already cleared. CODEC
 * saves and loads it, empty() is the "no run" value that isActive() reports as false, and create()
 * starts a fresh run. Every other mutator returns a new copy with a few fields changed, so callers
 * must keep the returned instance or the change is lost. The boss mutators also set bossStarted,
 * so later boss stages imply the earlier one.
 */
package com.renrevik.reguelikeworld.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

public record PlayerDungeonSelection(
        String dimensionId,
        String stageId,
        int roomGroupIndex,
        long runDeadlineTick,
        int timeoutWarningStage,
        boolean bossStarted,
        boolean bossPhaseTwoStarted,
        boolean bossDefeated,
        String previousGameMode,
        String activeEncounterRoom,
        int activeEncounterWave,
        List<String> clearedRooms
) {
    /**
     * roomGroupIndex is the only optional field and reads as 0 when absent; every other field is
     * required, so data missing any of them fails to decode.
     */
    public static final Codec<PlayerDungeonSelection> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("dimensionId").forGetter(PlayerDungeonSelection::dimensionId),
            Codec.STRING.fieldOf("stageId").forGetter(PlayerDungeonSelection::stageId),
            Codec.INT.optionalFieldOf("roomGroupIndex", 0).forGetter(PlayerDungeonSelection::roomGroupIndex),
            Codec.LONG.fieldOf("runDeadlineTick").forGetter(PlayerDungeonSelection::runDeadlineTick),
            Codec.INT.fieldOf("timeoutWarningStage").forGetter(PlayerDungeonSelection::timeoutWarningStage),
            Codec.BOOL.fieldOf("bossStarted").forGetter(PlayerDungeonSelection::bossStarted),
            Codec.BOOL.fieldOf("bossPhaseTwoStarted").forGetter(PlayerDungeonSelection::bossPhaseTwoStarted),
            Codec.BOOL.fieldOf("bossDefeated").forGetter(PlayerDungeonSelection::bossDefeated),
            Codec.STRING.fieldOf("previousGameMode").forGetter(PlayerDungeonSelection::previousGameMode),
            Codec.STRING.fieldOf("activeEncounterRoom").forGetter(PlayerDungeonSelection::activeEncounterRoom),
            Codec.INT.fieldOf("activeEncounterWave").forGetter(PlayerDungeonSelection::activeEncounterWave),
            Codec.STRING.listOf().fieldOf("clearedRooms").forGetter(PlayerDungeonSelection::clearedRooms)
    ).apply(instance, PlayerDungeonSelection::new));

    /**
     * Blank dimension and stage ids make isActive() false, so this value means the player has no
     * run.
     */
    public static PlayerDungeonSelection empty() {
        return new PlayerDungeonSelection("", "", 0, 0L, 0, false, false, false, "", "", 0, List.of());
    }

    /**
     * A run counts as active only when both ids are non-blank; an id of only whitespace also
     * counts as blank.
     */
    public boolean isActive() {
        return !this.dimensionId.isBlank() && !this.stageId.isBlank();
    }

    /**
     * Starts a run at warning stage 0, with all boss flags false, no active encounter and no
     * cleared rooms; only the passed values carry over.
     */
    public static PlayerDungeonSelection create(String dimensionId, String stageId, int roomGroupIndex, long deadlineTick, String previousGameMode) {
        return new PlayerDungeonSelection(dimensionId, stageId, roomGroupIndex, deadlineTick, 0, false, false, false, previousGameMode, "", 0, List.of());
    }

    /**
     * Sets only bossStarted and keeps the phase-two and defeated flags as they are.
     */
    public PlayerDungeonSelection withBossStarted() {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                true,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                this.activeEncounterRoom,
                this.activeEncounterWave,
                this.clearedRooms
        );
    }

    /**
     * Sets bossStarted as well, so phase two implies a started boss even if withBossStarted was
     * never called.
     */
    public PlayerDungeonSelection withBossPhaseTwoStarted() {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                true,
                true,
                this.bossDefeated,
                this.previousGameMode,
                this.activeEncounterRoom,
                this.activeEncounterWave,
                this.clearedRooms
        );
    }

    /**
     * Sets bossStarted and bossDefeated but keeps bossPhaseTwoStarted unchanged, so a boss beaten
     * before phase two still reads false there.
     */
    public PlayerDungeonSelection withBossDefeated() {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                true,
                this.bossPhaseTwoStarted,
                true,
                this.previousGameMode,
                this.activeEncounterRoom,
                this.activeEncounterWave,
                this.clearedRooms
        );
    }

    /**
     * Stores the given stage exactly as passed, with no range or ordering check against the
     * current value.
     */
    public PlayerDungeonSelection withTimeoutWarningStage(int timeoutWarningStage) {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                timeoutWarningStage,
                this.bossStarted,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                this.activeEncounterRoom,
                this.activeEncounterWave,
                this.clearedRooms
        );
    }

    /**
     * An encounter is active while the room key is non-blank; clearActiveEncounterRoom and
     * withClearedRoom end it by writing an empty key.
     */
    public boolean hasActiveEncounter() {
        return !this.activeEncounterRoom.isBlank();
    }

    /**
     * Exact string match with a linear scan of the cleared list.
     */
    public boolean isRoomCleared(String roomKey) {
        return this.clearedRooms.contains(roomKey);
    }

    /**
     * Sets room and wave together; passing a blank room key leaves hasActiveEncounter() false even
     * though a wave is stored.
     */
    public PlayerDungeonSelection withActiveEncounterRoom(String roomKey, int wave) {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                this.bossStarted,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                roomKey,
                wave,
                this.clearedRooms
        );
    }

    /**
     * Changes only the wave and keeps the current room key, including a blank one.
     */
    public PlayerDungeonSelection withActiveEncounterWave(int wave) {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                this.bossStarted,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                this.activeEncounterRoom,
                wave,
                this.clearedRooms
        );
    }

    /**
     * Resets the room key to empty and the wave to 0 but keeps the cleared rooms.
     */
    public PlayerDungeonSelection clearActiveEncounterRoom() {
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                this.bossStarted,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                "",
                0,
                this.clearedRooms
        );
    }

    /**
     * Marks a room cleared and ends the active encounter in one step; a repeated key is not added
     * twice but still ends the encounter. For example, starting from ["a"], passing "a" keeps
     * ["a"] with room "" and wave 0, while passing "b" gives ["a","b"].
     */
    public PlayerDungeonSelection withClearedRoom(String roomKey) {
        if (this.clearedRooms.contains(roomKey)) {
            return this.clearActiveEncounterRoom();
        }
        // Copies first because the stored list may be unmodifiable, and List.copyOf makes the
        // result unmodifiable again; List.copyOf throws NullPointerException for a null roomKey.
        List<String> nextClearedRooms = new ArrayList<>(this.clearedRooms);
        nextClearedRooms.add(roomKey);
        return new PlayerDungeonSelection(
                this.dimensionId,
                this.stageId,
                this.roomGroupIndex,
                this.runDeadlineTick,
                this.timeoutWarningStage,
                this.bossStarted,
                this.bossPhaseTwoStarted,
                this.bossDefeated,
                this.previousGameMode,
                "",
                0,
                List.copyOf(nextClearedRooms)
        );
    }
}
