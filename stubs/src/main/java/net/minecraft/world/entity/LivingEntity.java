// Stand-in for Minecraft's LivingEntity: an entity with health, attributes and effects that can be hurt and die.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

/**
 * Only max health and attack damage exist as attributes, and hurt takes a bare amount with
 * resistance as its one reduction, where Minecraft's takes a damage source and also applies armor.
 */
public class LivingEntity extends Entity {
    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float health;

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        attributes = Map.of(Attributes.MAX_HEALTH, new AttributeInstance(type.maxHealth()), Attributes.ATTACK_DAMAGE, new AttributeInstance(type.attackDamage()));
        health = getMaxHealth();
    }

    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.get(attribute);
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = Math.max(0.0F, Math.min(getMaxHealth(), health));
    }

    public float getMaxHealth() {
        return (float) getAttribute(Attributes.MAX_HEALTH).getValue();
    }

    /**
     * Appends on every call, so a second resistance effect cuts damage again, where Minecraft
     * merges it into the existing effect.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.add(effect);
        return true;
    }

    /** Resistance takes a fifth off per level (amount * (25 - 5 * level) / 25); at 0 health the entity dies. Returns the damage taken. */
    public float hurt(float amount) {
        float damage = amount;
        for (MobEffectInstance effect : effects) {
            if (effect.effect() == MobEffects.DAMAGE_RESISTANCE) {
                damage = damage * Math.max(0, 25 - 5 * (effect.amplifier() + 1)) / 25.0F;
            }
        }
        setHealth(health - damage);
        if (health <= 0.0F) {
            die();
        }
        return damage;
    }

    /** Posts the death; unless a listener cancels it, what follows the death happens. */
    private void die() {
        if (!NeoForge.EVENT_BUS.post(new LivingDeathEvent(this)).isCanceled()) {
            afterDeath();
        }
    }

    /** The entity is gone and drops its type's plain drop through the drops event. */
    protected void afterDeath() {
        discard();
        List<ItemEntity> drops = new ArrayList<>();
        if (getType().drop() != null) {
            drops.add(new ItemEntity(level, position().x, position().y, position().z, new ItemStack(getType().drop(), 1)));
        }
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).isCanceled()) {
            for (ItemEntity drop : drops) {
                ((ServerLevel) level).addFreshEntity(drop);
                ((ServerLevel) level).getServer().print("dropped " + drop.getItem().getCount() + " x " + BuiltInRegistries.ITEM.getKey(drop.getItem().getItem()));
            }
        }
    }
}
