package dev.zendenex.nationsandwars.koth;

import dev.zendenex.nationsandwars.claim.ClaimKey;

/**
 * A King-of-the-Hill site: a single chunk that periodically hosts a round. Every
 * {@code intervalTicks} of game time, for {@code durationTicks} of game time, the
 * mod tallies which nation has the most presence in the chunk; the highest tally at
 * round end wins {@link KothScheduler} prize money into its treasury.
 */
public record KothSite(String id, ClaimKey chunk, int intervalTicks, int durationTicks) {
}
