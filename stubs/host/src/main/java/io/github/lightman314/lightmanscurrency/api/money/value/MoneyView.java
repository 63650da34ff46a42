// Stand-in for Lightman's Currency's MoneyView (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.value;

import java.util.Map;

/** A read-only snapshot of what a holder stores, one value per currency. */
public final class MoneyView {
    private final Map<String, MoneyValue> values;

    public MoneyView(Map<String, MoneyValue> values) {
        this.values = Map.copyOf(values);
    }

    /** The stored value of one currency, or null when none is stored. */
    public MoneyValue valueOf(String uniqueName) {
        return values.get(uniqueName);
    }
}
