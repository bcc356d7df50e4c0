/*
 * One stage of a roguelike run, tied to a dimension and ranked by order. It is decoded from JSON
 * in which the numeric tuning sits under a nested "scalars" object and the id lists under "pools".
 * The helper methods choose monsters and monster counts for combat, elite and treasure encounters.
 * When a wave definition exists at the requested index, its values apply; a wave's own monster
 * pool is used only when it is non-empty. Otherwise the stage-wide pool or count is used. Entity
 * ids are resolved against the entity registry when picked, and a caller-supplied type is returned
 * if the pool is empty or the id is not registered.
 */
package com.renrevik.reguelikeworld.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;

public record RoguelikeStageDefinition(
        ResourceLocation id,
        ResourceLocation dimensionId,
        int order,
        String titleKey,
        String descriptionKey,
        double mobHealthMultiplier,
        double mobDamageMultiplier,
        double mobDamageReduction,
        double mobDamageReductionCap,
        double lootMultiplier,
        int roomSizeBonus,
        int rewardBlocks,
        int combatMonsterMin,
        int combatMonsterMax,
        int eliteMonsterCount,
        int treasureGuardCount,
        int bossReinforcementCount,
        List<CombatWaveDefinition> combatWaves,
        List<CombatWaveDefinition> eliteWaves,
        List<CombatWaveDefinition> treasureWaves,
        List<ResourceLocation> combatMonsterPool,
        List<ResourceLocation> eliteMonsterPool,
        List<ResourceLocation> bossMonsterPool,
        List<ResourceLocation> rewardLootTables
) {
    /**
     * The record is flat, but the JSON nests its fields. The getters rebuild StageScalars and
     * StagePools from the flat components, so encoding writes the same nested shape back, and the
     * apply lambda flattens the decoded objects into the record's components. The three wave lists
     * may be omitted and then decode as empty lists, which sends every wave lookup to the
     * stage-wide values.
     */
    public static final Codec<RoguelikeStageDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(RoguelikeStageDefinition::id),
            ResourceLocation.CODEC.fieldOf("dimensionId").forGetter(RoguelikeStageDefinition::dimensionId),
            Codec.INT.fieldOf("order").forGetter(RoguelikeStageDefinition::order),
            Codec.STRING.fieldOf("titleKey").forGetter(RoguelikeStageDefinition::titleKey),
            Codec.STRING.fieldOf("descriptionKey").forGetter(RoguelikeStageDefinition::descriptionKey),
            StageScalars.CODEC.fieldOf("scalars").forGetter(stage -> new StageScalars(
                    stage.mobHealthMultiplier(),
                    stage.mobDamageMultiplier(),
                    stage.mobDamageReduction(),
                    stage.mobDamageReductionCap(),
                    stage.lootMultiplier(),
                    stage.roomSizeBonus(),
                    stage.rewardBlocks(),
                    stage.combatMonsterMin(),
                    stage.combatMonsterMax(),
                    stage.eliteMonsterCount(),
                    stage.treasureGuardCount(),
                    stage.bossReinforcementCount()
            )),
            CombatWaveDefinition.CODEC.listOf().optionalFieldOf("combatWaves", List.of()).forGetter(RoguelikeStageDefinition::combatWaves),
            CombatWaveDefinition.CODEC.listOf().optionalFieldOf("eliteWaves", List.of()).forGetter(RoguelikeStageDefinition::eliteWaves),
            CombatWaveDefinition.CODEC.listOf().optionalFieldOf("treasureWaves", List.of()).forGetter(RoguelikeStageDefinition::treasureWaves),
            StagePools.CODEC.fieldOf("pools").forGetter(stage -> new StagePools(
                    stage.combatMonsterPool(),
                    stage.eliteMonsterPool(),
                    stage.bossMonsterPool(),
                    stage.rewardLootTables()
            ))
    ).apply(instance, (id, dimensionId, order, titleKey, descriptionKey, scalars, combatWaves, eliteWaves, treasureWaves, pools) -> new RoguelikeStageDefinition(
            id,
            dimensionId,
            order,
            titleKey,
            descriptionKey,
            scalars.mobHealthMultiplier(),
            scalars.mobDamageMultiplier(),
            scalars.mobDamageReduction(),
            scalars.mobDamageReductionCap(),
            scalars.lootMultiplier(),
            scalars.roomSizeBonus(),
            scalars.rewardBlocks(),
            scalars.combatMonsterMin(),
            scalars.combatMonsterMax(),
            scalars.eliteMonsterCount(),
            scalars.treasureGuardCount(),
            scalars.bossReinforcementCount(),
            combatWaves,
            eliteWaves,
            treasureWaves,
            pools.combatMonsterPool(),
            pools.eliteMonsterPool(),
            pools.bossMonsterPool(),
            pools.rewardLootTables()
    )));

    /**
     * Uniform pick from the stage-wide combatMonsterPool. An empty pool or an unregistered id
     * gives the fallback.
     */
    public EntityType<?> randomCombatMonster(RandomSource random, EntityType<?> fallback) {
        return randomEntity(this.combatMonsterPool, fallback, random);
    }

    /**
     * The wave's pool is used only when the wave exists and its monsterPool is non-empty. A
     * negative or out-of-range index, no waves at all, or a wave with an empty pool all fall back
     * to the stage-wide combat pool. A wave with an empty pool still supplies the count in
     * combatMonsterCount.
     */
    public EntityType<?> randomCombatMonster(RandomSource random, EntityType<?> fallback, int waveIndex) {
        CombatWaveDefinition wave = combatWave(waveIndex);
        if (wave != null && !wave.monsterPool().isEmpty()) {
            return randomEntity(wave.monsterPool(), fallback, random);
        }
        return randomCombatMonster(random, fallback);
    }

    /**
     * Returns a count in an inclusive range whose bounds are first clamped: min is raised to at
     * least 1 and max to at least min. For example, min 2 and max 4 give 2 + nextInt(3), so 2 to
     * 4. Min 0 and max 0 become 1 and 1, so the result is always 1. Min 5 and max 3 always give 5.
     * The wave's bounds replace the stage's whenever the wave exists.
     */
    public int combatMonsterCount(RandomSource random, int waveIndex) {
        CombatWaveDefinition wave = combatWave(waveIndex);
        if (wave == null) {
            int min = Math.max(1, this.combatMonsterMin);
            int max = Math.max(min, this.combatMonsterMax);
            return min + random.nextInt(max - min + 1);
        }

        int min = Math.max(1, wave.monsterMin());
        int max = Math.max(min, wave.monsterMax());
        return min + random.nextInt(max - min + 1);
    }

    /**
     * Never below 1. With no waves defined, one pass runs on stage-wide values, because index 0
     * finds no wave and falls back.
     */
    public int combatWaveCount() {
        return this.combatWaves.isEmpty() ? 1 : this.combatWaves.size();
    }

    public EntityType<?> randomEliteMonster(RandomSource random, EntityType<?> fallback) {
        return randomEntity(this.eliteMonsterPool, fallback, random);
    }

    /**
     * Same rule as the combat variant, but it falls back to the stage-wide elite pool.
     */
    public EntityType<?> randomEliteMonster(RandomSource random, EntityType<?> fallback, int waveIndex) {
        CombatWaveDefinition wave = eliteWave(waveIndex);
        if (wave != null && !wave.monsterPool().isEmpty()) {
            return randomEntity(wave.monsterPool(), fallback, random);
        }
        return randomEliteMonster(random, fallback);
    }

    /**
     * Without a wave at this index, the count is the fixed eliteMonsterCount raised to at least 1,
     * with no randomness. With a wave, it uses the same clamped inclusive random range as combat
     * waves.
     */
    public int eliteMonsterCount(RandomSource random, int waveIndex) {
        CombatWaveDefinition wave = eliteWave(waveIndex);
        if (wave == null) {
            return Math.max(1, this.eliteMonsterCount);
        }

        int min = Math.max(1, wave.monsterMin());
        int max = Math.max(min, wave.monsterMax());
        return min + random.nextInt(max - min + 1);
    }

    public int eliteWaveCount() {
        return this.eliteWaves.isEmpty() ? 1 : this.eliteWaves.size();
    }

    /**
     * Bosses have no wave variant, so the pick always comes from the stage-wide boss pool or the
     * fallback.
     */
    public EntityType<?> randomBossMonster(RandomSource random, EntityType<?> fallback) {
        return randomEntity(this.bossMonsterPool, fallback, random);
    }

    /**
     * Uniform pick from the list, or the fallback when the list is empty. Unlike the entity picks,
     * the chosen id is not checked against any registry here.
     */
    public ResourceLocation randomRewardLootTable(RandomSource random, ResourceLocation fallback) {
        if (this.rewardLootTables.isEmpty()) {
            return fallback;
        }

        return this.rewardLootTables.get(random.nextInt(this.rewardLootTables.size()));
    }

    /**
     * A missing treasure wave, or one with an empty pool, falls back to the stage-wide combat
     * pool, because the stage has no separate treasure pool.
     */
    public EntityType<?> randomTreasureMonster(RandomSource random, EntityType<?> fallback, int waveIndex) {
        CombatWaveDefinition wave = treasureWave(waveIndex);
        if (wave != null && !wave.monsterPool().isEmpty()) {
            return randomEntity(wave.monsterPool(), fallback, random);
        }
        return randomCombatMonster(random, fallback);
    }

    /**
     * Same shape as eliteMonsterCount. Without a wave it returns treasureGuardCount raised to at
     * least 1, and with a wave it returns a clamped inclusive random count.
     */
    public int treasureGuardCount(RandomSource random, int waveIndex) {
        CombatWaveDefinition wave = treasureWave(waveIndex);
        if (wave == null) {
            return Math.max(1, this.treasureGuardCount);
        }

        int min = Math.max(1, wave.monsterMin());
        int max = Math.max(min, wave.monsterMax());
        return min + random.nextInt(max - min + 1);
    }

    public int treasureWaveCount() {
        return this.treasureWaves.isEmpty() ? 1 : this.treasureWaves.size();
    }

    /**
     * roomType must match exactly, case included. Any other string gives a single wave. A null
     * roomType throws NullPointerException, as any switch on a null String does.
     */
    public int encounterWaveCount(String roomType) {
        return switch (roomType) {
            case "COMBAT" -> combatWaveCount();
            case "ELITE" -> eliteWaveCount();
            case "TREASURE" -> treasureWaveCount();
            default -> 1;
        };
    }

    /**
     * Finds the stage whose order is exactly one less than this one's, taking the first match in
     * the given list's order when several share it. The result is empty for the lowest stage or
     * when there is a gap. dimensionId is not compared, so stages from every dimension are
     * candidates. Given RoguelikeStageReloadListener.orderedStages(), ties go to the smallest id
     * string.
     */
    public Optional<ResourceLocation> previousStageId(List<RoguelikeStageDefinition> allStages) {
        return allStages.stream()
                .filter(stage -> stage.order() == this.order - 1)
                .map(RoguelikeStageDefinition::id)
                .findFirst();
    }

    /**
     * Uniform index into the pool. An empty pool or an id missing from the entity registry returns
     * the fallback.
     */
    private static EntityType<?> randomEntity(List<ResourceLocation> pool, EntityType<?> fallback, RandomSource random) {
        if (pool.isEmpty()) {
            return fallback;
        }

        ResourceLocation id = pool.get(random.nextInt(pool.size()));
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(fallback);
    }

    /**
     * Returns null, not an Optional, for a negative index, an index past the end, or an empty
     * list. Callers test for null before reading the wave.
     */
    private CombatWaveDefinition combatWave(int waveIndex) {
        if (this.combatWaves.isEmpty() || waveIndex < 0 || waveIndex >= this.combatWaves.size()) {
            return null;
        }
        return this.combatWaves.get(waveIndex);
    }

    private CombatWaveDefinition eliteWave(int waveIndex) {
        if (this.eliteWaves.isEmpty() || waveIndex < 0 || waveIndex >= this.eliteWaves.size()) {
            return null;
        }
        return this.eliteWaves.get(waveIndex);
    }

    private CombatWaveDefinition treasureWave(int waveIndex) {
        if (this.treasureWaves.isEmpty() || waveIndex < 0 || waveIndex >= this.treasureWaves.size()) {
            return null;
        }
        return this.treasureWaves.get(waveIndex);
    }

    /**
     * One wave of an encounter. monsterMin and monsterMax are required. monsterPool may be
     * omitted, and it then decodes as an empty list, which makes monster picks use the stage-wide
     * pool while counts still come from this wave.
     */
    public record CombatWaveDefinition(
            int monsterMin,
            int monsterMax,
            List<ResourceLocation> monsterPool
    ) {
        private static final Codec<CombatWaveDefinition> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.INT.fieldOf("monsterMin").forGetter(CombatWaveDefinition::monsterMin),
                Codec.INT.fieldOf("monsterMax").forGetter(CombatWaveDefinition::monsterMax),
                ResourceLocation.CODEC.listOf().optionalFieldOf("monsterPool", List.of()).forGetter(CombatWaveDefinition::monsterPool)
        ).apply(instance, CombatWaveDefinition::new));
    }

    /**
     * Exists only as the decoding shape of the "scalars" object. mobDamageReduction defaults to
     * 0.0 and mobDamageReductionCap to 0.8 when omitted, and every other key is required.
     */
    private record StageScalars(
            double mobHealthMultiplier,
            double mobDamageMultiplier,
            double mobDamageReduction,
            double mobDamageReductionCap,
            double lootMultiplier,
            int roomSizeBonus,
            int rewardBlocks,
            int combatMonsterMin,
            int combatMonsterMax,
            int eliteMonsterCount,
            int treasureGuardCount,
            int bossReinforcementCount
    ) {
        private static final Codec<StageScalars> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                Codec.DOUBLE.fieldOf("mobHealthMultiplier").forGetter(StageScalars::mobHealthMultiplier),
                Codec.DOUBLE.fieldOf("mobDamageMultiplier").forGetter(StageScalars::mobDamageMultiplier),
                Codec.DOUBLE.optionalFieldOf("mobDamageReduction", 0.0D).forGetter(StageScalars::mobDamageReduction),
                Codec.DOUBLE.optionalFieldOf("mobDamageReductionCap", 0.8D).forGetter(StageScalars::mobDamageReductionCap),
                Codec.DOUBLE.fieldOf("lootMultiplier").forGetter(StageScalars::lootMultiplier),
                Codec.INT.fieldOf("roomSizeBonus").forGetter(StageScalars::roomSizeBonus),
                Codec.INT.fieldOf("rewardBlocks").forGetter(StageScalars::rewardBlocks),
                Codec.INT.fieldOf("combatMonsterMin").forGetter(StageScalars::combatMonsterMin),
                Codec.INT.fieldOf("combatMonsterMax").forGetter(StageScalars::combatMonsterMax),
                Codec.INT.fieldOf("eliteMonsterCount").forGetter(StageScalars::eliteMonsterCount),
                Codec.INT.fieldOf("treasureGuardCount").forGetter(StageScalars::treasureGuardCount),
                Codec.INT.fieldOf("bossReinforcementCount").forGetter(StageScalars::bossReinforcementCount)
        ).apply(instance, StageScalars::new));
    }

    /**
     * Shape of the "pools" object. All four keys are required, but each list may be empty, and an
     * empty list makes the matching random pick return its fallback.
     */
    private record StagePools(
            List<ResourceLocation> combatMonsterPool,
            List<ResourceLocation> eliteMonsterPool,
            List<ResourceLocation> bossMonsterPool,
            List<ResourceLocation> rewardLootTables
    ) {
        private static final Codec<StagePools> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                ResourceLocation.CODEC.listOf().fieldOf("combatMonsterPool").forGetter(StagePools::combatMonsterPool),
                ResourceLocation.CODEC.listOf().fieldOf("eliteMonsterPool").forGetter(StagePools::eliteMonsterPool),
                ResourceLocation.CODEC.listOf().fieldOf("bossMonsterPool").forGetter(StagePools::bossMonsterPool),
                ResourceLocation.CODEC.listOf().fieldOf("rewardLootTables").forGetter(StagePools::rewardLootTables)
        ).apply(instance, StagePools::new));
    }
}
