// Stand-in for Architectury's Event (the host, not shipped with the mod): the listener list behind
// the events the mod registers on (FTB Teams/Chunks events, client tick/HUD events).
package dev.architectury.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Listeners of type T; {@link #invoker()} is one T that calls them all in registration order. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** {@code invokerFactory} builds, from the live listener list, the T that calls every listener. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public void unregister(T listener) {
        listeners.remove(listener);
    }

    public T invoker() {
        return invoker;
    }
}
