/*
 * Describes one roguelike dimension's layout: which blocks to build with, how many room groups to
 * place and how far apart, the size of each room grid, and where the boss and treasure rooms go.
 * CODEC decodes it from JSON, and RoguelikeProfileReloadListener stores it under its id. Block ids
 * stay as raw ResourceLocations and are looked up in the block registry only when one of the
 * *OrDefault methods is called. Each of those methods has its own built-in fallback block. When
 * the title or description key is left blank, a key built from the dimension id is used instead.
 */
package com.renrevik.reguelikeworld.data;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public record RoguelikeDimensionProfile(
        ResourceLocation id,
        String titleKey,
        String descriptionKey,
        ResourceLocation floorBlock,
        ResourceLocation wallBlock,
        ResourceLocation accentBlock,
        ResourceLocation rewardBlock,
        int roomGroupCount,
        int roomGroupSpacingChunks,
        int roomRows,
        int roomColumns,
        int baseRoomSize,
        int bossRow,
        int bossColumn,
        int treasureRooms
) {
    /**
     * Only four keys are optional: titleKey and descriptionKey default to an empty string, which
     * the resolved*Key methods replace with a key derived from id, and roomGroupCount and
     * roomGroupSpacingChunks default to 1 and 8. Every other key is required, so leaving one out
     * makes the whole profile fail to parse and be skipped by the reload listener.
     */
    public static final Codec<RoguelikeDimensionProfile> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            ResourceLocation.CODEC.fieldOf("id").forGetter(RoguelikeDimensionProfile::id),
            Codec.STRING.optionalFieldOf("titleKey", "").forGetter(RoguelikeDimensionProfile::titleKey),
            Codec.STRING.optionalFieldOf("descriptionKey", "").forGetter(RoguelikeDimensionProfile::descriptionKey),
            ResourceLocation.CODEC.fieldOf("floorBlock").forGetter(RoguelikeDimensionProfile::floorBlock),
            ResourceLocation.CODEC.fieldOf("wallBlock").forGetter(RoguelikeDimensionProfile::wallBlock),
            ResourceLocation.CODEC.fieldOf("accentBlock").forGetter(RoguelikeDimensionProfile::accentBlock),
            ResourceLocation.CODEC.fieldOf("rewardBlock").forGetter(RoguelikeDimensionProfile::rewardBlock),
            Codec.INT.optionalFieldOf("roomGroupCount", 1).forGetter(RoguelikeDimensionProfile::roomGroupCount),
            Codec.INT.optionalFieldOf("roomGroupSpacingChunks", 8).forGetter(RoguelikeDimensionProfile::roomGroupSpacingChunks),
            Codec.INT.fieldOf("roomRows").forGetter(RoguelikeDimensionProfile::roomRows),
            Codec.INT.fieldOf("roomColumns").forGetter(RoguelikeDimensionProfile::roomColumns),
            Codec.INT.fieldOf("baseRoomSize").forGetter(RoguelikeDimensionProfile::baseRoomSize),
            Codec.INT.fieldOf("bossRow").forGetter(RoguelikeDimensionProfile::bossRow),
            Codec.INT.fieldOf("bossColumn").forGetter(RoguelikeDimensionProfile::bossColumn),
            Codec.INT.fieldOf("treasureRooms").forGetter(RoguelikeDimensionProfile::treasureRooms)
    ).apply(instance, RoguelikeDimensionProfile::new));

    public String resolvedTitleKey() {
        // isBlank also treats a whitespace-only key as missing. For example, id
        // roguelikeworld:crypt with no titleKey gives "dimension.roguelikeworld.crypt".
        return this.titleKey.isBlank() ? defaultTitleKey(this.id) : this.titleKey;
    }

    public String resolvedDescriptionKey() {
        return this.descriptionKey.isBlank() ? defaultDescriptionKey(this.id) : this.descriptionKey;
    }

    public Block floorBlockOrDefault() {
        return resolveBlock(this.floorBlock, Blocks.STONE_BRICKS);
    }

    public Block wallBlockOrDefault() {
        return resolveBlock(this.wallBlock, Blocks.DEEPSLATE_BRICKS);
    }

    public Block accentBlockOrDefault() {
        return resolveBlock(this.accentBlock, Blocks.GILDED_BLACKSTONE);
    }

    public Block rewardBlockOrDefault() {
        return resolveBlock(this.rewardBlock, Blocks.BARREL);
    }

    /**
     * Resolved on every call rather than cached, so the result follows the registry's current
     * contents. getOptional gives an empty result when no block is registered under the id, and
     * the role's fallback is returned then.
     */
    private static Block resolveBlock(ResourceLocation id, Block fallback) {
        return BuiltInRegistries.BLOCK.getOptional(id).orElse(fallback);
    }

    private static String defaultTitleKey(ResourceLocation id) {
        return "dimension." + id.getNamespace() + "." + id.getPath();
    }

    private static String defaultDescriptionKey(ResourceLocation id) {
        // Always the derived title key plus ".desc", for example
        // "dimension.roguelikeworld.crypt.desc". It is used only when descriptionKey is blank.
        return defaultTitleKey(id) + ".desc";
    }
}
