// Stand-in for Minecraft's MobEffectInstance: an effect on an entity, with its level (amplifier + 1).
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
}
