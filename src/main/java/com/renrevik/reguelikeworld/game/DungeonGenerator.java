/*
 * Builds grid dungeons of square rooms in a server level and later fills their rooms with monsters
 * and reward containers. buildGeneratedDungeon draws a monotone main path from cell (0, 0) to the
 * boss cell, joins every other cell to a reachable neighbour, adds random extra links and assigns
 * room types, then records room origins and passage blocks in a DungeonPlan. generate places the
 * blocks for that plan and stores it in a static map keyed by dimension and origin, which plan
 * reads back and rebuildGroup and clearGroup remove. Dungeon groups sit in square cells laid out
 * by groupOrigin and groupCellSize. Spawning and reward methods seed their random from the level,
 * the room origin and a string key, so the same room, wave and stage repeat the same choices.
 */
package com.renrevik.reguelikeworld.game;

import com.renrevik.reguelikeworld.data.RoguelikeDimensionProfile;
import com.renrevik.reguelikeworld.data.RoguelikeStageDefinition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;

/**
 * Static-only utility; every method takes the level and profile explicitly, and the plan cache is
 * the only state kept between calls.
 */
public final class DungeonGenerator {
    /**
     * Top y offset of the walls: carveRoom puts the floor at y 0 and walls or air at y 1 to 4, and
     * the contains checks reach one block above that.
     */
    private static final int ROOM_HEIGHT = 4;
    /**
     * Blocks of empty ground between two neighbouring rooms' walls, so room spacing is roomSize +
     * 3 and each passage spans one wall, the gap and the other wall, 5 blocks in all.
     */
    private static final int ROOM_GAP = 3;
    /**
     * Shared by every level; generate writes an entry, rebuildGroup and clearGroup remove it, and
     * plan reads it, so the plan seen later matches the blocks placed.
     */
    private static final Map<String, DungeonPlan> PLAN_CACHE = new ConcurrentHashMap<>();

    private DungeonGenerator() {
    }

    /**
     * Includes the dimension id, so the same origin in two dimensions gets two separate cache
     * entries.
     */
    private static String cacheKey(ServerLevel level, BlockPos origin) {
        return level.dimension().location() + ":" + origin.asLong();
    }

    /**
     * Places a freshly randomised dungeon at origin and returns the player spawn position, the
     * centre of room (0, 0) one block above its floor.
     */
    public static BlockPos generate(ServerLevel level, BlockPos origin, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage) {
        // Mixing in game time and nanoTime makes each call produce a new layout; the cached plan
        // is the only record of which layout was placed.
        long randomSeed = level.getGameTime() ^ System.nanoTime() ^ origin.asLong();
        GeneratedDungeon generated = buildGeneratedDungeon(level, origin, profile, stage, randomSeed);
        PLAN_CACHE.put(cacheKey(level, origin), generated.plan());

        BlockState floor = profile.floorBlockOrDefault().defaultBlockState();
        BlockState wall = profile.wallBlockOrDefault().defaultBlockState();
        BlockState accent = profile.accentBlockOrDefault().defaultBlockState();
        BlockState reward = profile.rewardBlockOrDefault().defaultBlockState();
        BlockState air = Blocks.AIR.defaultBlockState();

        // All rooms are carved before any passage, because carving a room after its passage would
        // rebuild the wall across the opening.
        for (DungeonRoom room : generated.layout().rooms()) {
            BlockPos roomOrigin = origin.offset(
                    room.column() * generated.plan().roomSpacing(),
                    0,
                    room.row() * generated.plan().roomSpacing()
            );
            carveRoom(level, roomOrigin, generated.plan().roomSize(), floor, wall, air);
            decorateRoom(level, roomOrigin, generated.plan().roomSize(), room.type(), accent, reward, air);
        }

        // Every connection is carved open first, including those that are barred below, so the
        // passage floor is laid under the bars too.
        for (DoorConnection connection : generated.layout().connections()) {
            BlockPos first = origin.offset(connection.colA() * generated.plan().roomSpacing(), 0, connection.rowA() * generated.plan().roomSpacing());
            BlockPos second = origin.offset(connection.colB() * generated.plan().roomSpacing(), 0, connection.rowB() * generated.plan().roomSpacing());
            carveDoor(level, first, second, generated.plan().roomSize(), air, floor);
        }

        // Every passage not leading out of the start room is closed with iron bars
        GridPos startRoom = new GridPos(0, 0);
        BlockState ironBars = Blocks.IRON_BARS.defaultBlockState();
        // The bars land exactly on the air blocks carveDoor opened, which are also the gateBlocks
        // stored in the room plans, so only passages out of room (0, 0) start open.
        for (DoorConnection connection : generated.layout().connections()) {
            if (connection.touches(startRoom)) {
                continue;
            }
            BlockPos first = origin.offset(connection.colA() * generated.plan().roomSpacing(), 0, connection.rowA() * generated.plan().roomSpacing());
            BlockPos second = origin.offset(connection.colB() * generated.plan().roomSpacing(), 0, connection.rowB() * generated.plan().roomSpacing());
            for (BlockPos pos : createDoorFill(first, second, generated.plan().roomSize())) {
                level.setBlockAndUpdate(pos, ironBars);
            }
        }

        return generated.plan().spawnPos();
    }

    /**
     * Lays groups out row-major on a square grid of cells; for example 5 groups give ceil(sqrt 5)
     * = 3 groups per row, so group 4 sits in row 1, column 1.
     */
    public static BlockPos groupOrigin(RoguelikeDimensionProfile profile, int groupIndex) {
        int groupsPerRow = Math.max(1, Mth.ceil(Math.sqrt(profile.roomGroupCount())));
        int cellSize = groupCellSize(profile);
        int groupRow = groupIndex / groupsPerRow;
        int groupColumn = groupIndex % groupsPerRow;
        // Every group floor sits at y 72; only x and z change between groups.
        return new BlockPos(groupColumn * cellSize, 72, groupRow * cellSize);
    }

    /**
     * Clearing before generating removes blocks of the old layout, such as bars and corner marks,
     * that the new layout would not overwrite.
     */
    public static void rebuildGroup(ServerLevel level, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, int groupIndex) {
        BlockPos origin = groupOrigin(profile, groupIndex);
        PLAN_CACHE.remove(cacheKey(level, origin));
        clearGroupArea(level, origin, profile);
        generate(level, origin, profile, stage);
    }

    /**
     * Leaves entities in place; clearGroupEntities removes those separately.
     */
    public static void clearGroup(ServerLevel level, RoguelikeDimensionProfile profile, int groupIndex) {
        BlockPos origin = groupOrigin(profile, groupIndex);
        PLAN_CACHE.remove(cacheKey(level, origin));
        clearGroupArea(level, origin, profile);
    }

    /**
     * Removes every non-player entity in the group cell from floor level up to 7 blocks above it,
     * the room height plus 3.
     */
    public static void clearGroupEntities(ServerLevel level, RoguelikeDimensionProfile profile, int groupIndex) {
        BlockPos origin = groupOrigin(profile, groupIndex);
        int cellSize = groupCellSize(profile);
        AABB bounds = new AABB(
                origin.getX(), origin.getY(), origin.getZ(),
                origin.getX() + cellSize, origin.getY() + ROOM_HEIGHT + 3, origin.getZ() + cellSize
        );
        level.getEntitiesOfClass(Entity.class, bounds, e -> !(e instanceof Player)).forEach(Entity::discard);
    }

    /**
     * Returns the cached plan when generate has run for this origin; otherwise it rebuilds one
     * from the base seed alone, which depends only on dimension, origin and stage id.
     */
    public static DungeonPlan plan(ServerLevel level, BlockPos origin, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage) {
        DungeonPlan cached = PLAN_CACHE.get(cacheKey(level, origin));
        if (cached != null) {
            return cached;
        }
        // An extraSeed of 0 makes buildGeneratedDungeon use the base seed unchanged.
        return buildGeneratedDungeon(level, origin, profile, stage, 0L).plan();
    }

    /**
     * Lays the floor over the whole square, walls included, and fills walls and air up to
     * ROOM_HEIGHT with no ceiling; for roomSize 11 that is 11 x 11 x 5 block updates.
     */
    private static void carveRoom(ServerLevel level, BlockPos roomOrigin, int roomSize, BlockState floor, BlockState wall, BlockState air) {
        for (int x = 0; x < roomSize; x++) {
            for (int z = 0; z < roomSize; z++) {
                for (int y = 0; y <= ROOM_HEIGHT; y++) {
                    BlockPos current = roomOrigin.offset(x, y, z);
                    boolean edge = x == 0 || x == roomSize - 1 || z == 0 || z == roomSize - 1;
                    if (y == 0) {
                        level.setBlockAndUpdate(current, floor);
                    } else if (edge) {
                        level.setBlockAndUpdate(current, wall);
                    } else {
                        level.setBlockAndUpdate(current, air);
                    }
                }
            }
        }
    }

    /**
     * Marks the four inner corners by room type: none for the start, accent for combat, an accent L
     * for elite, the reward block for treasure and full-height accent pillars with an L for the
     * boss. The corners stay clear of the centre, the monster ring, the passages in the
     * middle of each wall, and the reward and altar spots around the centre.
     */
    private static void decorateRoom(ServerLevel level, BlockPos roomOrigin, int roomSize, RoomType type, BlockState accent, BlockState reward, BlockState air) {
        if (type == RoomType.START) {
            return;
        }
        BlockState mark = type == RoomType.TREASURE ? reward : accent;
        int height = type == RoomType.BOSS ? ROOM_HEIGHT : 1;
        boolean withL = type == RoomType.ELITE || type == RoomType.BOSS;
        int far = roomSize - 2;
        // Each entry holds a corner's x and z offset plus the inward x and z step used for the L
        // arms; for roomSize 11 the far corners sit at 9, and corner (9, 1) gets arms at (8, 1)
        // and (9, 2).
        for (int[] corner : new int[][]{{1, 1, 1, 1}, {far, 1, -1, 1}, {1, far, 1, -1}, {far, far, -1, -1}}) {
            BlockPos base = roomOrigin.offset(corner[0], 0, corner[1]);
            for (int y = 1; y <= height; y++) {
                level.setBlockAndUpdate(base.offset(0, y, 0), mark);
            }
            if (withL) {
                level.setBlockAndUpdate(base.offset(corner[2], 1, 0), mark);
                level.setBlockAndUpdate(base.offset(0, 1, corner[3]), mark);
            }
        }
    }

    /**
     * Cuts a 3 wide, 3 tall opening along the axis that separates two adjacent rooms and relays
     * the floor under it; it relies on the rooms sharing either x or z.
     */
    private static void carveDoor(ServerLevel level, BlockPos first, BlockPos second, int roomSize, BlockState air, BlockState floor) {
        int center = roomSize / 2;
        // Equal x means the rooms share a column and differ in row, so the passage runs along z;
        // for roomSize 11 between rows 0 and 1 it covers z 10 to 14 at x 4 to 6.
        if (first.getX() == second.getX()) {
            int minZ = Math.min(first.getZ(), second.getZ()) + roomSize - 1;
            int maxZ = Math.max(first.getZ(), second.getZ());
            int x = first.getX() + center;
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = 1; y <= 3; y++) {
                    for (int width = -1; width <= 1; width++) {
                        level.setBlockAndUpdate(new BlockPos(x + width, first.getY() + y, z), air);
                    }
                }
                for (int width = -1; width <= 1; width++) {
                    level.setBlockAndUpdate(new BlockPos(x + width, first.getY(), z), floor);
                }
            }
        } else {
            int minX = Math.min(first.getX(), second.getX()) + roomSize - 1;
            int maxX = Math.max(first.getX(), second.getX());
            int z = first.getZ() + center;
            for (int x = minX; x <= maxX; x++) {
                for (int y = 1; y <= 3; y++) {
                    for (int width = -1; width <= 1; width++) {
                        level.setBlockAndUpdate(new BlockPos(x, first.getY() + y, z + width), air);
                    }
                }
                for (int width = -1; width <= 1; width++) {
                    level.setBlockAndUpdate(new BlockPos(x, first.getY(), z + width), floor);
                }
            }
        }
    }

    /**
     * Everything spawns around the room centre one block above the floor; the EntityType arguments
     * are the defaults handed to the stage's pickers.
     */
    private static void populateRoom(ServerLevel level, BlockPos roomOrigin, int roomSize, RoomType type, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, RandomSource random, UUID ownerId, int combatWaveIndex) {
        BlockPos center = roomOrigin.offset(roomSize / 2, 1, roomSize / 2);
        switch (type) {
            case COMBAT -> spawnMonsters(level, center, stage.randomCombatMonster(random, EntityType.ZOMBIE, combatWaveIndex), stage.combatMonsterCount(random, combatWaveIndex), roomSize, ownerId);
            case ELITE -> spawnMonsters(level, center, stage.randomEliteMonster(random, EntityType.HUSK, combatWaveIndex), stage.eliteMonsterCount(random, combatWaveIndex), roomSize, ownerId);
            case TREASURE -> spawnMonsters(level, center, stage.randomTreasureMonster(random, EntityType.ZOMBIE, combatWaveIndex), stage.treasureGuardCount(random, combatWaveIndex), roomSize, ownerId);
            case BOSS -> spawnBoss(level, center, stage.randomBossMonster(random, EntityType.WITHER_SKELETON), ownerId);
            case START -> {
            }
        }
    }

    /**
     * The room type is parsed back from the name stored in the plan, so it must be one of the
     * RoomType names.
     */
    public static void spawnRoomContent(ServerLevel level, RoomPlan room, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, UUID ownerId, int combatWaveIndex) {
        RoomType type = RoomType.valueOf(room.type());
        if (type == RoomType.START) {
            return;
        }
        // Boss rooms leave out the wave index so the boss choice is the same on every wave; other
        // rooms get a new but repeatable draw per wave.
        String seedKey = type == RoomType.BOSS ? stage.id().toString() + ":" + room.key() : stage.id().toString() + ":" + room.key() + ":wave_" + combatWaveIndex;
        RandomSource random = RandomSource.create(seed(level, room.origin(), seedKey));
        populateRoom(level, room.origin(), room.roomSize(), type, profile, stage, random, ownerId, combatWaveIndex);
    }

    public static void spawnTreasureRewards(ServerLevel level, RoomPlan room, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage) {
        // The ":rewards" suffix keeps this draw apart from the room's monster draws.
        RandomSource random = RandomSource.create(seed(level, room.origin(), stage.id().toString() + ":" + room.key() + ":rewards"));
        BlockPos center = room.origin().offset(room.roomSize() / 2, 1, room.roomSize() / 2);
        // Places between 1 and 3 containers; for example rewardBlocks 5 gives 1 + 2 = 3, at the
        // centre, 2 north and 2 south.
        placeRewards(level, center, profile, stage, random, 1 + Math.min(2, stage.rewardBlocks()));
    }

    public static void spawnBossRewards(ServerLevel level, DungeonPlan plan, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage) {
        RandomSource random = RandomSource.create(seed(level, plan.bossRoomOrigin(), stage.id().toString() + ":boss_rewards"));
        // At least 2 containers, and placeRewards caps the count at its 5 positions. Centred 4 blocks
        // south, none of them lands on the extraction altar or its side blocks.
        placeRewards(level, plan.bossCenter().offset(0, 0, 4), profile, stage, random, Math.max(2, stage.rewardBlocks()));
    }

    private static void spawnMonsters(ServerLevel level, BlockPos center, EntityType<?> type, int count, int roomSize, UUID ownerId) {
        // Radius 6 from 15 blocks up. Smaller rooms shrink the ring so that no monster lands in a
        // wall, a passage or a corner mark. For example, a 9-block room gives radius 2.
        int radius = roomSize >= 15 ? 6 : (roomSize - 5) / 2;
        for (int index = 0; index < count; index++) {
            // Spreads monsters evenly on the ring. For example, 4 monsters are placed at
            // 0, 90, 180 and 270 degrees. The step bottoms out at 1 degree, so more than 360
            // monsters reuse angles.
            int angleStep = Math.max(1, 360 / Math.max(1, count));
            double radians = Math.toRadians((index * angleStep) % 360);
            int offsetX = Mth.floor(Math.cos(radians) * radius);
            int offsetZ = Mth.floor(Math.sin(radians) * radius);
            // spawnEntity returns null when the type cannot be created, and the instanceof test
            // then skips the marking.
            var entity = spawnEntity(level, center.offset(offsetX, 0, offsetZ), type);
            if (entity instanceof LivingEntity livingEntity) {
                RlwGameplayLogic.markDungeonEntity(livingEntity, ownerId);
            }
        }
    }

    /**
     * Spawns a single boss at the exact centre, marks it as both dungeon and boss entity for the
     * owner, and keeps it from despawning if it is a Mob.
     */
    private static void spawnBoss(ServerLevel level, BlockPos center, EntityType<?> type, UUID ownerId) {
        var entity = spawnEntity(level, center, type);
        if (entity instanceof Mob mob) {
            mob.setPersistenceRequired();
        }
        if (entity instanceof LivingEntity livingEntity) {
            RlwGameplayLogic.markDungeonEntity(livingEntity, ownerId);
            RlwGameplayLogic.markBossEntity(livingEntity, ownerId);
        }
    }

    /**
     * Centres the entity on the block with a random yaw and runs Mob spawn setup as a structure
     * spawn before adding it; returns null when the type creates nothing.
     */
    static Entity spawnEntity(ServerLevel level, BlockPos pos, EntityType<?> type) {
        var entity = type.create(level);
        if (entity == null) {
            return null;
        }
        entity.moveTo(pos.getX() + 0.5D, pos.getY(), pos.getZ() + 0.5D, level.random.nextFloat() * 360.0F, 0.0F);
        if (entity instanceof Mob mob) {
            DifficultyInstance difficulty = level.getCurrentDifficultyAt(pos);
            mob.finalizeSpawn(level, difficulty, MobSpawnType.STRUCTURE, null);
        }
        level.addFreshEntity(entity);
        return entity;
    }

    /**
     * The loot table is drawn from the seeded random, while each container's loot seed comes from
     * level.random, so the table choice repeats but the contents may not.
     */
    private static void placeRewards(ServerLevel level, BlockPos center, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, RandomSource random, int count) {
        Block rewardBlock = profile.rewardBlockOrDefault();
        ResourceLocation lootTableId = stage.randomRewardLootTable(random, ResourceLocation.withDefaultNamespace("chests/simple_dungeon"));
        ResourceKey<LootTable> lootTable = ResourceKey.create(Registries.LOOT_TABLE, lootTableId);
        List<BlockPos> positions = List.of(center, center.north(2), center.south(2), center.east(2), center.west(2));
        // Positions are used in list order, so a count of 1 fills only the centre and any count
        // above 5 stops at 5.
        for (int index = 0; index < Math.min(count, positions.size()); index++) {
            BlockPos pos = positions.get(index);
            BlockState state = rewardBlock.defaultBlockState();
            // The facing properties are set only when the reward block has them, because setting
            // an absent property throws.
            if (state.hasProperty(ChestBlock.FACING)) {
                state = state.setValue(ChestBlock.FACING, Direction.NORTH);
            }
            if (state.hasProperty(BarrelBlock.FACING)) {
                state = state.setValue(BarrelBlock.FACING, Direction.UP);
            }
            level.setBlockAndUpdate(pos, state);
            if (level.getBlockEntity(pos) instanceof RandomizableContainerBlockEntity container) {
                container.setLootTable(lootTable, level.random.nextLong());
            }
        }
    }

    /**
     * Computes the layout and every derived position; generate passes a random extraSeed, while
     * plan passes 0 to get the base seed alone.
     */
    private static GeneratedDungeon buildGeneratedDungeon(ServerLevel level, BlockPos origin, RoguelikeDimensionProfile profile, RoguelikeStageDefinition stage, long extraSeed) {
        // Rooms are at least 7 blocks wide; base 8 with bonus -3 still gives 7.
        int roomSize = Math.max(7, profile.baseRoomSize() + stage.roomSizeBonus());
        int roomSpacing = roomSize + ROOM_GAP;
        long baseSeed = seed(level, origin, stage.id().toString() + ":layout");
        RandomSource random = RandomSource.create(extraSeed == 0L ? baseSeed : baseSeed ^ extraSeed);
        DungeonLayout layout = generateLayout(profile.roomRows(), profile.roomColumns(), profile.bossRow(), profile.bossColumn(), profile.treasureRooms(), random);
        BlockPos spawnPos = origin.offset(roomSize / 2, 1, roomSize / 2);
        BlockPos bossRoomOrigin = origin.offset(profile.bossColumn() * roomSpacing, 0, profile.bossRow() * roomSpacing);
        BlockPos bossCenter = bossRoomOrigin.offset(roomSize / 2, 1, roomSize / 2);
        List<BlockPos> bossGateBlocks = new ArrayList<>();
        List<RoomPlan> roomPlans = new ArrayList<>();
        GridPos bossRoom = new GridPos(profile.bossRow(), profile.bossColumn());

        // Each room's gate blocks are the passage blocks of every connection touching it, so a
        // passage's blocks appear in both rooms it joins.
        for (DungeonRoom room : layout.rooms()) {
            GridPos gridPos = new GridPos(room.row(), room.column());
            List<BlockPos> gateBlocks = new ArrayList<>();
            for (DoorConnection connection : layout.connections()) {
                if (connection.touches(gridPos)) {
                    BlockPos first = origin.offset(connection.colA() * roomSpacing, 0, connection.rowA() * roomSpacing);
                    BlockPos second = origin.offset(connection.colB() * roomSpacing, 0, connection.rowB() * roomSpacing);
                    gateBlocks.addAll(createDoorFill(first, second, roomSize));
                }
            }
            // The key is "row,col", which roomByKey expects; the LinkedHashSet drops repeated
            // positions while keeping their first order.
            roomPlans.add(new RoomPlan(room.row() + "," + room.column(), room.type().name(), origin.offset(room.column() * roomSpacing, 0, room.row() * roomSpacing), roomSize, List.copyOf(new LinkedHashSet<>(gateBlocks))));
        }

        // Repeats the boss room's gate collection for quick access from the plan without looking
        // up its RoomPlan.
        for (DoorConnection connection : layout.connections()) {
            if (connection.touches(bossRoom)) {
                BlockPos first = origin.offset(connection.colA() * roomSpacing, 0, connection.rowA() * roomSpacing);
                BlockPos second = origin.offset(connection.colB() * roomSpacing, 0, connection.rowB() * roomSpacing);
                bossGateBlocks.addAll(createDoorFill(first, second, roomSize));
            }
        }

        return new GeneratedDungeon(
                new DungeonPlan(spawnPos, bossRoomOrigin, bossCenter, roomSize, roomSpacing, List.copyOf(new LinkedHashSet<>(bossGateBlocks)), List.copyOf(roomPlans)),
                layout,
                random
        );
    }

    /**
     * Returns the positions carveDoor turns to air, without the floor: 5 along the passage, 3 high
     * and 3 wide, so 45 blocks per connection.
     */
    private static List<BlockPos> createDoorFill(BlockPos first, BlockPos second, int roomSize) {
        List<BlockPos> blocks = new ArrayList<>();
        int center = roomSize / 2;
        if (first.getX() == second.getX()) {
            int minZ = Math.min(first.getZ(), second.getZ()) + roomSize - 1;
            int maxZ = Math.max(first.getZ(), second.getZ());
            int x = first.getX() + center;
            for (int z = minZ; z <= maxZ; z++) {
                for (int y = 1; y <= 3; y++) {
                    for (int width = -1; width <= 1; width++) {
                        blocks.add(new BlockPos(x + width, first.getY() + y, z));
                    }
                }
            }
        } else {
            int minX = Math.min(first.getX(), second.getX()) + roomSize - 1;
            int maxX = Math.max(first.getX(), second.getX());
            int z = first.getZ() + center;
            for (int x = minX; x <= maxX; x++) {
                for (int y = 1; y <= 3; y++) {
                    for (int width = -1; width <= 1; width++) {
                        blocks.add(new BlockPos(x, first.getY() + y, z + width));
                    }
                }
            }
        }
        return blocks;
    }

    /**
     * The main path and the attachment pass together reach every cell from (0, 0); the random pass
     * only adds loops.
     */
    private static DungeonLayout generateLayout(int rows, int cols, int bossRow, int bossCol, int treasureRooms, RandomSource random) {
        List<GridPos> mainPath = buildMainPath(bossRow, bossCol, random);
        Set<GridPos> visited = new HashSet<>(mainPath);
        Set<DoorConnection> connections = new HashSet<>();
        for (int index = 1; index < mainPath.size(); index++) {
            connections.add(DoorConnection.of(mainPath.get(index - 1), mainPath.get(index)));
        }

        // Attach every room off the main path to an already reachable neighbour
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                GridPos current = new GridPos(row, col);
                if (visited.contains(current)) {
                    continue;
                }
                List<GridPos> adjacentVisited = neighbors(current, rows, cols).stream().filter(visited::contains).toList();
                // Cells are scanned row-major and each scanned cell joins visited, so the anchor
                // is always a cell already reachable from the start.
                GridPos anchor = adjacentVisited.isEmpty() ? fallbackAnchor(current) : adjacentVisited.get(random.nextInt(adjacentVisited.size()));
                visited.add(current);
                connections.add(DoorConnection.of(current, anchor));
            }
        }

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                GridPos current = new GridPos(row, col);
                for (GridPos neighbor : neighbors(current, rows, cols)) {
                    // Each adjacent pair gets two 22% chances, one from each side, and
                    // DoorConnection.of makes both the same key; the pair ends up linked with
                    // probability 1 - 0.78^2, about 0.39.
                    if (random.nextFloat() < 0.22F) {
                        connections.add(DoorConnection.of(current, neighbor));
                    }
                }
            }
        }

        return new DungeonLayout(assignRoomTypes(rows, cols, bossRow, bossCol, treasureRooms, mainPath, random), connections);
    }

    /**
     * Steps one cell at a time toward the boss, so the path holds the Manhattan distance plus one
     * cells; boss (2, 3) gives 6 cells.
     */
    private static List<GridPos> buildMainPath(int bossRow, int bossCol, RandomSource random) {
        List<GridPos> path = new ArrayList<>();
        int row = 0;
        int col = 0;
        path.add(new GridPos(row, col));
        while (row != bossRow || col != bossCol) {
            // Once the column matches only rows move, and once the row matches only columns move;
            // otherwise a coin flip decides, so the path never overshoots.
            boolean moveRow = row != bossRow && (col == bossCol || random.nextBoolean());
            if (moveRow) {
                row += Integer.compare(bossRow, row);
            } else {
                col += Integer.compare(bossCol, col);
            }
            path.add(new GridPos(row, col));
        }
        return path;
    }

    private static GridPos fallbackAnchor(GridPos current) {
        if (current.col() > 0) {
            return new GridPos(current.row(), current.col() - 1);
        }
        return new GridPos(current.row() - 1, current.col());
    }

    private static List<DungeonRoom> assignRoomTypes(int rows, int cols, int bossRow, int bossCol, int treasureRooms, List<GridPos> mainPath, RandomSource random) {
        GridPos start = new GridPos(0, 0);
        GridPos boss = new GridPos(bossRow, bossCol);
        Map<GridPos, RoomType> types = new HashMap<>();
        types.put(start, RoomType.START);
        // If the boss cell is (0, 0) this overwrites START, leaving a single BOSS room there.
        types.put(boss, RoomType.BOSS);

        Set<GridPos> pathSet = Set.copyOf(mainPath);
        List<GridPos> sideRooms = new ArrayList<>();
        List<GridPos> candidates = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                GridPos current = new GridPos(row, col);
                if (current.equals(start) || current.equals(boss)) {
                    continue;
                }
                candidates.add(current);
                if (!pathSet.contains(current)) {
                    sideRooms.add(current);
                }
            }
        }
        shuffle(sideRooms, random);
        // Treasure rooms come only from cells off the main path, so asking for more than exist
        // just uses them all; a negative request places none.
        int treasureCount = Math.min(treasureRooms, sideRooms.size());
        for (int index = 0; index < treasureCount; index++) {
            types.put(sideRooms.get(index), RoomType.TREASURE);
        }

        // The elite room is the free room farthest from both start and boss
        GridPos elite = candidates.stream()
                .filter(current -> !types.containsKey(current))
                .max(Comparator.comparingInt(current -> distance(current, start) + distance(current, boss)))
                .orElse(null);
        // Stream.max keeps the earlier element on ties, so the first free cell in row-major order
        // wins; with boss at (2, 2) in a 3 x 3 grid every cell sums to 4, so it is the first free
        // one.
        if (elite != null) {
            types.put(elite, RoomType.ELITE);
        }

        List<DungeonRoom> rooms = new ArrayList<>();
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < cols; col++) {
                GridPos current = new GridPos(row, col);
                // Cells with no assigned type become combat rooms.
                rooms.add(new DungeonRoom(row, col, types.getOrDefault(current, RoomType.COMBAT)));
            }
        }
        return rooms;
    }

    /**
     * Manhattan distance on the grid; for (0, 2) and (2, 2) it is 2.
     */
    private static int distance(GridPos first, GridPos second) {
        return Math.abs(first.row() - second.row()) + Math.abs(first.col() - second.col());
    }

    /**
     * Returns up to four in-grid cells in the order up, down, left, right; the order matters
     * because random picks index into it.
     */
    private static List<GridPos> neighbors(GridPos current, int rows, int cols) {
        List<GridPos> neighbors = new ArrayList<>();
        if (current.row() > 0) {
            neighbors.add(new GridPos(current.row() - 1, current.col()));
        }
        if (current.row() < rows - 1) {
            neighbors.add(new GridPos(current.row() + 1, current.col()));
        }
        if (current.col() > 0) {
            neighbors.add(new GridPos(current.row(), current.col() - 1));
        }
        if (current.col() < cols - 1) {
            neighbors.add(new GridPos(current.row(), current.col() + 1));
        }
        return neighbors;
    }

    /**
     * Fisher-Yates shuffle in place, driven by the seeded random so it repeats for the same seed.
     */
    private static void shuffle(List<GridPos> positions, RandomSource random) {
        for (int index = positions.size() - 1; index > 0; index--) {
            int swap = random.nextInt(index + 1);
            GridPos current = positions.get(index);
            positions.set(index, positions.get(swap));
            positions.set(swap, current);
        }
    }

    /**
     * Combines dimension id, packed origin and a string key, so each key gives a repeatable seed
     * per dungeon.
     */
    private static long seed(ServerLevel level, BlockPos origin, String seedKey) {
        return level.dimension().location().hashCode() * 31L + origin.asLong() * 17L + seedKey.hashCode();
    }

    /**
     * Names are stored as strings in RoomPlan.type and compared by the RoomPlan checks, so they
     * must stay in step.
     */
    private enum RoomType {
        START,
        COMBAT,
        ELITE,
        TREASURE,
        BOSS
    }

    private record DungeonRoom(int row, int column, RoomType type) {
    }

    /**
     * Row counts along z and column along x when converted to blocks.
     */
    private record GridPos(int row, int col) {
    }

    private record DungeonLayout(List<DungeonRoom> rooms, Set<DoorConnection> connections) {
    }

    /**
     * Bundles the plan kept in the cache with the layout generate needs to place blocks.
     */
    private record GeneratedDungeon(DungeonPlan plan, DungeonLayout layout, RandomSource random) {
    }

    /**
     * Stored result of a layout: spawn point, boss room geometry, shared room size and spacing,
     * boss passage blocks and one RoomPlan per cell.
     */
    public record DungeonPlan(BlockPos spawnPos, BlockPos bossRoomOrigin, BlockPos bossCenter, int roomSize, int roomSpacing, List<BlockPos> bossGateBlocks, List<RoomPlan> roomPlans) {
        /**
         * Checks the boss room interior inside the walls, from floor level up to one block over
         * the walls; for origin x 0 and roomSize 11, x runs from 1 to 9.
         */
        public boolean containsBossRoom(BlockPos pos) {
            return pos.getX() >= bossRoomOrigin.getX() + 1
                    && pos.getX() <= bossRoomOrigin.getX() + roomSize - 2
                    && pos.getY() >= bossRoomOrigin.getY()
                    && pos.getY() <= bossRoomOrigin.getY() + ROOM_HEIGHT + 1
                    && pos.getZ() >= bossRoomOrigin.getZ() + 1
                    && pos.getZ() <= bossRoomOrigin.getZ() + roomSize - 2;
        }

        /**
         * Room interiors never overlap since spacing exceeds roomSize, so at most one matches;
         * positions in walls or passages return null.
         */
        public RoomPlan roomAt(BlockPos pos) {
            return roomPlans.stream().filter(room -> room.contains(pos)).findFirst().orElse(null);
        }

        /**
         * Matches the "row,col" key built in buildGeneratedDungeon, for example "1,2"; returns
         * null when absent.
         */
        public RoomPlan roomByKey(String roomKey) {
            return roomPlans.stream().filter(room -> room.key().equals(roomKey)).findFirst().orElse(null);
        }
    }

    /**
     * Public per-room record; type is a RoomType name and gateBlocks are the passage blocks that
     * generate initially fills with iron bars unless the passage leads to room (0, 0).
     */
    public record RoomPlan(String key, String type, BlockPos origin, int roomSize, List<BlockPos> gateBlocks) {
        public boolean contains(BlockPos pos) {
            return pos.getX() >= origin.getX() + 1
                    && pos.getX() <= origin.getX() + roomSize - 2
                    && pos.getY() >= origin.getY()
                    && pos.getY() <= origin.getY() + ROOM_HEIGHT + 1
                    && pos.getZ() >= origin.getZ() + 1
                    && pos.getZ() <= origin.getZ() + roomSize - 2;
        }

        /**
         * True for every type except START and BOSS.
         */
        public boolean isEncounter() {
            return type.equals("COMBAT") || type.equals("ELITE") || type.equals("TREASURE");
        }

        public boolean isCombat() {
            return type.equals("COMBAT");
        }

        public boolean isElite() {
            return type.equals("ELITE");
        }

        public boolean isTreasure() {
            return type.equals("TREASURE");
        }
    }

    /**
     * Stores its two cells in a fixed order so each adjacent pair has exactly one record value.
     */
    private record DoorConnection(int rowA, int colA, int rowB, int colB) {
        /**
         * Puts the cell with the lower row first, or lower column on equal rows, so of(a, b)
         * equals of(b, a) and the set keeps one copy.
         */
        private static DoorConnection of(GridPos first, GridPos second) {
            if (first.row() < second.row() || (first.row() == second.row() && first.col() <= second.col())) {
                return new DoorConnection(first.row(), first.col(), second.row(), second.col());
            }
            return new DoorConnection(second.row(), second.col(), first.row(), first.col());
        }

        private boolean touches(GridPos room) {
            return (rowA == room.row() && colA == room.col()) || (rowB == room.row() && colB == room.col());
        }
    }

    /**
     * Sizes a group cell from the base room size alone plus spacing chunks; base 11 with a 4 x 4
     * grid and 1 chunk gives 4 * 14 + 11 + 16 = 83.
     */
    private static int groupCellSize(RoguelikeDimensionProfile profile) {
        int estimatedRoomSpacing = profile.baseRoomSize() + ROOM_GAP;
        int footprint = Math.max(profile.roomRows(), profile.roomColumns()) * estimatedRoomSpacing + profile.baseRoomSize();
        return footprint + Math.max(1, profile.roomGroupSpacingChunks()) * 16;
    }

    /**
     * Sets air through y 0 to 6 across the whole cell, covering the floor, walls, corner pillars
     * and bars placed by generate.
     */
    private static void clearGroupArea(ServerLevel level, BlockPos origin, RoguelikeDimensionProfile profile) {
        int cellSize = groupCellSize(profile);
        for (int x = 0; x < cellSize; x++) {
            for (int z = 0; z < cellSize; z++) {
                for (int y = 0; y <= ROOM_HEIGHT + 2; y++) {
                    level.setBlockAndUpdate(origin.offset(x, y, z), Blocks.AIR.defaultBlockState());
                }
            }
        }
    }
}
