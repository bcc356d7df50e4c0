// Stand-in for DataFixerUpper's Codec, reading and writing JSON only.
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

public interface Codec<A> {
    Codec<String> STRING = primitive("string", JsonPrimitive::isString, JsonElement::getAsString);
    Codec<Integer> INT = primitive("int", JsonPrimitive::isNumber, JsonElement::getAsInt);
    Codec<Long> LONG = primitive("long", JsonPrimitive::isNumber, JsonElement::getAsLong);
    Codec<Double> DOUBLE = primitive("double", JsonPrimitive::isNumber, JsonElement::getAsDouble);
    Codec<Boolean> BOOL = primitive("boolean", JsonPrimitive::isBoolean, JsonElement::getAsBoolean);

    DataResult<A> read(JsonElement json);

    JsonElement write(A value);

    /**
     * The ops argument is ignored and only Gson elements are read. The real codec works through
     * whichever DynamicOps it is given.
     */
    default DataResult<A> parse(JsonOps ops, JsonElement input) {
        return read(input);
    }

    /**
     * Also ignores ops and always succeeds, since write here cannot report an error.
     */
    default DataResult<JsonElement> encodeStart(JsonOps ops, A value) {
        return DataResult.success(write(value));
    }

    default MapCodec<A> fieldOf(String name) {
        return MapCodec.field(name, this, null);
    }

    /** A missing field takes the default, and a value equal to the default is left out when written. */
    default MapCodec<A> optionalFieldOf(String name, A defaultValue) {
        return MapCodec.field(name, this, defaultValue);
    }

    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public DataResult<List<A>> read(JsonElement json) {
                if (!json.isJsonArray()) {
                    return DataResult.error(() -> "Not a list: " + json);
                }
                List<A> values = new ArrayList<>();
                for (JsonElement item : json.getAsJsonArray()) {
                    DataResult<A> value = element.read(item);
                    if (value.result().isEmpty()) {
                        return value.map(a -> null);
                    }
                    values.add(value.result().get());
                }
                return DataResult.success(List.copyOf(values));
            }

            public JsonElement write(List<A> values) {
                JsonArray array = new JsonArray();
                values.forEach(value -> array.add(element.write(value)));
                return array;
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<A, DataResult<S>> to, Function<S, A> from) {
        Codec<A> base = this;
        return new Codec<>() {
            public DataResult<S> read(JsonElement json) {
                return base.read(json).flatMap(to);
            }

            public JsonElement write(S value) {
                return base.write(from.apply(value));
            }
        };
    }

    private static <A> Codec<A> primitive(String name, Predicate<JsonPrimitive> accepts, Function<JsonElement, A> getter) {
        return new Codec<>() {
            public DataResult<A> read(JsonElement json) {
                if (json.isJsonPrimitive() && accepts.test(json.getAsJsonPrimitive())) {
                    return DataResult.success(getter.apply(json));
                }
                return DataResult.error(() -> "Not a " + name + ": " + json);
            }

            public JsonElement write(A value) {
                return value instanceof Boolean bool ? new JsonPrimitive(bool)
                        : value instanceof Number number ? new JsonPrimitive(number) : new JsonPrimitive(value.toString());
            }
        };
    }
}
