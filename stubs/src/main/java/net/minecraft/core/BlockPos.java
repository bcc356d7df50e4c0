// Stand-in for Minecraft's BlockPos: a block's integer position.
package net.minecraft.core;

import net.minecraft.world.phys.Vec3;

public record BlockPos(int getX, int getY, int getZ) {
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    public BlockPos offset(int x, int y, int z) {
        return new BlockPos(getX + x, getY + y, getZ + z);
    }

    public BlockPos above() {
        return offset(0, 1, 0);
    }

    public BlockPos north() {
        return north(1);
    }

    public BlockPos south() {
        return south(1);
    }

    public BlockPos east() {
        return east(1);
    }

    public BlockPos west() {
        return west(1);
    }

    public BlockPos north(int distance) {
        return offset(0, 0, -distance);
    }

    public BlockPos south(int distance) {
        return offset(0, 0, distance);
    }

    public BlockPos east(int distance) {
        return offset(distance, 0, 0);
    }

    public BlockPos west(int distance) {
        return offset(-distance, 0, 0);
    }

    /** 26 bits of x, 26 of z and 12 of y in one long. */
    public long asLong() {
        return ((long) getX & 0x3FFFFFFL) << 38 | ((long) getZ & 0x3FFFFFFL) << 12 | ((long) getY & 0xFFFL);
    }

    public Vec3 getCenter() {
        return Vec3.atCenterOf(this);
    }
}
