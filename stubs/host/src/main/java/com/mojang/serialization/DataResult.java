// Stand-in for Mojang's DataFixerUpper codecs's DataResult (the host, not shipped with the mod): only what Warring Nations calls.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** The outcome of decoding or encoding: a value, or an error message with an optional partial value. */
public final class DataResult<R> {
    /** The error side of a result. */
    public record Error<R>(Supplier<String> messageSupplier, Optional<R> partialResult) {
        public String message() {
            return messageSupplier.get();
        }
    }

    private final R value;
    /**
     * Each result holds only a value or an error, with no Lifecycle as in DataFixerUpper, so no
     * lifecycle is kept or combined by map or flatMap here.
     */
    private final Error<R> error;

    private DataResult(R value, Error<R> error) {
        this.value = value;
        this.error = error;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(result, null);
    }

    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(null, new Error<>(message, Optional.empty()));
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(null, new Error<>(message, Optional.ofNullable(partialResult)));
    }

    public boolean isSuccess() {
        return error == null;
    }

    public boolean isError() {
        return error != null;
    }

    public Optional<R> result() {
        return error == null ? Optional.ofNullable(value) : Optional.empty();
    }

    public Optional<Error<R>> error() {
        return Optional.ofNullable(error);
    }

    /** The value; on error the partial value (if any) after the message is handed to {@code onError}. */
    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (error == null) {
            return Optional.ofNullable(value);
        }
        onError.accept(error.message());
        return error.partialResult();
    }

    public Optional<R> resultOrPartial() {
        return error == null ? Optional.ofNullable(value) : error.partialResult();
    }

    public <E extends Throwable> R getOrThrow(Function<String, E> exceptionSupplier) throws E {
        if (error != null) {
            throw exceptionSupplier.apply(error.message());
        }
        return value;
    }

    public R getOrThrow() {
        return getOrThrow(IllegalStateException::new);
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        if (error == null) {
            return success(function.apply(value));
        }
        return new DataResult<>(null, new Error<>(error.messageSupplier(), error.partialResult().map(function)));
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (error == null) {
            return function.apply(value);
        }
        Optional<DataResult<T>> partial = error.partialResult().map(function);
        Supplier<String> message = partial.flatMap(DataResult::error)
                .<Supplier<String>>map(e -> () -> error.message() + "; " + e.message())
                .orElse(error.messageSupplier());
        return new DataResult<>(null, new Error<>(message, partial.flatMap(DataResult::resultOrPartial)));
    }

    public DataResult<R> mapError(Function<String, String> function) {
        if (error == null) {
            return this;
        }
        return new DataResult<>(null, new Error<>(() -> function.apply(error.message()), error.partialResult()));
    }

    @Override
    public String toString() {
        // Prints only the message for an error, unlike DataFixerUpper, which also appends any
        // partial value after a colon.
        return error == null ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + error.message() + "']";
    }
}
