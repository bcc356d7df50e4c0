// Stand-in for Minecraft's ResourceManager: the data packs handed to reload listeners; this host reads their files itself.
package net.minecraft.server.packs.resources;

public interface ResourceManager {
}
