// Stand-in for Impactor's EconomyResultType (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy.transactions.details;

public enum EconomyResultType {
    SUCCESS,
    NOT_ENOUGH_FUNDS,
    INVALID
}
