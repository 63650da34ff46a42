/*
 * Keeps the in-memory state of governing bodies: entities arranged in parent/child trees under an
 * owning nation, role memberships, per-entity role definitions, proposals with their votes, and
 * per-subject resource balances. Each mutating method checks its input, updates the primary map
 * together with its lookup indexes, and returns the domain events for the change, or an empty list
 * when nothing changed. Removing an entity cascades to its descendants, memberships, role
 * definitions and proposals. The restore methods rebuild state when loading without applying
 * limits, and entities should be restored before proposals so that open proposals get indexed
 * under their owner.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.nbt.CompoundTag;

public final class GovRegistry {

	/**
	 * Caps enforced by the normal mutators but not by the restore methods; reaching a cap makes
	 * the call return no events (or the unchanged balance) instead of throwing.
	 */
	public static final int MAX_ENTITIES_PER_NATION = 200;
	public static final int MAX_OPEN_PROPOSALS_PER_NATION = 100;
	public static final int MAX_MEMBERSHIPS_PER_ENTITY = 2_000;
	public static final int MAX_VOTES_PER_PROPOSAL = 2_000;
	public static final int MAX_RESOURCE_TYPES_PER_SUBJECT = 50;

	/**
	 * Primary store of entities. The maps below are indexes that every add and remove must keep in
	 * step with it.
	 */
	private final Map<GovEntityId, GovEntity> entities = new LinkedHashMap<>();
	private final Map<GovEntityId, Set<GovEntityId>> childrenByParent = new LinkedHashMap<>();
	private final Map<NationId, Set<GovEntityId>> entitiesByOwner = new LinkedHashMap<>();
	private final Map<GovEntityId, List<GovMembership>> membershipsByEntity = new LinkedHashMap<>();
	/**
	 * Keyed by the subject's encoded string, so subject lookups rely on encode() giving the same
	 * string for equal subjects.
	 */
	private final Map<String, List<GovMembership>> membershipsBySubject = new LinkedHashMap<>();
	private final Map<GovEntityId, GovRoleDefinitions> roleDefinitionsByEntity = new LinkedHashMap<>();
	private final Map<UUID, GovProposal> proposals = new LinkedHashMap<>();
	/**
	 * Holds only proposals still OPEN and drives the per-nation open-proposal cap.
	 */
	private final Map<NationId, Set<UUID>> openProposalsByOwner = new LinkedHashMap<>();
	private final Map<UUID, List<GovVote>> votesByProposal = new LinkedHashMap<>();
	private final Map<String, Map<String, Double>> resourcesBySubject = new LinkedHashMap<>();

	private NationDirectory nationDirectory;

	/**
	 * A null parent makes a root entity. A duplicate id, a parent not yet registered, or an owner
	 * already holding 200 entities gives an empty list with no change.
	 */
	public List<DomainEvent> createEntity(GovEntityId id, NationId ownerNation, String kind, String name, GovEntityId parent) {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(ownerNation, "ownerNation");
		Objects.requireNonNull(kind, "kind");
		Objects.requireNonNull(name, "name");
		if (this.entities.containsKey(id)) return List.of();
		if (parent != null && !this.entities.containsKey(parent)) return List.of();
		if (this.entitiesByOwner.getOrDefault(ownerNation, Set.of()).size() >= MAX_ENTITIES_PER_NATION) return List.of();
		GovEntity entity = new GovEntity(id, ownerNation, kind, Optional.ofNullable(parent), name);
		this.entities.put(id, entity);
		this.entitiesByOwner.computeIfAbsent(ownerNation, ignored -> new LinkedHashSet<>()).add(id);
		if (parent != null) {
			this.childrenByParent.computeIfAbsent(parent, ignored -> new LinkedHashSet<>()).add(id);
		}
		return List.of(new GovEvents.EntityCreated(id, ownerNation, kind, parent, name));
	}

	/**
	 * Walks breadth-first from id through childrenByParent, so parents are removed before their
	 * children. The visited set stops a repeated id from being processed twice.
	 */
	public List<DomainEvent> removeEntity(GovEntityId id) {
		if (!this.entities.containsKey(id)) return List.of();
		List<DomainEvent> events = new ArrayList<>();
		Set<GovEntityId> visited = new LinkedHashSet<>();
		ArrayDeque<GovEntityId> toVisit = new ArrayDeque<>();
		toVisit.add(id);
		List<GovEntityId> order = new ArrayList<>();
		while (!toVisit.isEmpty()) {
			GovEntityId current = toVisit.poll();
			if (!visited.add(current)) continue;
			order.add(current);
			Set<GovEntityId> kids = this.childrenByParent.getOrDefault(current, Set.of());
			toVisit.addAll(kids);
		}
		// Removal runs only after the walk finishes, because removeOneEntity edits
		// childrenByParent while the walk still reads it.
		for (GovEntityId eid : order) {
			events.addAll(removeOneEntity(eid));
		}
		return events;
	}

	/**
	 * Returns EntityRemoved first, followed by one MembershipRevoked per membership. A null result
	 * from the map means a cascade already removed this id.
	 */
	private List<DomainEvent> removeOneEntity(GovEntityId id) {
		GovEntity entity = this.entities.remove(id);
		if (entity == null) return List.of();
		List<DomainEvent> events = new ArrayList<>();
		// Iterates a copy because doRevoke removes from the same list.
		for (GovMembership membership : List.copyOf(this.membershipsByEntity.getOrDefault(id, List.of()))) {
			doRevoke(membership);
			events.add(new GovEvents.MembershipRevoked(membership.entity(), membership.subject(), membership.role()));
		}
		this.membershipsByEntity.remove(id);
		this.roleDefinitionsByEntity.remove(id);
		Set<GovEntityId> owned = this.entitiesByOwner.get(entity.ownerNation());
		if (owned != null) {
			owned.remove(id);
			if (owned.isEmpty()) this.entitiesByOwner.remove(entity.ownerNation());
		}
		entity.parent().ifPresent(parent -> {
			Set<GovEntityId> siblings = this.childrenByParent.get(parent);
			if (siblings != null) {
				siblings.remove(id);
				if (siblings.isEmpty()) this.childrenByParent.remove(parent);
			}
		});
		this.childrenByParent.remove(id);
		// Drops proposals of any status that belong to this entity, along with their votes and
		// their entry in the owner's open set.
		for (UUID proposalId : List.copyOf(this.proposals.keySet())) {
			GovProposal p = this.proposals.get(proposalId);
			if (p == null || !p.entity().equals(id)) continue;
			this.proposals.remove(proposalId);
			this.votesByProposal.remove(proposalId);
			Set<UUID> open = this.openProposalsByOwner.get(entity.ownerNation());
			if (open != null) open.remove(proposalId);
		}
		events.add(0, new GovEvents.EntityRemoved(id));
		return events;
	}

	public Optional<GovEntity> entity(GovEntityId id) {
		return Optional.ofNullable(this.entities.get(id));
	}

	public Set<GovEntityId> childrenOf(GovEntityId id) {
		return Set.copyOf(this.childrenByParent.getOrDefault(id, Set.of()));
	}

	public Set<GovEntityId> entitiesOwnedBy(NationId nationId) {
		return Set.copyOf(this.entitiesByOwner.getOrDefault(nationId, Set.of()));
	}

	public List<GovEntity> allEntities() {
		return List.copyOf(this.entities.values());
	}

	/**
	 * True when candidate is ancestor itself or anywhere below it. Example: with A→B→C, (A, C)
	 * visits B, then C, and returns true, while (C, A) finds no children and returns false.
	 */
	public boolean isEntityOrDescendant(GovEntityId ancestor, GovEntityId candidate) {
		if (ancestor.equals(candidate)) return true;
		Set<GovEntityId> visited = new LinkedHashSet<>();
		ArrayDeque<GovEntityId> stack = new ArrayDeque<>(childrenOf(ancestor));
		while (!stack.isEmpty()) {
			GovEntityId id = stack.poll();
			if (!visited.add(id)) continue;
			if (id.equals(candidate)) return true;
			stack.addAll(childrenOf(id));
		}
		return false;
	}

	public List<DomainEvent> grantMembership(GovEntityId entity, GovSubject subject, String role, long gameTime) {
		return grantMembership(entity, subject, role, gameTime, null);
	}

	/**
	 * until is an absolute game time after which tick revokes the membership; null means it never
	 * expires. A subject may hold several memberships in one entity if each uses a different role.
	 */
	public List<DomainEvent> grantMembership(GovEntityId entity, GovSubject subject, String role, long gameTime, Long until) {
		Objects.requireNonNull(subject, "subject");
		Objects.requireNonNull(role, "role");
		if (!this.entities.containsKey(entity)) return List.of();
		List<GovMembership> existing = this.membershipsByEntity.getOrDefault(entity, List.of());
		for (GovMembership candidate : existing) {
			// An exact repeat of a subject/role pair is checked before the cap, so it yields no
			// event whatever the list size.
			if (candidate.subject().equals(subject) && candidate.role().equals(role)) return List.of();
		}
		if (existing.size() >= MAX_MEMBERSHIPS_PER_ENTITY) return List.of();
		GovMembership membership = new GovMembership(entity, subject, role, gameTime, until);
		this.membershipsByEntity.computeIfAbsent(entity, ignored -> new ArrayList<>()).add(membership);
		this.membershipsBySubject.computeIfAbsent(subject.encode(), ignored -> new ArrayList<>()).add(membership);
		return List.of(new GovEvents.MembershipGranted(entity, subject, role));
	}

	/**
	 * Removes only the first match; grantMembership keeps subject/role pairs unique per entity, so
	 * at most one exists.
	 */
	public List<DomainEvent> revokeMembership(GovEntityId entity, GovSubject subject, String role) {
		List<GovMembership> list = this.membershipsByEntity.get(entity);
		if (list == null) return List.of();
		for (GovMembership candidate : list) {
			if (candidate.subject().equals(subject) && candidate.role().equals(role)) {
				doRevoke(candidate);
				return List.of(new GovEvents.MembershipRevoked(entity, subject, role));
			}
		}
		return List.of();
	}

	/**
	 * Removes the membership from both indexes and drops a list once it is empty, so map keys
	 * exist only for entities and subjects that still have memberships.
	 */
	private void doRevoke(GovMembership membership) {
		List<GovMembership> byEntity = this.membershipsByEntity.get(membership.entity());
		if (byEntity != null) {
			byEntity.remove(membership);
			if (byEntity.isEmpty()) this.membershipsByEntity.remove(membership.entity());
		}
		List<GovMembership> bySubject = this.membershipsBySubject.get(membership.subject().encode());
		if (bySubject != null) {
			bySubject.remove(membership);
			if (bySubject.isEmpty()) this.membershipsBySubject.remove(membership.subject().encode());
		}
	}

	public List<GovMembership> membershipsOf(GovEntityId entity) {
		return List.copyOf(this.membershipsByEntity.getOrDefault(entity, List.of()));
	}

	public List<GovMembership> membershipsOf(GovSubject subject) {
		return List.copyOf(this.membershipsBySubject.getOrDefault(subject.encode(), List.of()));
	}

	/**
	 * Flattens the entity index into one immutable snapshot, ordered by entity insertion.
	 */
	public List<GovMembership> allMemberships() {
		ArrayList<GovMembership> out = new ArrayList<>();
		this.membershipsByEntity.values().forEach(out::addAll);
		return List.copyOf(out);
	}

	public void bindNationDirectory(NationDirectory nationDirectory) {
		this.nationDirectory = nationDirectory;
	}

	public GovRoleDefinitions roleDefinitionsOf(GovEntityId entity) {
		return this.roleDefinitionsByEntity.getOrDefault(entity, GovRoleDefinitions.empty());
	}

	/**
	 * The editor gets the stored definitions, or the empty set when none are stored. Its result is
	 * stored and RoleDefinitionsChanged is emitted even if nothing changed.
	 */
	public List<DomainEvent> editRoleDefinitions(GovEntityId entity, UnaryOperator<GovRoleDefinitions> editor) {
		if (!this.entities.containsKey(entity)) return List.of();
		GovRoleDefinitions current = roleDefinitionsOf(entity);
		GovRoleDefinitions updated = editor.apply(current);
		this.roleDefinitionsByEntity.put(entity, updated);
		return List.of(new GovEvents.RoleDefinitionsChanged(entity));
	}

	/**
	 * For an entity of kind "nation", when a directory is bound and the subject is a player, the
	 * answer comes from the nation itself and memberships are ignored. Otherwise each of the
	 * subject's memberships is checked: a role name with no definition is skipped, a supreme role
	 * allows everything, and any other role allows what its effective permissions contain.
	 */
	public boolean hasPermission(GovEntityId entity, GovSubject subject, NationPermission permission) {
		GovEntity ent = this.entities.get(entity);
		if (ent != null && "nation".equals(ent.kind()) && this.nationDirectory != null
				&& subject instanceof GovSubject.Player player) {
			return this.nationDirectory.findById(ent.ownerNation())
					.map(nation -> nation.can(player.playerId(), permission)).orElse(false);
		}
		GovRoleDefinitions definitions = roleDefinitionsOf(entity);
		for (GovMembership membership : membershipsOf(entity)) {
			if (!membership.subject().equals(subject)) continue;
			GovRoleDefinition role = definitions.byName(membership.role()).orElse(null);
			if (role == null) continue;
			if (definitions.isEffectivelySupreme(role.id())) return true;
			if (definitions.effectivePermissions(role.id()).contains(permission)) return true;
		}
		return false;
	}

	/**
	 * A membership expires when until <= gameTime; with until 100, a tick at 100 revokes it and a
	 * tick at 99 does not. The filter runs over a snapshot, so revoking inside the loop is
	 * allowed.
	 */
	public List<DomainEvent> tick(long gameTime) {
		List<GovMembership> expired = allMemberships().stream()
				.filter(membership -> membership.until() != null && membership.until() <= gameTime)
				.toList();
		if (expired.isEmpty()) return List.of();
		List<DomainEvent> events = new ArrayList<>(expired.size());
		for (GovMembership m : expired) {
			doRevoke(m);
			events.add(new GovEvents.MembershipRevoked(m.entity(), m.subject(), m.role()));
		}
		return events;
	}

	/**
	 * Returns the new balance, clamped at zero: a balance of 3 with delta -5 becomes 0. A new
	 * resource type for a subject that already has 50 types is refused and 0 is returned. An
	 * existing type is always updated.
	 */
	public double adjustResource(GovSubject subject, String resource, double deltaUnits) {
		Objects.requireNonNull(subject, "subject");
		Objects.requireNonNull(resource, "type");
		Map<String, Double> inner = this.resourcesBySubject.computeIfAbsent(subject.encode(), ignored -> new LinkedHashMap<>());
		double current = inner.getOrDefault(resource, 0.0D);
		if (!inner.containsKey(resource) && inner.size() >= MAX_RESOURCE_TYPES_PER_SUBJECT) return current;
		double next = Math.max(0.0D, current + deltaUnits);
		inner.put(resource, next);
		return next;
	}

	public double resourceOf(GovSubject subject, String resource) {
		return this.resourcesBySubject.getOrDefault(subject.encode(), Map.of()).getOrDefault(resource, 0.0D);
	}

	public Map<String, Double> resourcesOf(GovSubject subject) {
		return Map.copyOf(this.resourcesBySubject.getOrDefault(subject.encode(), Map.of()));
	}

	/**
	 * Subjects with an empty balance map are left out of the saved data.
	 */
	public Map<String, Map<String, Double>> allResourceBalancesForSave() {
		Map<String, Map<String, Double>> out = new LinkedHashMap<>();
		this.resourcesBySubject.forEach((encoded, inner) -> {
			if (inner.isEmpty()) return;
			out.put(encoded, Map.copyOf(inner));
		});
		return Map.copyOf(out);
	}

	/**
	 * Replaces all balances of the subject with a copy of the given map, without checking the type
	 * cap.
	 */
	public void restoreResourceBalances(GovSubject subject, Map<String, Double> resources) {
		this.resourcesBySubject.put(subject.encode(), new LinkedHashMap<>(resources));
	}

	/**
	 * A reused id or an unknown entity gives no change. The cap counts open proposals across every
	 * entity owned by the same nation. data is copied, so later edits by the caller do not reach
	 * the stored proposal.
	 */
	public List<DomainEvent> openProposal(UUID id, GovEntityId entity, GovSubject proposer, String kind, CompoundTag data, long gameTime) {
		Objects.requireNonNull(id, "id");
		Objects.requireNonNull(proposer, "proposer");
		Objects.requireNonNull(kind, "kind");
		if (this.proposals.containsKey(id)) return List.of();
		GovEntity owner = this.entities.get(entity);
		if (owner == null) return List.of();
		if (this.openProposalsByOwner.getOrDefault(owner.ownerNation(), Set.of()).size() >= MAX_OPEN_PROPOSALS_PER_NATION) return List.of();
		CompoundTag copy = data == null ? new CompoundTag() : data.copy();
		GovProposal proposal = new GovProposal(id, entity, proposer, kind, copy, GovProposalStatus.OPEN, gameTime, null);
		this.proposals.put(id, proposal);
		this.openProposalsByOwner.computeIfAbsent(owner.ownerNation(), ignored -> new LinkedHashSet<>()).add(id);
		return List.of(new GovEvents.ProposalOpened(id, entity, proposer, kind));
	}

	/**
	 * A voter's earlier vote is removed before the cap check, so a voter can change a vote when
	 * 2,000 votes are already stored, while a new voter is refused. weight is stored as given.
	 */
	public List<DomainEvent> castVote(UUID proposalId, GovSubject voter, String choice, double weight) {
		Objects.requireNonNull(voter, "voterSubject");
		Objects.requireNonNull(choice, "choice");
		GovProposal proposal = this.proposals.get(proposalId);
		if (proposal == null || proposal.status() != GovProposalStatus.OPEN) return List.of();
		List<GovVote> votes = this.votesByProposal.computeIfAbsent(proposalId, ignored -> new ArrayList<>());
		votes.removeIf(v -> v.voterSubject().equals(voter));
		if (votes.size() >= MAX_VOTES_PER_PROPOSAL) return List.of();
		votes.add(new GovVote(proposalId, voter, choice, weight));
		return List.of(new GovEvents.VoteCast(proposalId, voter, choice, weight));
	}

	public List<GovVote> votesOf(UUID proposalId) {
		return List.copyOf(this.votesByProposal.getOrDefault(proposalId, List.of()));
	}

	/**
	 * The proposal stays in the map with status RESOLVED and the resolution text, so votes and
	 * history remain readable. Only OPEN proposals can be resolved or cancelled.
	 */
	public List<DomainEvent> resolveProposal(UUID proposalId, String resolution) {
		GovProposal proposal = this.proposals.get(proposalId);
		if (proposal == null || proposal.status() != GovProposalStatus.OPEN) return List.of();
		GovProposal resolved = proposal.withStatus(GovProposalStatus.RESOLVED, resolution);
		this.proposals.put(proposalId, resolved);
		Set<UUID> open = this.openProposalsByOwner.get(ownerNationOf(proposal));
		if (open != null) open.remove(proposalId);
		return List.of(new GovEvents.ProposalResolved(proposalId, proposal.entity(), proposal.kind(), resolution));
	}

	/**
	 * Cancellation is reported with the same ProposalResolved event, using a null resolution.
	 */
	public List<DomainEvent> cancelProposal(UUID proposalId) {
		GovProposal proposal = this.proposals.get(proposalId);
		if (proposal == null || proposal.status() != GovProposalStatus.OPEN) return List.of();
		GovProposal cancelled = proposal.withStatus(GovProposalStatus.CANCELLED, null);
		this.proposals.put(proposalId, cancelled);
		Set<UUID> open = this.openProposalsByOwner.get(ownerNationOf(proposal));
		if (open != null) open.remove(proposalId);
		return List.of(new GovEvents.ProposalResolved(proposalId, proposal.entity(), proposal.kind(), null));
	}

	/**
	 * Returns null when the proposal's entity has been removed. Callers then find no open set, and
	 * the open index stays as it is.
	 */
	private NationId ownerNationOf(GovProposal proposal) {
		GovEntity owner = this.entities.get(proposal.entity());
		return owner == null ? null : owner.ownerNation();
	}

	public Optional<GovProposal> proposal(UUID proposalId) {
		return Optional.ofNullable(this.proposals.get(proposalId));
	}

	public List<GovProposal> allProposals() {
		return List.copyOf(this.proposals.values());
	}

	/**
	 * Iterates a copy because removeEntity shrinks and may delete the owner's set. Descendants
	 * owned by other nations are removed too, as part of each cascade.
	 */
	public List<DomainEvent> onNationDisbanded(NationId nationId) {
		List<DomainEvent> events = new ArrayList<>();
		for (GovEntityId entity : List.copyOf(this.entitiesByOwner.getOrDefault(nationId, Set.of()))) {
			events.addAll(removeEntity(entity));
		}
		return events;
	}

	/**
	 * Indexes the entity under its parent without checking that the parent exists, so entities can
	 * be restored in any order.
	 */
	public void restoreEntity(GovEntity entity) {
		this.entities.put(entity.id(), entity);
		this.entitiesByOwner.computeIfAbsent(entity.ownerNation(), ignored -> new LinkedHashSet<>()).add(entity.id());
		entity.parent().ifPresent(parent -> this.childrenByParent
				.computeIfAbsent(parent, ignored -> new LinkedHashSet<>()).add(entity.id()));
	}

	public void restoreMembership(GovMembership membership) {
		this.membershipsByEntity.computeIfAbsent(membership.entity(), ignored -> new ArrayList<>()).add(membership);
		this.membershipsBySubject.computeIfAbsent(membership.subject().encode(), ignored -> new ArrayList<>()).add(membership);
	}

	/**
	 * Only OPEN proposals are indexed, and only when their entity is already restored; an OPEN
	 * proposal whose entity is missing is stored but not counted against the cap.
	 */
	public void restoreProposal(GovProposal proposal) {
		this.proposals.put(proposal.id(), proposal);
		if (proposal.status() == GovProposalStatus.OPEN) {
			NationId owner = ownerNationOf(proposal);
			if (owner != null) {
				this.openProposalsByOwner.computeIfAbsent(owner, ignored -> new LinkedHashSet<>()).add(proposal.id());
			}
		}
	}

	public void restoreVote(GovVote vote) {
		this.votesByProposal.computeIfAbsent(vote.proposal(), ignored -> new ArrayList<>()).add(vote);
	}

	/**
	 * Null or empty definitions are not stored, so roleDefinitionsOf falls back to
	 * GovRoleDefinitions.empty() for that entity.
	 */
	public void restoreRoleDefinitions(GovEntityId entity, GovRoleDefinitions definitions) {
		if (definitions == null || definitions.list().isEmpty()) return;
		this.roleDefinitionsByEntity.put(entity, definitions);
	}

	public Map<GovEntityId, GovRoleDefinitions> allRoleDefinitionsForSave() {
		return Map.copyOf(this.roleDefinitionsByEntity);
	}

	public void clear() {
		this.entities.clear();
		this.childrenByParent.clear();
		this.entitiesByOwner.clear();
		this.membershipsByEntity.clear();
		this.membershipsBySubject.clear();
		this.proposals.clear();
		this.openProposalsByOwner.clear();
		this.votesByProposal.clear();
		this.resourcesBySubject.clear();
		this.roleDefinitionsByEntity.clear();
	}
}
