// Stand-in for Lightman's Currency's IBankAccount (the host, not shipped with the mod): only what Warring Nations calls.
package io.github.lightman314.lightmanscurrency.api.money.bank;

public interface IBankAccount {
}
