// Stand-in for FTB Teams' TeamProperty (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api.property;

/** A named team property with its default value. Properties are compared by identity. */
public class TeamProperty<T> {
    private final String id;
    private final T defaultValue;

    public TeamProperty(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String getId() {
        return id;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    @Override
    public String toString() {
        return id;
    }
}
