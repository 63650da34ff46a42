package dev.zendenex.warringnations.season;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

/** Ordered archive of every season-close summary recorded so far. */
public final class SeasonArchiveStore {
	private final List<SeasonSummary> seasons = new ArrayList<>();

	/** Records a finished season's summary. */
	public void record(SeasonSummary summary) {
		seasons.add(summary);
	}

	public List<SeasonSummary> all() {
		// The view reads through to the live list, so later records show up in it, but callers
		// cannot change the archive through it.
		return Collections.unmodifiableList(seasons);
	}

	/** The most recent archived season, if any. */
	public Optional<SeasonSummary> latest() {
		return seasons.isEmpty() ? Optional.empty() : Optional.of(seasons.get(seasons.size() - 1));
	}

	/** Appends an already-serialized summary when loading persisted state. */
	public void restore(SeasonSummary summary) {
		// Same append as record; the order of restore calls decides which summary latest()
		// returns.
		seasons.add(summary);
	}

	public void clear() {
		seasons.clear();
	}
}
