// Stand-in for Ultimate Banking System's UltimateBankingApiProvider (the host, not shipped with the mod):
// only what Warring Nations looks up by reflection (integration/ubs/WnUbsEconomyProvider).
package net.austizz.ultimatebankingsystem.api;

public final class UltimateBankingApiProvider {
    private static volatile UltimateBankingApi api;

    private UltimateBankingApiProvider() {
    }

    /** The finance API, or null while Ultimate Banking System is not running. */
    public static UltimateBankingApi get() {
        return api;
    }

    /** Host side: starts the bank with no accounts. */
    public static UltimateBankingApi install() {
        api = new UltimateBankingApi();
        return api;
    }

    /** Host side: the bank is gone again. */
    public static void uninstall() {
        api = null;
    }
}
