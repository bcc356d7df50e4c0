// Stand-in for Minecraft's ProfilerFiller: the profiler handed to reload listeners; this host keeps no profile.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
