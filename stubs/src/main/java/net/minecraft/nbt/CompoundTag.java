// Stand-in for Minecraft's CompoundTag: named values, with false and "" for missing keys.
package net.minecraft.nbt;

import java.util.TreeMap;

public class CompoundTag {
    private final TreeMap<String, Object> values = new TreeMap<>();

    public boolean getBoolean(String key) {
        return values.get(key) instanceof Boolean value && value;
    }

    public String getString(String key) {
        return values.get(key) instanceof String value ? value : "";
    }

    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    @Override
    public String toString() {
        // Prints the Java map form, sorted by key, not the game's SNBT text.
        return values.toString();
    }
}
