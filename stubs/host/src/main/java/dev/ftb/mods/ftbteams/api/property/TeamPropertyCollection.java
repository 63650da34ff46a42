// Stand-in for FTB Teams' TeamPropertyCollection (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.property;

import java.util.function.BiConsumer;
import java.util.function.Predicate;

/** The property values of one team. */
public interface TeamPropertyCollection {
    <T> void forEach(BiConsumer<TeamProperty<T>, TeamPropertyValue<T>> consumer);

    TeamPropertyCollection copy();

    TeamPropertyCollection copyIf(Predicate<TeamProperty<?>> predicate);

    void updateFrom(TeamPropertyCollection collection);

    /** The value, or the property's default when unset. */
    <T> T get(TeamProperty<T> property);

    <T> void set(TeamProperty<T> property, T value);

    int size();
}
