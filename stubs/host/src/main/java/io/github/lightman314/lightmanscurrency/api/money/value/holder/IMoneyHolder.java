// Stand-in for Lightman's Currency's IMoneyHolder (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.value.holder;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;

public interface IMoneyHolder {
    /** Adds the value; returns what could not be added (empty when all of it was). */
    MoneyValue insertMoney(MoneyValue value, boolean simulate);

    /** Takes the value; returns what could not be taken (empty when all of it was). */
    MoneyValue extractMoney(MoneyValue value, boolean simulate);
}
