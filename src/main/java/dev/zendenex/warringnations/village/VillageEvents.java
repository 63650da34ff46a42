package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Set;
import java.util.UUID;

/**
 * Domain events emitted by the Village aggregate. All are pure-data records.
 */
public final class VillageEvents {
	/**
	 * Namespace for the event records only; it cannot be instantiated.
	 */
	private VillageEvents() {
	}

	public record Founded(
			VillageId villageId,
			String name,
			UUID leader,
			NationId owningNation // null when standalone
	) implements DomainEvent {
	}

	/**
	 * The record keeps the sets it is given by reference.
	 */
	public record Disbanded(
			VillageId villageId,
			String name,
			Set<UUID> memberIds,
			Set<ClaimKey> releasedChunks
	) implements DomainEvent {
	}

	public record Renamed(
			VillageId villageId,
			String oldName,
			String newName
	) implements DomainEvent {
	}

	public record Claimed(VillageId villageId, ClaimKey chunk) implements DomainEvent {
	}

	/** A chunk shed from the village. */
	public record Unclaimed(VillageId villageId, ClaimKey chunk) implements DomainEvent {
	}

	public record MemberJoined(VillageId villageId, UUID playerId) implements DomainEvent {
	}

	public record MemberLeft(VillageId villageId, UUID playerId) implements DomainEvent {
	}

	/**
	 * oldLeader and newLeader may be equal if a caller emits this for a no-op change.
	 */
	public record LeaderChanged(VillageId villageId, UUID oldLeader, UUID newLeader) implements DomainEvent {
	}

	/**
	 * The village's owning nation changed. {@code newNation} is {@code null} for a
	 * standalone village.
	 */
	public record AffiliationChanged(
			VillageId villageId,
			NationId oldNation,
			NationId newNation,
			boolean byConquest
	) implements DomainEvent {
	}

	/** An attacking nation began a siege of the village. */
	public record SiegeStarted(VillageId villageId, NationId attacker) implements DomainEvent {
	}

	/** A siege's progress decayed to zero before capture. */
	public record SiegeLifted(VillageId villageId, NationId attacker) implements DomainEvent {
	}
}
