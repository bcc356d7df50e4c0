/*
 * Resolves dimension ids to display data using the profiles held by the roguelike profile reload
 * listener. A dimension counts as roguelike only while a profile is loaded for its key, and byId
 * builds an entry from that profile's id and resolved title and description keys, or from keys
 * derived from the id when no profile exists.
 */
package com.renrevik.reguelikeworld.registry;

import com.renrevik.reguelikeworld.data.RoguelikeProfileReloadListener;

import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class RlwDimensions {
    private RlwDimensions() {
    }

    /**
     * The answer follows the listener's currently loaded profiles, so it can change after a data
     * reload.
     */
    public static boolean isRoguelikeDimension(ResourceKey<Level> key) {
        return RoguelikeProfileReloadListener.INSTANCE.hasProfile(key);
    }

    /**
     * Empty is returned only for a string that does not parse as a resource location; any parsable
     * id yields an entry, with or without a profile.
     */
    public static Optional<DimensionEntry> byId(String id) {
        ResourceLocation dimensionId = ResourceLocation.tryParse(id);
        if (dimensionId == null) {
            return Optional.empty();
        }

        return Optional.of(RoguelikeProfileReloadListener.INSTANCE.getProfile(dimensionId)
                .map(profile -> new DimensionEntry(
                        profile.id(),
                        ResourceKey.create(Registries.DIMENSION, profile.id()),
                        profile.resolvedTitleKey(),
                        profile.resolvedDescriptionKey()
                ))
                .orElseGet(() -> new DimensionEntry(
                        dimensionId,
                        ResourceKey.create(Registries.DIMENSION, dimensionId),
                        defaultTitleKey(dimensionId),
                        defaultDescriptionKey(dimensionId)
                )));
    }

    public record DimensionEntry(ResourceLocation id, ResourceKey<Level> key, String titleKey, String descriptionKey) {
    }

    /**
     * For example the id roguelikeworld:caves gives the title key dimension.roguelikeworld.caves
     * and the description key dimension.roguelikeworld.caves.desc.
     */
    private static String defaultTitleKey(ResourceLocation id) {
        return "dimension." + id.getNamespace() + "." + id.getPath();
    }

    private static String defaultDescriptionKey(ResourceLocation id) {
        return defaultTitleKey(id) + ".desc";
    }
}
