// Stand-in for Impactor's EconomyTransaction (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy.transactions;

public class EconomyTransaction {
}
