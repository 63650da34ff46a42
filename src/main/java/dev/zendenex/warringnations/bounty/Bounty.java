package dev.zendenex.warringnations.bounty;

import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

/**
 * A standing reward on a player's head, posted by a nation.
 */
public record Bounty(
        UUID targetPlayer,
        NationId posterNation,
        long amount,
        long postedAtEpochMillis
) {
}
