// Stand-in for DataFixerUpper's RecordCodecBuilder: a record codec built from fields, with the group sizes the mod uses.
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.function.Function;

@SuppressWarnings("unchecked")
public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    /**
     * Here the builder function returns a MapCodec. In DataFixerUpper it returns an App built
     * through the Instance's applicative methods.
     */
    public static <O> Codec<O> create(Function<Instance<O>, MapCodec<O>> builder) {
        return builder.apply(new Instance<>()).codec();
    }

    /**
     * Reads the fields in group order and returns the first failure's error without reading later
     * fields. On success the constructor receives the values positionally, so the order in group
     * must match the constructor's parameter order.
     */
    private static <O> MapCodec<O> build(List<RecordCodecBuilder<O, ?>> fields, Function<Object[], O> constructor) {
        return new MapCodec<>() {
            public DataResult<O> read(JsonObject json) {
                Object[] values = new Object[fields.size()];
                for (int index = 0; index < values.length; index++) {
                    DataResult<?> value = fields.get(index).field().read(json);
                    if (value.result().isEmpty()) {
                        return value.map(v -> null);
                    }
                    values[index] = value.result().get();
                }
                return DataResult.success(constructor.apply(values));
            }

            public void write(JsonObject json, O value) {
                fields.forEach(field -> ((RecordCodecBuilder<O, Object>) field).field().write(json, ((RecordCodecBuilder<O, Object>) field).getter().apply(value)));
            }
        };
    }

    /**
     * Offers group only for 1, 3, 4, 6, 10, 12 and 15 fields, while DataFixerUpper's Instance has
     * an overload for each count from 1 to 16. A record codec with any other field count will not
     * compile against this stub.
     */
    public static final class Instance<O> {
        public <A> P1<O, A> group(RecordCodecBuilder<O, A> a) {
            return new P1<>(List.of(a));
        }

        public <A, B, C> P3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c) {
            return new P3<>(List.of(a, b, c));
        }

        public <A, B, C, D> P4<O, A, B, C, D> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d) {
            return new P4<>(List.of(a, b, c, d));
        }

        public <A, B, C, D, E, F> P6<O, A, B, C, D, E, F> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d,
                                                               RecordCodecBuilder<O, E> e, RecordCodecBuilder<O, F> f) {
            return new P6<>(List.of(a, b, c, d, e, f));
        }

        public <A, B, C, D, E, F, G, H, I, J> P10<O, A, B, C, D, E, F, G, H, I, J> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j) {
            return new P10<>(List.of(a, b, c, d, e, f, g, h, i, j));
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L> P12<O, A, B, C, D, E, F, G, H, I, J, K, L> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j,
                RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l) {
            return new P12<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l));
        }

        public <A, B, C, D, E, F, G, H, I, J, K, L, M, N, P> P15<O, A, B, C, D, E, F, G, H, I, J, K, L, M, N, P> group(
                RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b, RecordCodecBuilder<O, C> c, RecordCodecBuilder<O, D> d, RecordCodecBuilder<O, E> e,
                RecordCodecBuilder<O, F> f, RecordCodecBuilder<O, G> g, RecordCodecBuilder<O, H> h, RecordCodecBuilder<O, I> i, RecordCodecBuilder<O, J> j,
                RecordCodecBuilder<O, K> k, RecordCodecBuilder<O, L> l, RecordCodecBuilder<O, M> m, RecordCodecBuilder<O, N> n, RecordCodecBuilder<O, P> p) {
            return new P15<>(List.of(a, b, c, d, e, f, g, h, i, j, k, l, m, n, p));
        }
    }

    public record P1<O, A>(List<RecordCodecBuilder<O, ?>> fields) {
        /**
         * The instance argument is ignored here; each apply casts the positional values to the
         * field types and calls the constructor. In DataFixerUpper the instance carries out the
         * combining.
         */
        public MapCodec<O> apply(Instance<O> instance, Function<A, O> f) {
            return build(fields, v -> f.apply((A) v[0]));
        }
    }

    public record P3<O, A, B, C>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F3<A, B, C, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2]));
        }
    }

    public record P4<O, A, B, C, D>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F4<A, B, C, D, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3]));
        }
    }

    public record P6<O, A, B, C, D, E, F>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F6<A, B, C, D, E, F, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5]));
        }
    }

    public record P10<O, A, B, C, D, E, F, G, H, I, J>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F10<A, B, C, D, E, F, G, H, I, J, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9]));
        }
    }

    public record P12<O, A, B, C, D, E, F, G, H, I, J, K, L>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F12<A, B, C, D, E, F, G, H, I, J, K, L, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10], (L) v[11]));
        }
    }

    public record P15<O, A, B, C, D, E, F, G, H, I, J, K, L, M, N, P>(List<RecordCodecBuilder<O, ?>> fields) {
        public MapCodec<O> apply(Instance<O> instance, F15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, P, O> f) {
            return build(fields, v -> f.apply((A) v[0], (B) v[1], (C) v[2], (D) v[3], (E) v[4], (F) v[5], (G) v[6], (H) v[7], (I) v[8], (J) v[9], (K) v[10], (L) v[11],
                    (M) v[12], (N) v[13], (P) v[14]));
        }
    }

    /**
     * Only the function arities used by the P records exist here. DataFixerUpper uses its own
     * Function3 to Function16 types in their place.
     */
    public interface F3<A, B, C, R> {
        R apply(A a, B b, C c);
    }

    public interface F4<A, B, C, D, R> {
        R apply(A a, B b, C c, D d);
    }

    public interface F6<A, B, C, D, E, F, R> {
        R apply(A a, B b, C c, D d, E e, F f);
    }

    public interface F10<A, B, C, D, E, F, G, H, I, J, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j);
    }

    public interface F12<A, B, C, D, E, F, G, H, I, J, K, L, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l);
    }

    public interface F15<A, B, C, D, E, F, G, H, I, J, K, L, M, N, P, R> {
        R apply(A a, B b, C c, D d, E e, F f, G g, H h, I i, J j, K k, L l, M m, N n, P p);
    }
}
