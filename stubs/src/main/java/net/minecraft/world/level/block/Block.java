// Stand-in for Minecraft's Block: a kind of block, with its default state.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public class Block {
    private final BlockState defaultState;

    public Block(Properties properties) {
        this.defaultState = new BlockState(this, java.util.Map.of()).withDefaults(stateProperties());
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    protected List<Property<?>> stateProperties() {
        return List.of();
    }

    /** Containers get a block entity where they are placed; plain blocks none. */
    public BlockEntity newBlockEntity(BlockPos pos) {
        return null;
    }

    public static class Properties {
        public static Properties of() {
            return new Properties();
        }
    }
}
