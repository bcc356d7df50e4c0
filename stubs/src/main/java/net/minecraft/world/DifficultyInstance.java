// Stand-in for Minecraft's DifficultyInstance: the local difficulty handed to new mobs.
package net.minecraft.world;

public class DifficultyInstance {
}
