// Stand-in for Minecraft's AABB: an axis-aligned box.
package net.minecraft.world.phys;

public record AABB(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
    public AABB {
        double lowX = Math.min(minX, maxX), lowY = Math.min(minY, maxY), lowZ = Math.min(minZ, maxZ);
        maxX = Math.max(minX, maxX);
        maxY = Math.max(minY, maxY);
        maxZ = Math.max(minZ, maxZ);
        minX = lowX;
        minY = lowY;
        minZ = lowZ;
    }

    public AABB(Vec3 first, Vec3 second) {
        this(first.x, first.y, first.z, second.x, second.y, second.z);
    }
}
