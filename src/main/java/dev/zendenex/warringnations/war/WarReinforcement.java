package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Optional;

/**
 * Pure-Java eligibility check for reinforcing an ally's war. Decides whether
 * {@code reinforcer} may join the {@code reinforcedAlly} vs {@code opponent}
 * war. The relations are pre-resolved by the caller and passed in as booleans.
 * Returns the reason it is not allowed, or empty when it is.
 */
public final class WarReinforcement {
    private WarReinforcement() {
    }

    public static Optional<String> checkEligibility(
            NationId reinforcer, NationId reinforcedAlly, NationId opponent,
            boolean reinforcerAndReinforcedAreAllied,
            boolean allyAndOpponentAtWar,
            boolean reinforcerAlreadyAtWarWithOpponent) {
        // Checks run in this order and the first failure is returned, so the same-nation checks
        // come before the relation flags. reinforcer is the receiver of equals and must not be
        // null.
        if (reinforcer.equals(reinforcedAlly)) {
            return Optional.of("You cannot reinforce your own nation.");
        }
        if (reinforcer.equals(opponent)) {
            return Optional.of("You cannot declare war on your own nation.");
        }
        if (!reinforcerAndReinforcedAreAllied) {
            return Optional.of("You can only reinforce a nation you are allied with.");
        }
        if (!allyAndOpponentAtWar) {
            return Optional.of("That nation is not currently at war with the nation you named.");
        }
        // Only reached once the ally and the opponent are confirmed at war.
        if (reinforcerAlreadyAtWarWithOpponent) {
            return Optional.of("Your nation is already at war with that nation.");
        }
        return Optional.empty();
    }
}
