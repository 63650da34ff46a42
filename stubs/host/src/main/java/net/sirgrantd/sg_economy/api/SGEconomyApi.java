// Stand-in for SG Economy's SGEconomyApi (the host, not shipped with the mod): only what Warring Nations calls.
package net.sirgrantd.sg_economy.api;

public class SGEconomyApi {
}
