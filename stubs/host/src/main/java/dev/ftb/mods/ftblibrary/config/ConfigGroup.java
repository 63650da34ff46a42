// Stand-in for FTB Library's ConfigGroup (the host, not shipped with the mod): a named set of editable string values
// and the callback told when an edit is accepted or cancelled.
package dev.ftb.mods.ftblibrary.config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class ConfigGroup {

    /** One string value: its name, current value, where an accepted value goes, and its default. */
    public record StringValue(String name, String value, Consumer<String> setter, String defaultValue) {}

    private final String id;
    private final ConfigCallback savedCallback;
    private final List<StringValue> values = new ArrayList<>();

    public ConfigGroup(String id, ConfigCallback savedCallback) {
        this.id = id;
        this.savedCallback = savedCallback;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns nothing here, unlike FTB Library, which returns the added value.
     */
    public void addString(String name, String value, Consumer<String> setter, String defaultValue) {
        values.add(new StringValue(name, value, setter, defaultValue));
    }

    public List<StringValue> getValues() {
        return values;
    }

    public void save(boolean accepted) {
        savedCallback.save(accepted);
    }
}
