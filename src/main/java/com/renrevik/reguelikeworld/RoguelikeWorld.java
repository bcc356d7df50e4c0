/*
 * Mod entry point: the loader constructs it with the mod event bus, and it registers the common
 * config, attaches each deferred register to that bus and adds the networking registration
 * listener; id builds resource locations in the mod's namespace.
 */
package com.renrevik.reguelikeworld;

import com.mojang.logging.LogUtils;
import com.renrevik.reguelikeworld.network.RlwNetworking;
import com.renrevik.reguelikeworld.registry.RlwAttachments;
import com.renrevik.reguelikeworld.registry.RlwBlocks;
import com.renrevik.reguelikeworld.registry.RlwCreativeTab;
import com.renrevik.reguelikeworld.registry.RlwItems;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

import org.slf4j.Logger;

@Mod(RoguelikeWorld.MODID)
public class RoguelikeWorld {
    public static final String MODID = "roguelikeworld";
    public static final Logger LOGGER = LogUtils.getLogger();

    public RoguelikeWorld(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, Config.SPEC);
        // Deferred registers are attached here, during construction, so their entries are in place
        // before the registry events on the mod bus fire.
        RlwAttachments.ATTACHMENTS.register(modEventBus);
        RlwBlocks.BLOCKS.register(modEventBus);
        RlwItems.ITEMS.register(modEventBus);
        RlwCreativeTab.TABS.register(modEventBus);
        modEventBus.addListener(RlwNetworking::register);
    }

    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MODID, path);
    }
}
