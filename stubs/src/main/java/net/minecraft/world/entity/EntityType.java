// Stand-in for Minecraft's EntityType: a kind of entity with its base stats and its plain drop.
package net.minecraft.world.entity;

import java.util.function.BiFunction;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Each type holds its own max health, attack damage and single drop item, unlike Minecraft, which
 * takes stats from attribute suppliers and drops from loot tables.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, 20.0D, 3.0D, "rotten_flesh");
    public static final EntityType<Monster> HUSK = register("husk", Monster::new, 20.0D, 3.0D, "rotten_flesh");
    public static final EntityType<Monster> SKELETON = register("skeleton", Monster::new, 20.0D, 2.0D, "bone");
    public static final EntityType<Monster> WITHER_SKELETON = register("wither_skeleton", Monster::new, 20.0D, 8.0D, "coal");
    public static final EntityType<Entity> PLAYER = register("player", null, 20.0D, 1.0D, null);
    public static final EntityType<Entity> ITEM = register("item", null, 0.0D, 0.0D, null);

    private final BiFunction<EntityType<T>, Level, T> factory;
    private final double maxHealth;
    private final double attackDamage;
    private final Item drop;

    private EntityType(BiFunction<EntityType<T>, Level, T> factory, double maxHealth, double attackDamage, Item drop) {
        this.factory = factory;
        this.maxHealth = maxHealth;
        this.attackDamage = attackDamage;
        this.drop = drop;
    }

    private static <T extends Entity> EntityType<T> register(String name, BiFunction<EntityType<T>, Level, T> factory, double maxHealth, double attackDamage, String drop) {
        Item item = drop == null ? null : BuiltInRegistries.ITEM.getOptional(ResourceLocation.withDefaultNamespace(drop))
                .orElseGet(() -> BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(drop), new Item(new Item.Properties())));
        return BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace(name), new EntityType<>(factory, maxHealth, attackDamage, item));
    }

    /** Null for types that are not spawned this way. */
    public T create(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    public double maxHealth() {
        return maxHealth;
    }

    public double attackDamage() {
        return attackDamage;
    }

    public Item drop() {
        return drop;
    }

    @Override
    public String toString() {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(this));
    }
}
