// Stand-in for DataFixerUpper's DataResult: a decoded value or an error message.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

public final class DataResult<A> {
    private final A value;
    private final String error;

    private DataResult(A value, String error) {
        this.value = value;
        this.error = error;
    }

    public static <A> DataResult<A> success(A value) {
        return new DataResult<>(value, null);
    }

    public static <A> DataResult<A> error(Supplier<String> message) {
        return new DataResult<>(null, message.get());
    }

    public Optional<A> result() {
        return error == null ? Optional.of(value) : Optional.empty();
    }

    /** Hands the error to onError and gives no value; this stand-in keeps no partial results. */
    public Optional<A> resultOrPartial(Consumer<String> onError) {
        if (error != null) {
            onError.accept(error);
        }
        return result();
    }

    public <B> DataResult<B> flatMap(Function<A, DataResult<B>> next) {
        return error == null ? next.apply(value) : new DataResult<>(null, error);
    }

    public <B> DataResult<B> map(Function<A, B> next) {
        return flatMap(a -> success(next.apply(a)));
    }
}
