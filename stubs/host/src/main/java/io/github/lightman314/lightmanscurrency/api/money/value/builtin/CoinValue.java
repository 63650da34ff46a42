// Stand-in for Lightman's Currency's CoinValue (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.value.builtin;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

public final class CoinValue extends MoneyValue {
    private final String chain;
    private final long coreValue;

    private CoinValue(String chain, long coreValue) {
        this.chain = chain;
        this.coreValue = coreValue;
    }

    /** A coin value of the given coin chain, counted in that chain's smallest coin. */
    public static CoinValue fromNumber(String chain, long coreValue) {
        return new CoinValue(chain, coreValue);
    }

    @Override
    public long getCoreValue() {
        return coreValue;
    }

    @Override
    public String getUniqueName() {
        return "coin!" + chain;
    }

    @Override
    public MoneyValue withCoreValue(long value) {
        return new CoinValue(chain, value);
    }

    @Override
    public String toString() {
        return coreValue + " " + getUniqueName();
    }
}
