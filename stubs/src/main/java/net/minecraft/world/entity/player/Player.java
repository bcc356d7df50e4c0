// Stand-in for Minecraft's Player: a named living entity with a main hand and a sneak key.
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Main-hand stack and sneak state are plain fields here, while Minecraft reads the hand from the
 * inventory.
 */
public abstract class Player extends LivingEntity {
    private final String name;
    private boolean shiftKeyDown;
    private ItemStack mainHandItem = ItemStack.EMPTY;

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    public String getScoreboardName() {
        return name;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean shiftKeyDown) {
        this.shiftKeyDown = shiftKeyDown;
    }

    public ItemStack getMainHandItem() {
        return mainHandItem;
    }

    public void setMainHandItem(ItemStack stack) {
        this.mainHandItem = stack;
    }

    public abstract void displayClientMessage(Component message, boolean actionBar);
}
