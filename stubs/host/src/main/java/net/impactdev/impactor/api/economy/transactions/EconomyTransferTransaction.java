// Stand-in for Impactor's EconomyTransferTransaction (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy.transactions;

public class EconomyTransferTransaction {
}
