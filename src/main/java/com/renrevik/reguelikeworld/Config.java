/*
 * Declares the mod's common config through one shared ModConfigSpec builder and exposes each value
 * through a static getter; RoguelikeWorld registers the built SPEC at startup.
 */
package com.renrevik.reguelikeworld;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class Config {
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Run length cap in seconds, default 600 (ten minutes), accepted range 60 to 7200.
     */
    private static final ModConfigSpec.IntValue DUNGEON_TIMEOUT_SECONDS = BUILDER
            .comment("Maximum duration of a single dungeon run before the player is forcibly extracted.")
            .defineInRange("dungeonTimeoutSeconds", 600, 60, 7200);

    private static final ModConfigSpec.BooleanValue SCALE_LOOT_DROPS = BUILDER
            .comment("Whether hostile mob drops are scaled by the active stage.")
            .define("scaleLootDrops", true);

    private static final ModConfigSpec.IntValue PLAYER_INFLUENCE_RADIUS = BUILDER
            .comment("Range used to match hostile mobs to the nearest active dungeon player.")
            .defineInRange("playerInfluenceRadius", 96, 24, 256);

    private Config() {
    }

    public static boolean scaleLootDrops() {
        return SCALE_LOOT_DROPS.get();
    }

    public static int dungeonTimeoutSeconds() {
        return DUNGEON_TIMEOUT_SECONDS.get();
    }

    public static int playerInfluenceRadius() {
        return PLAYER_INFLUENCE_RADIUS.get();
    }

    /**
     * Static fields initialise in source order, so SPEC must stay after every define call, or
     * later values would be missing from the built spec.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
