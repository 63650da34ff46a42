// Stand-in for Lightman's Currency's IBankAccount (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.bank;

import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;

public interface IBankAccount {
    MoneyView getStoredMoney();

    MoneyValue insertMoney(MoneyValue value, boolean simulate);

    MoneyValue extractMoney(MoneyValue value, boolean simulate);
}
