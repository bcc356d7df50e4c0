/*
 * Reads every JSON file in the roguelike_stages data folder into RoguelikeStageDefinition objects
 * on each resource reload. The results are served from the single INSTANCE in two forms: a map
 * keyed by stage id and a list sorted by order, then by id string. A file that fails to decode is
 * logged and skipped, and the rest still load.
 */
package com.renrevik.reguelikeworld.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.serialization.JsonOps;
import com.renrevik.reguelikeworld.RoguelikeWorld;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

public final class RoguelikeStageReloadListener extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    public static final RoguelikeStageReloadListener INSTANCE = new RoguelikeStageReloadListener();

    /**
     * Both fields start empty, so before the first reload getStage returns empty and
     * orderedStages() returns an empty list. Each reload replaces each field with a new immutable
     * collection rather than changing the old one.
     */
    private volatile Map<ResourceLocation, RoguelikeStageDefinition> stages = Map.of();
    private volatile List<RoguelikeStageDefinition> orderedStages = List.of();

    private RoguelikeStageReloadListener() {
        super(GSON, "roguelike_stages");
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> jsonMap, ResourceManager resourceManager, ProfilerFiller profiler) {
        Map<ResourceLocation, RoguelikeStageDefinition> parsed = new HashMap<>();

        for (Map.Entry<ResourceLocation, JsonElement> entry : jsonMap.entrySet()) {
            // Entries are keyed by the id inside the JSON, not the file path. If two files share
            // an id, the one visited later replaces the earlier one.
            RoguelikeStageDefinition.CODEC.parse(JsonOps.INSTANCE, entry.getValue())
                    .resultOrPartial(error -> RoguelikeWorld.LOGGER.error("Failed to parse stage definition {}: {}", entry.getKey(), error))
                    .ifPresent(stage -> parsed.put(stage.id(), stage));
        }

        this.stages = Map.copyOf(parsed);
        // Sorting by id string after order gives stages with equal order a fixed sequence across
        // reloads, whatever the HashMap iteration order. For example, with order 1 the ids "a:x"
        // and "a:b" come out as "a:b", then "a:x". Stream.toList returns an unmodifiable list.
        this.orderedStages = parsed.values().stream()
                .sorted(Comparator
                        .comparingInt(RoguelikeStageDefinition::order)
                        .thenComparing(stage -> stage.id().toString()))
                .toList();
        RoguelikeWorld.LOGGER.info("Loaded {} roguelike stage definitions", parsed.size());
    }

    public Optional<RoguelikeStageDefinition> getStage(ResourceLocation id) {
        return Optional.ofNullable(this.stages.get(id));
    }

    /**
     * Returns the shared unmodifiable snapshot from the latest reload, so callers cannot change
     * it.
     */
    public List<RoguelikeStageDefinition> orderedStages() {
        return this.orderedStages;
    }
}
