// Stand-in for Minecraft's SimpleJsonResourceReloadListener: gets the JSON files of one data folder on each reload.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.profiling.ProfilerFiller;

public abstract class SimpleJsonResourceReloadListener {
    private final String directory;

    protected SimpleJsonResourceReloadListener(Gson gson, String directory) {
        this.directory = directory;
    }

    public String directory() {
        return directory;
    }

    /** Called by the host with the parsed files of this listener's folder, keyed "namespace:path" without ".json". */
    public void reload(Map<ResourceLocation, JsonElement> files) {
        apply(files, new ResourceManager() { }, new ProfilerFiller() { });
    }

    protected abstract void apply(Map<ResourceLocation, JsonElement> jsonMap, ResourceManager resourceManager, ProfilerFiller profiler);
}
