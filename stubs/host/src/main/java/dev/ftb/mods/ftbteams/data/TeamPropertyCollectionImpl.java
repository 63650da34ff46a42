// Stand-in for FTB Teams' TeamPropertyCollectionImpl (the host, not shipped with the mod): a team's property values, in a map.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

/**
 * Holds a team's property values in an insertion-ordered map keyed by property; get falls back to
 * the property's default when unset, while copyIf and updateFrom store copied TeamPropertyValue
 * wrappers.
 */
public class TeamPropertyCollectionImpl implements TeamPropertyCollection {
    private final Map<TeamProperty<?>, TeamPropertyValue<?>> map = new LinkedHashMap<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T> void forEach(BiConsumer<TeamProperty<T>, TeamPropertyValue<T>> consumer) {
        map.forEach((k, v) -> consumer.accept((TeamProperty<T>) k, (TeamPropertyValue<T>) v));
    }

    @Override
    public TeamPropertyCollection copy() {
        return copyIf(p -> true);
    }

    @Override
    public TeamPropertyCollection copyIf(Predicate<TeamProperty<?>> predicate) {
        TeamPropertyCollectionImpl out = new TeamPropertyCollectionImpl();
        map.forEach((k, v) -> {
            if (predicate.test(k)) out.map.put(k, v.copy());
        });
        return out;
    }

    @Override
    public void updateFrom(TeamPropertyCollection collection) {
        collection.forEach((k, v) -> map.put(k, v.copy()));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T get(TeamProperty<T> property) {
        TeamPropertyValue<T> value = (TeamPropertyValue<T>) map.get(property);
        return value == null ? property.getDefaultValue() : value.getValue();
    }

    @Override
    public <T> void set(TeamProperty<T> property, T value) {
        map.put(property, new TeamPropertyValue<>(property, value));
    }

    @Override
    public int size() {
        return map.size();
    }
}
