// Stand-in for Minecraft's Mob: a living entity the game spawns; this host gives it no AI.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    public Mob(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Nothing despawns in this host, so every mob is already persistent. */
    public void setPersistenceRequired() {
    }

    public Object finalizeSpawn(ServerLevel level, DifficultyInstance difficulty, MobSpawnType spawnType, Object spawnData) {
        return spawnData;
    }
}
