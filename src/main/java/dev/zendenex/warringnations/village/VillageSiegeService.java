package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiPredicate;

/**
 * Ticks the siege that captures a village: an attacker outnumbering the
 * defenders in the village's chunks builds capture progress each second; that
 * progress decays once the attacker is no longer superior; and a village is
 * <em>immune</em> to capture for a window after its last capture.
 *
 * <p>Progress is accrued off world-tick divisibility ({@code tick % 20 == 0} →
 * once per second). The per-village logic lives in {@link #step}; {@link #tick}
 * feeds it live presence and the village store.
 */
public final class VillageSiegeService {
	/** Progress/decay accrue once per second. */
	public static final int TICKS_PER_STEP = 20;

	/**
	 * The active contest on a village: which foreign nation is besieging it and how
	 * far it has got.
	 */
	public record Siege(NationId attacker, int progressSeconds) {
	}

	/**
	 * Keyed by village, so there is at most one attacker gauge per village. Sieges are held in
	 * memory only.
	 */
	private final Map<VillageId, Siege> sieges = new HashMap<>();

	/**
	 * Advances every village's siege and returns the events produced.
	 *
	 * @param capture whether the attacker may capture from the owning nation
	 */
	public List<DomainEvent> tick(
			final long worldTick,
			final VillageStore store,
			final VillagePresence presence,
			final BiPredicate<NationId, NationId> capture,
			final WnGameplayConfig config,
			final long nowMillis
	) {
		// Master switch off → no capture at all.
		if (!config.villagesEnabled()) {
			return List.of();
		}
		// Once-per-second gate via world-tick divisibility.
		if (worldTick % TICKS_PER_STEP != 0) {
			return List.of();
		}
		// Purge in-memory sieges whose village no longer exists.
		if (!sieges.isEmpty()) {
			// Gauges of deleted villages are dropped before the empty-store check, so an empty
			// store still clears them.
			sieges.keySet().removeIf(id -> store.findById(id).isEmpty());
		}
		if (store.count() == 0) {
			return List.of(); // nothing to besiege; skip the per-second work entirely
		}
		// Clamp the numeric dials so a bad 0/negative config value can't collapse the siege.
		final int siegeSeconds = Math.max(1, config.villageSiegeSeconds());
		// The long literal keeps the product in long arithmetic: 5 minutes becomes 300000 ms.
		final long immunityMs = Math.max(0, config.villageSiegeImmunityMinutes()) * 60_000L;
		final int maxPerSecond = Math.max(1, config.villageSiegeMaxProgressPerSecond());
		final int decay = Math.max(0, config.villageSiegeDecayPerSecond());

		final List<DomainEvent> out = new ArrayList<>();
		// Iterates a copy because a capture inside step can change the store.
		for (final Village village : new ArrayList<>(store.all())) {
			out.addAll(step(village, store, presence, capture,
					siegeSeconds, immunityMs, nowMillis, maxPerSecond, decay));
		}
		return out;
	}

	/**
	 * One one-second step for one village: decide the attacker, grow or decay the
	 * gauge, and emit {@code SiegeStarted} / {@code SiegeLifted} / the capture. The
	 * capture events come from {@link VillageStore#capture}. {@code maxProgressPerSecond}
	 * caps the progress one second adds and {@code decayPerSecond} is the progress
	 * shed each second the attacker is not superior.
	 */
	private List<DomainEvent> step(
			final Village village,
			final VillageStore store,
			final VillagePresence presence,
			final BiPredicate<NationId, NationId> capture,
			final int captureSeconds,
			final long immunityMs,
			final long nowMillis,
			final int maxProgressPerSecond,
			final int decayPerSecond
	) {
		final VillageId villageId = village.id();

		// Post-capture immunity: no siege of a recently-captured village, and any
		// old gauge is dropped quietly.
		if (isImmune(village, immunityMs, nowMillis)) {
			sieges.remove(villageId);
			return List.of();
		}

		final NationId owner = village.owningNation().orElse(null);

		// The strongest eligible attacker present this second (by player count).
		final Map<NationId, Integer> attackers = presence.attackersIn(village);
		// A negative defender count is treated as zero.
		final int defenders = Math.max(0, presence.defendersIn(village));
		NationId strongest = null;
		int strongestCount = 0;
		for (final Map.Entry<NationId, Integer> e : attackers.entrySet()) {
			// Guard a null count before any arithmetic or the > compare unboxes it.
			final int count = e.getValue() == null ? 0 : e.getValue();
			if (count <= 0) {
				continue;
			}
			// A standalone village has a null owner, so the predicate is skipped and any nation
			// may besiege it.
			final NationId nation = e.getKey();
			// A nation besieging its own village isn't a capture; against an owning
			// nation the capture predicate must also allow it.
			if (nation.equals(owner) || (owner != null && !capture.test(nation, owner))) {
				continue;
			}
			// The test is strictly greater, so on a tie the nation the map yields first wins.
			if (count > strongestCount) {
				strongestCount = count;
				strongest = nation;
			}
		}

		final Siege current = sieges.get(villageId);
		// Attackers must strictly outnumber defenders: 3 attackers against 3 defenders is not
		// superior.
		final boolean superior = strongest != null && strongestCount > defenders;

		if (superior) {
			final List<DomainEvent> events = new ArrayList<>();
			Siege siege = current;
			// A different strongest nation starts again from zero, and the previous attacker's
			// progress is dropped without a SiegeLifted event.
			if (siege == null || !siege.attacker().equals(strongest)) {
				siege = new Siege(strongest, 0);
				events.add(new VillageEvents.SiegeStarted(villageId, strongest));
			}
			// Superiority above the defender count builds progress, capped per second.
			final int progress = siege.progressSeconds()
					+ Math.min(strongestCount - defenders, maxProgressPerSecond);
			if (progress >= captureSeconds) {
				// The gauge is removed before the capture. On later steps the capture stamp makes
				// the village immune while immunity is enabled.
				sieges.remove(villageId);
				events.addAll(store.capture(villageId, strongest, nowMillis));
			} else {
				sieges.put(villageId, new Siege(strongest, progress));
			}
			return events;
		}

		// Not superior this second: the gauge decays, and a siege reaching zero lifts.
		if (current == null) {
			return List.of();
		}
		// A decay of 0 holds a stalled siege at its current progress indefinitely.
		final int progress = current.progressSeconds() - decayPerSecond;
		// Example: progress 3 with decay 5 gives -2, and the siege lifts.
		if (progress <= 0) {
			sieges.remove(villageId);
			return List.of(new VillageEvents.SiegeLifted(villageId, current.attacker()));
		}
		sieges.put(villageId, new Siege(current.attacker(), progress));
		return List.of();
	}

	/**
	 * True while a village is immune to capture: a capture less than
	 * {@code immunityMs} ago, anchored to {@link Village#lastCapturedAt()}.
	 * {@code immunityMs <= 0} disables immunity.
	 */
	public static boolean isImmune(final Village village, final long immunityMs, final long nowMillis) {
		// A lastCapturedAt of 0 or less means the village was never captured.
		if (immunityMs <= 0 || village.lastCapturedAt() <= 0) {
			return false;
		}
		final long since = nowMillis - village.lastCapturedAt();
		// Example: immunity of 300000 ms and a capture at 1000 keep the village immune through
		// 300999. A capture stamped in the future is not immune.
		return since >= 0 && since < immunityMs;
	}

	/** The live siege gauge for a village, if any. */
	public Optional<Siege> siegeOn(final VillageId villageId) {
		return Optional.ofNullable(sieges.get(villageId));
	}

	/** Drops all in-memory sieges. */
	public void clear() {
		sieges.clear();
	}
}
