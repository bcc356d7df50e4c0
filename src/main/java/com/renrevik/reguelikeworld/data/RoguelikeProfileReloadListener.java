/*
 * Reads every JSON file in the roguelike_dimension_profiles data folder into
 * RoguelikeDimensionProfile objects on each resource reload. Lookups by dimension id are then
 * served from the single shared INSTANCE. apply builds a fresh map and publishes it to the
 * volatile field in one assignment. Readers therefore see either the whole old set or the whole
 * new set. A file that fails to decode is logged and left out, while the rest still load.
 */
package com.renrevik.reguelikeworld.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import com.renrevik.reguelikeworld.RoguelikeWorld;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.level.Level;

public final class RoguelikeProfileReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final RoguelikeProfileReloadListener INSTANCE = new RoguelikeProfileReloadListener();

    /**
     * Starts as an empty map, so before the first reload every getProfile returns empty and
     * hasProfile returns false.
     */
    private volatile Map<ResourceLocation, RoguelikeDimensionProfile> profiles = Map.of();

    private RoguelikeProfileReloadListener() {
        super(GSON, "roguelike_dimension_profiles");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, RoguelikeDimensionProfile> parsed = new HashMap<>();
        for (Map.Entry<ResourceLocation, JsonElement> entry : jsonMap.entrySet()) {
            // Entries are keyed by the id written inside the JSON, not by the file's location. If
            // two files declare the same id, the one visited later replaces the earlier, and
            // HashMap iteration order decides which that is. resultOrPartial logs the error and
            // still passes on any partial result the codec produced.
            RoguelikeDimensionProfile.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> RoguelikeWorld.LOGGER.error("Failed to parse dimension profile {}: {}", entry.getKey(), error))
                    .ifPresent(profile -> parsed.put(profile.id(), profile));
        }
        // The immutable copy is swapped in whole, replacing every profile from the previous
        // reload, including any whose file was removed.
        this.profiles = Map.copyOf(parsed);
        RoguelikeWorld.LOGGER.info("Loaded {} roguelike dimension profiles", parsed.size());
    }

    public Optional<RoguelikeDimensionProfile> getProfile(ResourceKey<Level> dimension) {
        return Optional.ofNullable(this.profiles.get(dimension.location()));
    }

    public Optional<RoguelikeDimensionProfile> getProfile(ResourceLocation dimensionId) {
        return Optional.ofNullable(this.profiles.get(dimensionId));
    }

    public boolean hasProfile(ResourceKey<Level> dimension) {
        return this.profiles.containsKey(dimension.location());
    }
}
