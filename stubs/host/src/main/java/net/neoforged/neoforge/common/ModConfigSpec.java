// Stand-in for NeoForge's ModConfigSpec (the host, not shipped with the mod): only what Warring Nations calls.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A config spec: values with paths, defaults and checks. Loaded from a TOML file (night-config):
 * absent or invalid values are written back with their defaults. Values read before the file is
 * loaded throw IllegalStateException.
 */
public class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private CommentedFileConfig config;
    private Path file;
    private long loadedStamp;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
        for (ConfigValue<?> v : this.values) v.spec = this;
    }

    /** Loads (or creates) the file at {@code path}, correcting absent or invalid values to their defaults. */
    public synchronized void load(Path path) {
        try {
            if (path.getParent() != null) Files.createDirectories(path.getParent());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (config != null) config.close();
        this.file = path;
        this.config = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        reload();
    }

    private void reload() {
        config.load();
        boolean changed = !Files.exists(file);
        // Keys in the file that no value defines are left in place, unlike NeoForge's correction,
        // which removes them.
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            if (raw == null || !v.valueSpec.test(v.convert(raw))) {
                config.set(v.path, v.defaultValue);
                changed = true;
            }
            if (v.comment != null) config.setComment(v.path, v.comment);
            v.cache = null;
        }
        if (changed) config.save();
        loadedStamp = stamp();
    }

    private long stamp() {
        try {
            return Files.getLastModifiedTime(file).toMillis();
        } catch (IOException e) {
            return 0L;
        }
    }

    /** Re-reads the file if it was changed on disk since it was loaded. */
    private synchronized void refreshIfChanged() {
        if (config != null && stamp() != loadedStamp) reload();
    }

    public boolean isLoaded() {
        return config != null;
    }

    /** The check a value must pass to be accepted. */
    public static final class ValueSpec {
        private final Predicate<Object> validator;

        ValueSpec(Predicate<Object> validator) {
            this.validator = validator;
        }

        public boolean test(Object value) {
            return value != null && validator.test(value);
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        final T defaultValue;
        final String comment;
        final ValueSpec valueSpec;
        private final Function<Object, Object> converter;
        ModConfigSpec spec;
        T cache;

        ConfigValue(List<String> path, T defaultValue, String comment, Predicate<Object> validator,
                    Function<Object, Object> converter) {
            this.path = List.copyOf(path);
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.valueSpec = new ValueSpec(validator);
            this.converter = converter;
        }

        Object convert(Object raw) {
            try {
                return converter.apply(raw);
            } catch (RuntimeException e) {
                return null;
            }
        }

        public List<String> getPath() {
            return path;
        }

        public ValueSpec getSpec() {
            return valueSpec;
        }

        public T getDefault() {
            return defaultValue;
        }

        @SuppressWarnings("unchecked")
        public T get() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
            }
            T cached = cache;
            if (cached != null) return cached;
            Object value = convert(spec.config.get(path));
            T result = valueSpec.test(value) ? (T) value : defaultValue;
            cache = result;
            return result;
        }

        public void set(T value) {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot set config value before config is loaded: " + String.join(".", path));
            }
            spec.config.set(path, value);
            cache = value;
        }

        /** Writes the config file with the current values. */
        public void save() {
            if (spec == null || spec.config == null) {
                throw new IllegalStateException("Cannot save config value before config is loaded: " + String.join(".", path));
            }
            synchronized (spec) {
                spec.config.save();
                spec.loadedStamp = spec.stamp();
            }
        }

        /** Drops the cached value; the next read takes it from the file (re-read if it changed on disk). */
        public void clearCache() {
            // Unlike NeoForge, where clearing the cache only drops the value, this also re-reads
            // the whole file when its modification time differs from the last load or save.
            cache = null;
            if (spec != null) spec.refreshIfChanged();
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, Boolean def, String comment) {
            super(path, def, comment, o -> o instanceof Boolean, raw -> raw instanceof Boolean ? raw : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, int min, int max, String comment) {
            super(path, def, comment, o -> o instanceof Integer i && i >= min && i <= max,
                    raw -> raw instanceof Number n && n.longValue() == n.intValue() && !(raw instanceof Double || raw instanceof Float)
                            ? (Object) n.intValue() : null);
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(List<String> path, long def, long min, long max, String comment) {
            super(path, def, comment, o -> o instanceof Long l && l >= min && l <= max,
                    raw -> raw instanceof Number n && !(raw instanceof Double || raw instanceof Float) ? (Object) n.longValue() : null);
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, double min, double max, String comment) {
            super(path, def, comment, o -> o instanceof Double d && d >= min && d <= max,
                    raw -> raw instanceof Number n ? (Object) n.doubleValue() : null);
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> currentPath = new ArrayList<>();
        private String pendingComment;

        public Builder comment(String comment) {
            pendingComment = comment;
            return this;
        }

        public Builder push(String path) {
            currentPath.add(path);
            return this;
        }

        public Builder pop() {
            if (currentPath.isEmpty()) throw new IllegalStateException("pop() without push()");
            currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> pathOf(String name) {
            List<String> p = new ArrayList<>(currentPath);
            p.add(name);
            return p;
        }

        private String takeComment() {
            String c = pendingComment;
            pendingComment = null;
            return c;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(pathOf(path), defaultValue, takeComment()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(pathOf(path), defaultValue, takeComment(), type::isInstance,
                    raw -> type.isInstance(raw) ? raw : null));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(path), defaultValue, min, max, takeComment()));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(new LongValue(pathOf(path), defaultValue, min, max, takeComment()));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(pathOf(path), defaultValue, min, max, takeComment()));
        }

        public <T> ConfigValue<T> defineInList(String path, T defaultValue, Collection<? extends T> acceptableValues) {
            List<? extends T> accepted = List.copyOf(acceptableValues);
            Class<?> type = defaultValue.getClass();
            return add(new ConfigValue<>(pathOf(path), defaultValue, takeComment(), accepted::contains,
                    raw -> type.isInstance(raw) ? raw : null));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue,
                                                                      Predicate<Object> elementValidator) {
            Predicate<Object> validator = o -> o instanceof List<?> list && list.stream().allMatch(elementValidator);
            return add(new ConfigValue<>(pathOf(path), List.copyOf(defaultValue), takeComment(), validator,
                    raw -> raw instanceof List<?> list ? List.copyOf(list) : null));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(values);
        }
    }
}
