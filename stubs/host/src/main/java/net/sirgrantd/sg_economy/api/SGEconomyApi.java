// Stand-in for SG Economy's SGEconomyApi (the host, not shipped with the mod): only what Warring Nations calls.
package net.sirgrantd.sg_economy.api;

public class SGEconomyApi {
    private static volatile EconomyEventProvider provider;

    /**
     * The wallet API. While SG Economy is not installed in this host it fails as the JVM does when a
     * mod's class is missing (NoClassDefFoundError), which is how callers detect its absence.
     */
    public static EconomyEventProvider get() {
        EconomyEventProvider current = provider;
        if (current == null) throw new NoClassDefFoundError("SG Economy is not installed in this host");
        return current;
    }

    /** Host side: installs SG Economy; wallets are read back from the world when a server runs. */
    public static EconomyEventProvider install() {
        provider = new EconomyEventProvider();
        return provider;
    }

    /** Host side: SG Economy absent again. */
    public static void uninstall() {
        provider = null;
    }
}
