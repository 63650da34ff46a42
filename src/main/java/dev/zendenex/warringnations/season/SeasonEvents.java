package dev.zendenex.warringnations.season;

import dev.zendenex.warringnations.api.DomainEvent;

/** Season domain events. */
public final class SeasonEvents {
	/**
	 * Holder for event records only; it is never instantiated.
	 */
	private SeasonEvents() {
	}

	/** A season wipe finished: stats were archived and progress reset nation-side. */
	public record SeasonWiped(int archivedSeasonNumber, int leaderboardSize) implements DomainEvent {
	}
}
