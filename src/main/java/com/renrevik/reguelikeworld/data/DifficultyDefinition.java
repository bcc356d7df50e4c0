/*
 * Immutable set of difficulty tuning values (mob health, damage and loot multipliers, a room size
 * bonus and a reward block count) decoded from data through a Mojang serialization codec.
 */
package com.renrevik.reguelikeworld.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public record DifficultyDefinition(
        String id,
        double mobHealthMultiplier,
        double mobDamageMultiplier,
        double lootMultiplier,
        int roomSizeBonus,
        int rewardBlocks
) {
    /**
     * Every key is required and named like its component, so a file that leaves out any of the six
     * fails to decode instead of taking a default.
     */
    public static final Codec<DifficultyDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.STRING.fieldOf("id").forGetter(DifficultyDefinition::id),
            Codec.DOUBLE.fieldOf("mobHealthMultiplier").forGetter(DifficultyDefinition::mobHealthMultiplier),
            Codec.DOUBLE.fieldOf("mobDamageMultiplier").forGetter(DifficultyDefinition::mobDamageMultiplier),
            Codec.DOUBLE.fieldOf("lootMultiplier").forGetter(DifficultyDefinition::lootMultiplier),
            Codec.INT.fieldOf("roomSizeBonus").forGetter(DifficultyDefinition::roomSizeBonus),
            Codec.INT.fieldOf("rewardBlocks").forGetter(DifficultyDefinition::rewardBlocks)
    ).apply(instance, DifficultyDefinition::new));
}
