package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Owns every {@link AllianceBloc}, the reverse index from a nation to its bloc, and pending
 * invites - pure logic, no Minecraft dependency.
 *
 * <p>Invariant: a nation is in at most one bloc at a time, and every bloc has a founder who is
 * always still a member (unless the whole bloc is disbanded with them).
 *
 * <p>Every mutating method returns the domain events it caused. Some no-ops (an invite that is
 * already pending, declining a non-existent invite) return an empty list rather than throwing.
 */
public final class AllianceBlocStore {
    /**
     * Members keep join order here, founder first, but snapshots use Set.copyOf, which does not
     * preserve that order.
     */
    private static final class MutableBloc {
        String name;
        NationId founder;
        final Set<NationId> members = new LinkedHashSet<>();
    }

    private final Map<BlocId, MutableBloc> blocs = new HashMap<>();
    /**
     * Every member of every bloc has exactly one entry here pointing at that bloc. Every mutator
     * updates both maps together.
     */
    private final Map<NationId, BlocId> memberIndex = new HashMap<>();
    /**
     * Sets can be left empty after accept or decline. pendingInvitesSnapshot skips empty sets.
     */
    private final Map<BlocId, Set<NationId>> pendingInvites = new HashMap<>();

    /** Creates a new bloc with {@code founder} as its sole member. */
    public List<DomainEvent> create(BlocId id, String name, NationId founder) {
        // Checked before any change, so a throw leaves the store untouched.
        if (memberIndex.containsKey(founder)) {
            throw new IllegalStateException("Your nation is already in a bloc");
        }
        MutableBloc bloc = new MutableBloc();
        bloc.name = name;
        bloc.founder = founder;
        bloc.members.add(founder);
        blocs.put(id, bloc);
        memberIndex.put(founder, id);
        return List.of(new AllianceBlocEvents.Created(id, name, founder));
    }

    /** Sends {@code invitee} an invite to join {@code blocId}, authored by {@code inviter} (who must be the founder). */
    public List<DomainEvent> invite(BlocId blocId, NationId inviter, NationId invitee) {
        MutableBloc bloc = require(blocId);
        if (!bloc.founder.equals(inviter)) {
            throw new IllegalStateException("Only the bloc founder can invite");
        }
        // The own-bloc check comes first so that case gets the more specific message.
        if (bloc.members.contains(invitee)) {
            throw new IllegalStateException(invitee + " is already in this bloc");
        }
        if (memberIndex.containsKey(invitee)) {
            throw new IllegalStateException("That nation is already in a different bloc");
        }
        // add returns false for a duplicate, so re-inviting is a silent no-op with no event.
        if (!pendingInvites.computeIfAbsent(blocId, ignored -> new HashSet<>()).add(invitee)) {
            return List.of(); // already invited
        }
        return List.of(new AllianceBlocEvents.InviteSent(blocId, inviter, invitee));
    }

    /** Accepts a pending invite. Throws if there isn't one, or the nation already joined another bloc. */
    public List<DomainEvent> accept(NationId nation, BlocId blocId) {
        Set<NationId> invites = pendingInvites.get(blocId);
        if (invites == null || !invites.contains(nation)) {
            throw new IllegalStateException("No pending invite from that bloc");
        }
        // This check runs before the invite is removed, so a nation already in another bloc keeps
        // its pending invite.
        if (memberIndex.containsKey(nation)) {
            throw new IllegalStateException("Your nation is already in a bloc");
        }
        invites.remove(nation);
        MutableBloc bloc = require(blocId);
        bloc.members.add(nation);
        memberIndex.put(nation, blocId);
        return List.of(new AllianceBlocEvents.MemberJoined(blocId, nation));
    }

    /** Declines/withdraws a pending invite. A no-op if none exists. */
    public List<DomainEvent> decline(NationId nation, BlocId blocId) {
        Set<NationId> invites = pendingInvites.get(blocId);
        // remove returns false when no invite was pending, so nothing happens and no event is
        // emitted.
        if (invites == null || !invites.remove(nation)) {
            return List.of();
        }
        return List.of(new AllianceBlocEvents.InviteDeclined(blocId, nation));
    }

    /**
     * Removes {@code nation} from its bloc. If that nation is the founder, the whole bloc is
     * disbanded instead (a founder leaving would otherwise orphan every member).
     */
    public List<DomainEvent> leave(NationId nation) {
        BlocId blocId = memberIndex.get(nation);
        if (blocId == null) {
            throw new IllegalStateException("Your nation is not in a bloc");
        }
        MutableBloc bloc = require(blocId);
        // Passing the founder as actor satisfies disband's founder check. Leaving as founder then
        // emits Disbanded, not MemberLeft.
        if (bloc.founder.equals(nation)) {
            return disband(blocId, nation);
        }
        bloc.members.remove(nation);
        memberIndex.remove(nation);
        return List.of(new AllianceBlocEvents.MemberLeft(blocId, nation));
    }

    /** Removes {@code target} from the bloc, authored by {@code actor}, who must be the founder. */
    public List<DomainEvent> kick(BlocId blocId, NationId actor, NationId target) {
        MutableBloc bloc = require(blocId);
        if (!bloc.founder.equals(actor)) {
            throw new IllegalStateException("Only the bloc founder can remove members");
        }
        // Checked before removal so the founder stays a member, which keeps the founder invariant.
        if (target.equals(actor)) {
            throw new IllegalStateException("The founder can't be kicked; use disband instead");
        }
        if (!bloc.members.remove(target)) {
            throw new IllegalStateException(target + " is not in this bloc");
        }
        memberIndex.remove(target);
        return List.of(new AllianceBlocEvents.MemberLeft(blocId, target));
    }

    /** Dissolves the whole bloc. Must be authored by the founder. */
    public List<DomainEvent> disband(BlocId blocId, NationId actor) {
        MutableBloc bloc = require(blocId);
        if (!bloc.founder.equals(actor)) {
            throw new IllegalStateException("Only the bloc founder can disband it");
        }
        // Copied before the index entries are cleared, so the event lists the full membership,
        // founder included.
        Set<NationId> formerMembers = Set.copyOf(bloc.members);
        for (NationId member : bloc.members) {
            memberIndex.remove(member);
        }
        blocs.remove(blocId);
        // Outstanding invites die with the bloc. Their invitees can no longer accept.
        pendingInvites.remove(blocId);
        return List.of(new AllianceBlocEvents.Disbanded(blocId, formerMembers));
    }

    /**
     * Removes {@code nation} from its bloc (if any) and from every pending invite set.
     */
    public List<DomainEvent> removeNation(NationId nation) {
        List<DomainEvent> events = new ArrayList<>();
        if (memberIndex.containsKey(nation)) {
            // If the nation is a founder, this disbands the whole bloc and removes the other
            // members as well.
            events.addAll(leave(nation));
        }
        // Invites are removed from every bloc's set, not just the nation's own bloc.
        pendingInvites.values().forEach(invites -> invites.remove(nation));
        return events;
    }

    /**
     * Removes every member or pending-invite reference to any nation ID that {@code keep}
     * rejects.
     */
    public List<DomainEvent> pruneOrphans(Predicate<NationId> keep) {
        // IDs are collected first because removeNation mutates both the index and the invite sets
        // during the loop. Once a rejected founder has disbanded its bloc, later members are no
        // longer indexed, so only their invites are touched and nothing throws.
        Set<NationId> referenced = new HashSet<>(memberIndex.keySet());
        pendingInvites.values().forEach(referenced::addAll);

        List<DomainEvent> events = new ArrayList<>();
        for (NationId id : referenced) {
            if (!keep.test(id)) {
                events.addAll(removeNation(id));
            }
        }
        return events;
    }

    // ---- Queries ----

    public Optional<AllianceBloc> blocOf(NationId nation) {
        BlocId id = memberIndex.get(nation);
        return id == null ? Optional.empty() : findById(id);
    }

    public Optional<AllianceBloc> findById(BlocId id) {
        MutableBloc bloc = blocs.get(id);
        return bloc == null ? Optional.empty() : Optional.of(snapshot(id, bloc));
    }

    public Optional<AllianceBloc> findByName(String name) {
        // Names match case-insensitively. The first match in map iteration order is returned.
        return blocs.entrySet().stream()
                .filter(entry -> entry.getValue().name.equalsIgnoreCase(name))
                .findFirst()
                .map(entry -> snapshot(entry.getKey(), entry.getValue()));
    }

    public List<AllianceBloc> all() {
        // Order is unspecified, since it follows HashMap iteration.
        return blocs.entrySet().stream().map(entry -> snapshot(entry.getKey(), entry.getValue())).toList();
    }

    /** All blocs {@code nation} currently has a pending invite to join. */
    public List<AllianceBloc> incomingInvites(NationId nation) {
        List<AllianceBloc> result = new ArrayList<>();
        pendingInvites.forEach((blocId, invites) -> {
            if (invites.contains(nation)) {
                // Each lookup returns a fresh snapshot, not the live bloc.
                findById(blocId).ifPresent(result::add);
            }
        });
        return result;
    }

    // ---- Internals ----

    private MutableBloc require(BlocId id) {
        MutableBloc bloc = blocs.get(id);
        if (bloc == null) {
            throw new IllegalStateException("No such bloc");
        }
        return bloc;
    }

    private static AllianceBloc snapshot(BlocId id, MutableBloc bloc) {
        // The copy keeps callers from mutating the store's member set through the returned record.
        return new AllianceBloc(id, bloc.name, bloc.founder, Set.copyOf(bloc.members));
    }

    // ---- Persistence support ----

    public void restoreBloc(BlocId id, String name, NationId founder, Set<NationId> members) {
        // Makes none of create's checks and emits no events. The restored data must already
        // satisfy the class invariant.
        MutableBloc bloc = new MutableBloc();
        bloc.name = name;
        bloc.founder = founder;
        bloc.members.addAll(members);
        blocs.put(id, bloc);
        for (NationId member : members) {
            memberIndex.put(member, id);
        }
    }

    public void restorePendingInvite(BlocId blocId, NationId invitee) {
        // No check that the bloc exists and no event. Intended for loading saved state.
        pendingInvites.computeIfAbsent(blocId, ignored -> new HashSet<>()).add(invitee);
    }

    public Map<BlocId, Set<NationId>> pendingInvitesSnapshot() {
        // Empty invite sets are left out, and each remaining set is copied.
        Map<BlocId, Set<NationId>> snapshot = new HashMap<>();
        pendingInvites.forEach((blocId, invites) -> {
            if (!invites.isEmpty()) {
                snapshot.put(blocId, Set.copyOf(invites));
            }
        });
        return snapshot;
    }

    public void clear() {
        blocs.clear();
        memberIndex.clear();
        pendingInvites.clear();
    }
}
