package com.renrevik.reguelikeworld.client;

import com.renrevik.reguelikeworld.RoguelikeWorld;

import net.minecraft.client.Minecraft;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Client-only handlers, registered under the mod id on the client.
 */
@EventBusSubscriber(modid = RoguelikeWorld.MODID, value = Dist.CLIENT)
public final class RlwClientEvents {
    private RlwClientEvents() {
    }

    /**
     * A pending run result is consumed only once the client is in a world with no screen open, so
     * it never replaces a screen the player is using.
     */
    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null || minecraft.screen != null) {
            return;
        }
        RunResultCache.RunResultData resultData = RunResultCache.consume();
        if (resultData != null) {
            minecraft.setScreen(new RoguelikeRunResultScreen(resultData));
        }
    }
}
