// Stand-in for Minecraft's ResourceLocation: a "namespace:path" id.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

public record ResourceLocation(String namespace, String path) {
    public static final Codec<ResourceLocation> CODEC = Codec.STRING.comapFlatMap(text -> {
        ResourceLocation id = tryParse(text);
        return id == null ? DataResult.error(() -> "Not a valid resource location: " + text) : DataResult.success(id);
    }, ResourceLocation::toString);

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        // No character check here, whereas the game throws on an invalid namespace or path.
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    /** Null when the text is not a valid id; a missing namespace means "minecraft". */
    public static ResourceLocation tryParse(String text) {
        int colon = text.indexOf(':');
        String namespace = colon < 0 ? "minecraft" : text.substring(0, colon);
        String path = text.substring(colon + 1);
        // Text starting with a colon gives null here, but the game reads ":stone" as
        // minecraft:stone.
        if (namespace.isEmpty() || path.isEmpty() || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            return null;
        }
        return new ResourceLocation(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
