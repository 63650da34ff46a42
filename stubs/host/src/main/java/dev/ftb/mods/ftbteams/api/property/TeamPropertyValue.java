// Stand-in for FTB Teams' TeamPropertyValue (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.property;

/** The value a team holds for one property. */
public class TeamPropertyValue<T> {
    private final TeamProperty<T> property;
    private final T value;

    public TeamPropertyValue(TeamProperty<T> property, T value) {
        this.property = property;
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public TeamPropertyValue<T> copy() {
        return new TeamPropertyValue<>(property, value);
    }
}
