package dev.zendenex.warringnations.client.render;

import dev.zendenex.warringnations.network.WnClientState;
import dev.zendenex.warringnations.war.WarPhase;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Pure rules for the nation cape: which player, if any, renders a nation cape this
 * frame.
 */
public final class WnNationCapeRules {

    private WnNationCapeRules() {} // stateless utility

    // -- Public API --------------------------------------------------------------------------------------

    /**
     * The nation whose banner a player's cape shows, or empty when no nation cape
     * applies. A player wears a nation cape only when the feature is on, they belong
     * to a nation that has a custom banner - and, when the war-only rule is on too,
     * that nation is in an ongoing war.
     */
    public static Optional<WnClientState.NationEntry> capeNationFor(WnClientState state,
                                                                    UUID player,
                                                                    boolean enabled,
                                                                    boolean warOnly) {
        // Checks run cheapest first and each failure yields empty; a null state or player means no
        // cape rather than an error.
        if (!enabled || state == null || player == null) {
            return Optional.empty();
        }
        Optional<WnClientState.NationEntry> nation = state.nationOfPlayer(player);
        if (nation.isEmpty()) {
            return Optional.empty();
        }
        // A member of a nation with no synced design gets no nation cape.
        if (nation.get().customBanner() == null) {
            return Optional.empty();
        }
        // With warOnly off, the war list is never consulted.
        if (warOnly && !isAtWar(state.activeWars(), nation.get().nationId())) {
            return Optional.empty();
        }
        return nation;
    }

    /** True when a war this nation is part of is in any ongoing phase. */
    public static boolean isAtWar(List<WnClientState.WarEntry> wars, UUID nation) {
        if (wars == null || nation == null) {
            return false;
        }
        for (WnClientState.WarEntry war : wars) {
            // A nation on either side counts; one ongoing war is enough, whatever other finished
            // wars it has.
            if ((nation.equals(war.attacker()) || nation.equals(war.defender()))
                    && isOngoing(war.phase())) {
                return true;
            }
        }
        return false;
    }

    private static boolean isOngoing(String phase) {
        if (phase == null) {
            return true; // unknown phase over-keeps the cape rather than dropping it
        }
        try {
            // valueOf matches the exact constant name, so a differently cased phase string falls
            // into the catch.
            return WarPhase.valueOf(phase).isOngoing();
        } catch (IllegalArgumentException unknown) {
            return true; // an unrecognised phase counts as ongoing
        }
    }
}
