// Stand-in for Minecraft's Component: literal or translatable text, resolved from the lang files on the class path.
package net.minecraft.network.chat;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

public final class Component {
    private static Map<String, String> language;
    private final String text;
    private final Object[] args;
    private final boolean translatable;

    private Component(String text, Object[] args, boolean translatable) {
        this.text = text;
        this.args = args;
        this.translatable = translatable;
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], false);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, true);
    }

    /** A key missing from the lang files shows as the key itself, as the game does. */
    public String getString() {
        if (!translatable) {
            return text;
        }
        String pattern = language().getOrDefault(text, text);
        Object[] resolved = Arrays.stream(args).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
        try {
            // String.format accepts every Java format spec here, while the game's translations
            // understand only %s, %n$s and %%.
            return String.format(pattern, resolved);
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public String toString() {
        return getString();
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            Map<String, String> entries = new HashMap<>();
            try {
                for (URL assets : Collections.list(Component.class.getClassLoader().getResources("assets"))) {
                    java.nio.file.Path root = java.nio.file.Path.of(assets.toURI());
                    try (var files = java.nio.file.Files.walk(root)) {
                        // Only English texts are read here, whereas the game's client picks the
                        // lang file of the chosen language.
                        for (java.nio.file.Path file : files.filter(path -> path.toString().endsWith("lang/en_us.json")).toList()) {
                            try (var reader = new InputStreamReader(java.nio.file.Files.newInputStream(file), StandardCharsets.UTF_8)) {
                                JsonParser.parseReader(reader).getAsJsonObject().entrySet().forEach(entry -> entries.put(entry.getKey(), entry.getValue().getAsString()));
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Cannot read the lang files", e);
            }
            language = entries;
        }
        return language;
    }
}
