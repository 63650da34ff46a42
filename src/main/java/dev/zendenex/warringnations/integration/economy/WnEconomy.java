package dev.zendenex.warringnations.integration.economy;

import dev.zendenex.warringnations.integration.impactor.WnImpactorIntegration;
import dev.zendenex.warringnations.integration.lightmanscurrency.WnLightmansCurrencyIntegration;
import dev.zendenex.warringnations.integration.sgeconomy.WnSgEconomyIntegration;

/**
 * Installs the first available economy integration, tried in the order
 * Impactor -> Lightman's Currency -> SGEconomy.
 */
public final class WnEconomy {

    private WnEconomy() {
    }

    /**
     * Installs the first integration whose bridge is available, or does nothing.
     */
    public static void installIfAvailable() {
        // Fixed priority: the first backend that installs wins.
        if (WnImpactorIntegration.installIfAvailable()) {
            return;
        }
        if (WnLightmansCurrencyIntegration.installIfAvailable()) {
            return;
        }
        WnSgEconomyIntegration.installIfAvailable();
    }
}
