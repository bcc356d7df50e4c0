// Stand-in for Minecraft's AttributeInstance: a stat's base value and its modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class AttributeInstance {
    private final double baseValue;
    private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(double baseValue) {
        this.baseValue = baseValue;
    }

    /** A second modifier with the same id is refused, as the game does. */
    public void addPermanentModifier(AttributeModifier modifier) {
        if (modifiers.putIfAbsent(modifier.id(), modifier) != null) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
    }

    /** Added values first, then fractions of that base, then each total multiplier in turn. */
    public double getValue() {
        double base = baseValue;
        for (AttributeModifier modifier : modifiers.values()) {
            base += modifier.operation() == AttributeModifier.Operation.ADD_VALUE ? modifier.amount() : 0.0D;
        }
        double value = base;
        for (AttributeModifier modifier : modifiers.values()) {
            value += modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE ? base * modifier.amount() : 0.0D;
        }
        for (AttributeModifier modifier : modifiers.values()) {
            value *= modifier.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL ? 1.0D + modifier.amount() : 1.0D;
        }
        return value;
    }
}
