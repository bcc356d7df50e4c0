// Stand-in for Minecraft's Entity: a thing in a level, with its position, persistent data and attachments.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.attachment.AttachmentType;

public class Entity {
    private static int nextId;
    private final int id = ++nextId;
    private final EntityType<?> type;
    protected Level level;
    protected UUID uuid = UUID.randomUUID();
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private boolean removed;
    private final CompoundTag persistentData = new CompoundTag();
    private final Map<AttachmentType<?>, Object> attachments = new LinkedHashMap<>();

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public int getId() {
        return id;
    }

    public EntityType<?> getType() {
        return type;
    }

    public Level level() {
        return level;
    }

    public Vec3 position() {
        return position;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(position.x, position.y, position.z);
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        // Yaw and pitch are dropped here, whereas the game keeps them as the entity's rotation.
        position = new Vec3(x, y, z);
    }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public boolean isAlive() {
        return !removed;
    }

    public UUID getUUID() {
        return uuid;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public double distanceToSqr(double x, double y, double z) {
        return position.distanceToSqr(x, y, z);
    }

    public double distanceToSqr(Vec3 other) {
        return position.distanceToSqr(other.x, other.y, other.z);
    }

    /** Standing 0.6 wide and 1.8 tall, the entity is in the box when the two overlap. */
    public boolean isIn(AABB box) {
        // Every entity gets a player's box here, whereas the game uses each entity type's own
        // size.
        return position.x + 0.3D >= box.minX() && position.x - 0.3D <= box.maxX() && position.y + 1.8D >= box.minY() && position.y <= box.maxY()
                && position.z + 0.3D >= box.minZ() && position.z - 0.3D <= box.maxZ();
    }

    /** Creates and keeps the type's default value when none is attached yet. */
    @SuppressWarnings("unchecked")
    public <T> T getData(AttachmentType<T> type) {
        return (T) attachments.computeIfAbsent(type, key -> type.createDefault());
    }

    public <T> void setData(AttachmentType<T> type, T value) {
        attachments.put(type, value);
    }

    public Map<AttachmentType<?>, Object> attachments() {
        return attachments;
    }
}
