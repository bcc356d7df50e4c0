// Stand-in for Minecraft's BlockState: a block with the values of its properties.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;

public record BlockState(Block getBlock, Map<Property<?>, Object> values) {
    public BlockState withDefaults(List<Property<?>> properties) {
        Map<Property<?>, Object> defaults = new HashMap<>();
        properties.forEach(property -> defaults.put(property, property.defaultValue()));
        return new BlockState(getBlock, Map.copyOf(defaults));
    }

    public boolean hasProperty(Property<?> property) {
        return values.containsKey(property);
    }

    /**
     * Any value is taken for a present property; Minecraft also throws when the value is not one
     * the property allows.
     */
    public <T> BlockState setValue(Property<T> property, T value) {
        if (!hasProperty(property)) {
            throw new IllegalArgumentException("Cannot set property " + property.name() + " as it does not exist");
        }
        Map<Property<?>, Object> next = new HashMap<>(values);
        next.put(property, value);
        return new BlockState(getBlock, Map.copyOf(next));
    }
}
