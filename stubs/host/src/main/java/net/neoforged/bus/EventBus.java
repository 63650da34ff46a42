// Stand-in for NeoForge's EventBus (the host, not shipped with the mod): the IEventBus the host creates.
package net.neoforged.bus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Keeps listeners by priority (then registration order) and calls those whose event type
 * matches a posted event. A listener added as a plain lambda or method reference has no visible
 * event type (erasure): it is tried, and a ClassCastException raised by the lambda's own cast
 * marks that event class as not its type. A cancelled event reaches no further listener.
 */
public class EventBus implements IEventBus {

    private static final class Listener {
        final EventPriority priority;
        final Class<?> type; // null: found out by trying
        final Consumer<Event> consumer;
        final Set<Class<?>> rejected = ConcurrentHashMap.newKeySet();

        Listener(EventPriority priority, Class<?> type, Consumer<Event> consumer) {
            this.priority = priority;
            this.type = type;
            this.consumer = consumer;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    private void add(EventPriority priority, Class<?> type, Consumer<?> consumer) {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.add(new Listener(priority, type, (Consumer<Event>) consumer));
        sorted.sort(Comparator.comparingInt(l -> l.priority.ordinal())); // stable sort keeps registration order
        listeners.clear();
        listeners.addAll(sorted);
    }

    @Override
    public <T extends Event> void addListener(Consumer<T> listener) {
        add(EventPriority.NORMAL, null, listener);
    }

    @Override
    public <T extends Event> void addListener(EventPriority priority, Consumer<T> listener) {
        add(priority, null, listener);
    }

    @Override
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        add(EventPriority.NORMAL, eventType, listener);
    }

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> cls = statics ? (Class<?>) target : target.getClass();
        for (Method m : allMethods(cls)) {
            SubscribeEvent sub = m.getAnnotation(SubscribeEvent.class);
            if (sub == null || Modifier.isStatic(m.getModifiers()) != statics) continue;
            if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) {
                throw new IllegalArgumentException("@SubscribeEvent method must take one event: " + m);
            }
            m.setAccessible(true);
            Object receiver = statics ? null : target;
            add(sub.priority(), m.getParameterTypes()[0], (Consumer<Event>) event -> invoke(m, receiver, event));
        }
    }

    private static List<Method> allMethods(Class<?> cls) {
        List<Method> out = new ArrayList<>();
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) out.add(m);
        }
        return out;
    }

    private static void invoke(Method m, Object receiver, Event event) {
        try {
            m.invoke(receiver, event);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException re) throw re;
            if (cause instanceof Error err) throw err;
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public <T extends Event> T post(T event) {
        for (Listener l : listeners) {
            if (event instanceof ICancellableEvent c && c.isCanceled()) break;
            if (l.type != null) {
                if (l.type.isInstance(event)) l.consumer.accept(event);
                continue;
            }
            if (l.rejected.contains(event.getClass())) continue;
            try {
                l.consumer.accept(event);
            } catch (ClassCastException e) {
                if (!isListenerTypeMismatch(e, event)) throw e;
                l.rejected.add(event.getClass());
            }
        }
        return event;
    }

    /** True when the cast that failed is the lambda's cast of the posted event to its parameter type. */
    private static boolean isListenerTypeMismatch(ClassCastException e, Event event) {
        String msg = e.getMessage();
        if (msg == null || !msg.startsWith("class " + event.getClass().getName() + " cannot be cast")) return false;
        StackTraceElement[] trace = e.getStackTrace();
        if (trace.length == 0) return true;
        String top = trace[0].getClassName();
        return top.equals(EventBus.class.getName()) || top.contains("$$Lambda");
    }
}
