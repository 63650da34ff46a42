package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * A player village: a named, leader-led group of member players.
 *
 * <p>The owning nation is an <em>optional</em> reference: a village with an owning
 * nation is subordinate to it; a standalone village has no owner and is owned by
 * its residents.
 *
 * <p>Pure-domain and Minecraft-free.
 */
public final class Village {
	private final VillageId id;
	private String name;
	private UUID leader;
	/** The owning nation, or {@code null} for a standalone (player-owned) village. */
	private NationId owningNation;
	/**
	 * Keeps insertion order, so the founding leader is listed first.
	 */
	private final Set<UUID> members = new LinkedHashSet<>();
	private final long foundedAt;
	/** Epoch-millis of the last capture; anchors the post-capture immunity. */
	private long lastCapturedAt;

	/**
	 * owningNation may be null, which makes the village standalone. lastCapturedAt starts at 0,
	 * which isImmune treats as never captured. The leader starts as the only member.
	 */
	public Village(final VillageId id, final String villageName, final UUID initialLeader, final NationId owningNation, final long foundedAt) {
		this.id = Objects.requireNonNull(id);
		this.name = Objects.requireNonNull(villageName);
		this.leader = Objects.requireNonNull(initialLeader);
		this.owningNation = owningNation;
		this.foundedAt = foundedAt;
		this.members.add(initialLeader);
	}

	public VillageId id() {
		return id;
	}

	public String name() {
		return name;
	}

	public UUID leader() {
		return leader;
	}

	/** The owning nation, or empty for a standalone (player-owned) village. */
	public Optional<NationId> owningNation() {
		return Optional.ofNullable(owningNation);
	}

	/** True when the village is owned by its residents, not a nation. */
	public boolean isStandalone() {
		return owningNation == null;
	}

	/** UUIDs of every member player (includes the leader). */
	public Set<UUID> members() {
		return Collections.unmodifiableSet(members);
	}

	public boolean hasMember(final UUID uuid) {
		return members.contains(uuid);
	}

	public int memberCount() {
		return members.size();
	}

	public long foundedAt() {
		return foundedAt;
	}

	/** Epoch-millis of the last capture. */
	public long lastCapturedAt() {
		return lastCapturedAt;
	}

	public void setName(final String newName) {
		this.name = Objects.requireNonNull(newName);
	}

	/** Promote a member to leader; they are guaranteed to be a member afterwards. */
	public void setLeader(final UUID newLeader) {
		this.leader = Objects.requireNonNull(newLeader);
		// Adding the new leader keeps the rule that the leader is a member; the old leader stays a
		// member.
		this.members.add(newLeader);
	}

	/** Switch affiliation (e.g. on conquest); {@code null} makes it standalone. */
	public void setOwningNation(final NationId newOwner) {
		this.owningNation = newOwner;
	}

	/** Stamps the moment of the last capture (anchors immunity). */
	public void setLastCapturedAt(final long epochMillis) {
		// A value of 0 or less turns off immunity in isImmune.
		this.lastCapturedAt = epochMillis;
	}

	/**
	 * Adds a member.
	 *
	 * @return {@code true} if they joined, {@code false} if already a member
	 */
	public boolean addMember(final UUID uuid) {
		return members.add(uuid);
	}

	/**
	 * Removes a member. Handing off leadership when the leader leaves is left
	 * to the caller.
	 *
	 * @return {@code true} if they were removed, {@code false} if not a member
	 */
	public boolean removeMember(final UUID uuid) {
		// Removing the leader is allowed here and leaves leader() naming a non-member until the
		// caller assigns a new one.
		return members.remove(uuid);
	}
}
