/*
 * Registers a single creative-mode tab with a translatable title, the dungeon key as its icon, and
 * the dungeon key and portal block item as its contents.
 */
package com.renrevik.reguelikeworld.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class RlwCreativeTab {
    private RlwCreativeTab() {}

    public static final DeferredRegister<CreativeModeTab> TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "roguelikeworld");

    public static final Supplier<CreativeModeTab> TAB = TABS.register(
            "roguelikeworld",
            () -> CreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.roguelikeworld"))
                    .icon(() -> new ItemStack(RlwItems.DUNGEON_KEY.get()))
                    .displayItems((parameters, output) -> {
                        // Items appear in the tab in the order accepted: key first, then the
                        // portal item.
                        output.accept(RlwItems.DUNGEON_KEY.get());
                        output.accept(RlwItems.DUNGEON_PORTAL_ITEM.get());
                    })
                    .build()
    );
}
