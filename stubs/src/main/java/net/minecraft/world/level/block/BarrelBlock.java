// Stand-in for Minecraft's BarrelBlock: a container facing any direction.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Has only a facing property, with no value check and without the open property of Minecraft's
 * barrel.
 */
public class BarrelBlock extends Block {
    public static final Property<Direction> FACING = new Property<>("facing", Direction.NORTH);

    public BarrelBlock(Properties properties) {
        super(properties);
    }

    @Override
    protected List<Property<?>> stateProperties() {
        return List.of(FACING);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos) {
        return new RandomizableContainerBlockEntity();
    }
}
