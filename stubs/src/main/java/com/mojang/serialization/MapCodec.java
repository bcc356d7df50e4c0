// Stand-in for DataFixerUpper's MapCodec: one or more fields of a JSON object.
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Objects;
import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Reads and writes Gson objects directly, in place of the real MapCodec's decode and encode over
 * DynamicOps.
 */
public interface MapCodec<A> {
    DataResult<A> read(JsonObject json);

    void write(JsonObject json, A value);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }

    default Codec<A> codec() {
        MapCodec<A> fields = this;
        return new Codec<>() {
            public DataResult<A> read(JsonElement json) {
                return json.isJsonObject() ? fields.read(json.getAsJsonObject()) : DataResult.error(() -> "Not a JSON object: " + json);
            }

            public JsonElement write(A value) {
                JsonObject json = new JsonObject();
                fields.write(json, value);
                return json;
            }
        };
    }

    /** A null default makes the field required. */
    static <A> MapCodec<A> field(String name, Codec<A> codec, A defaultValue) {
        return new MapCodec<>() {
            public DataResult<A> read(JsonObject json) {
                if (!json.has(name)) {
                    return defaultValue != null ? DataResult.success(defaultValue) : DataResult.error(() -> "No key " + name + " in " + json);
                }
                return codec.read(json.get(name));
            }

            public void write(JsonObject json, A value) {
                if (!Objects.equals(value, defaultValue)) {
                    json.add(name, codec.write(value));
                }
            }
        };
    }
}
