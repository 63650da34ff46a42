// Stand-in for Lightman's Currency's MoneyValue (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.value;

public abstract class MoneyValue {
    /** The amount in the smallest unit of its currency. */
    public abstract long getCoreValue();

    /** Which currency this is; values of the same name add up. */
    public abstract String getUniqueName();

    /** A value of the same currency with another amount. */
    public abstract MoneyValue withCoreValue(long coreValue);

    public boolean isEmpty() {
        return getCoreValue() <= 0;
    }
}
