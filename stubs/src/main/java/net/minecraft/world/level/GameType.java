// Stand-in for Minecraft's GameType: the game modes, named in lower case.
package net.minecraft.world.level;

import java.util.Locale;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Matches the lower-case name that getName gives; anything else is the fallback. */
    public static GameType byName(String name, GameType fallback) {
        for (GameType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return fallback;
    }
}
