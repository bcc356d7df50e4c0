// Stand-in for Minecraft's MobEffects: the effects the mod gives.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public final class MobEffects {
    /** Each level takes a fifth off the damage taken. */
    public static final Holder<MobEffect> DAMAGE_RESISTANCE = new Holder<>(new MobEffect("resistance"));

    private MobEffects() {
    }
}
