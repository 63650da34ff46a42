/*
 * Holds the domain event emitted after a season wipe, carrying the number of the season that ended
 * and its leaderboard row count.
 */
package dev.zendenex.nationsandwars.season;

import dev.zendenex.nationsandwars.api.DomainEvent;

public final class SeasonEvents {

    private SeasonEvents() {}

    public record SeasonWiped(int archivedSeasonNumber, int leaderboardSize) implements DomainEvent {}
}
