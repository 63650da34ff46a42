// Stand-in for Impactor's EconomyService (the host, not shipped with the mod): only what Warring Nations calls.
package net.impactdev.impactor.api.economy;

public class EconomyService {
}
