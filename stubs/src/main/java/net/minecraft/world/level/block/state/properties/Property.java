// Stand-in for Minecraft's Property: a named block state property with its default value.
package net.minecraft.world.level.block.state.properties;

public record Property<T>(String name, T defaultValue) {
    @Override
    public boolean equals(Object other) {
        return this == other;
    }

    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }
}
