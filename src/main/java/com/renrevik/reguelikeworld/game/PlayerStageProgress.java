/*
 * Holds the ids of the stages a player has completed, in the order they were completed, and CODEC
 * saves and loads the list.
 */
package com.renrevik.reguelikeworld.game;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

public record PlayerStageProgress(List<String> completedStageIds) {
    public static final Codec<PlayerStageProgress> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.listOf().fieldOf("completedStageIds").forGetter(PlayerStageProgress::completedStageIds)
    ).apply(instance, PlayerStageProgress::new));

    public static PlayerStageProgress empty() {
        return new PlayerStageProgress(List.of());
    }

    public boolean hasCompleted(String stageId) {
        return this.completedStageIds.contains(stageId);
    }

    /**
     * Returns this same instance when the id is already present, so an id is never listed twice;
     * otherwise returns a new unmodifiable list with the id appended.
     */
    public PlayerStageProgress withCompletedStage(String stageId) {
        if (this.hasCompleted(stageId)) {
            return this;
        }

        List<String> next = new ArrayList<>(this.completedStageIds);
        next.add(stageId);
        return new PlayerStageProgress(List.copyOf(next));
    }
}
