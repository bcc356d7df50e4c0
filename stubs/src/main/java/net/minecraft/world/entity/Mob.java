// Stand-in for Minecraft's Mob: a living entity the game spawns; this host gives it no AI.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean persistenceRequired;

    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    public void setPersistenceRequired() {
        persistenceRequired = true;
    }

    public Object finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, Object spawnData) {
        return spawnData;
    }
}
