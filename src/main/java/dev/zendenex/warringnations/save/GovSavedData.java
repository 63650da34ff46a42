/*
 * Reads and writes the government registry as five NBT lists: entities, memberships, proposals,
 * votes and resources. load clears the registry and rebuilds it block by block in that fixed
 * order. The order matters because membership and proposal rows look up their entity, and vote
 * rows look up their proposal, in what the earlier blocks already restored. writeNbt emits the
 * same lists with matching keys, and it gathers votes per proposal.
 */
package dev.zendenex.warringnations.save;

import dev.zendenex.warringnations.gov.GovEntity;
import dev.zendenex.warringnations.gov.GovEntityId;
import dev.zendenex.warringnations.gov.GovMembership;
import dev.zendenex.warringnations.gov.GovProposal;
import dev.zendenex.warringnations.gov.GovProposalStatus;
import dev.zendenex.warringnations.gov.GovRegistry;
import dev.zendenex.warringnations.gov.GovSubject;
import dev.zendenex.warringnations.gov.GovVote;
import dev.zendenex.warringnations.nation.NationId;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Persists the government module's {@link GovRegistry}: entities, memberships, proposals, votes
 * and the per-subject political-resource ledger, all in one blob ({@code wn_gov}).
 *
 * <p>Subjects encode via {@link GovSubject#encode()} and decode via {@link GovSubject#parse}; enum
 * statuses are resolved with {@code valueOf}. Malformed data is logged as a {@code warn} and skipped
 * rather than crashing the load. Rows referencing something missing (membership/proposal whose entity
 * is missing, vote whose proposal is missing) are also dropped with a warning.
 */
public final class GovSavedData implements WnPersistable {

    private static final Logger LOGGER = LoggerFactory.getLogger(GovSavedData.class);
    public static final String ID = "wn_gov";

    private final GovRegistry registry;

    public GovSavedData(GovRegistry registry) {
        this.registry = registry;
    }

    public static GovSavedData load(CompoundTag tag, GovRegistry registry) {
        // Clearing makes load a replace, not a merge; the same registry instance is then wrapped
        // by the returned object and read on every save.
        registry.clear();

        if (tag.contains("entities")) {
            ListTag list = tag.getList("entities", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag e = list.getCompound(i);
                try {
                    // A missing "id" reads as an empty string, and UUID.fromString throws
                    // IllegalArgumentException for it or for any malformed text. The catch below
                    // then skips just this row.
                    GovEntityId id = GovEntityId.of(UUID.fromString(e.getString("id")));
                    NationId owner = NationId.of(UUID.fromString(e.getString("owner")));
                    String kind = e.getString("kind");
                    String name = e.getString("name");
                    // An absent "parent" key yields Optional.empty(). The parent id is not checked
                    // against restored entities here, so a parent listed later in the same list
                    // still loads.
                    Optional<GovEntityId> parent = e.contains("parent")
                        ? Optional.of(GovEntityId.of(UUID.fromString(e.getString("parent")))) : Optional.empty();
                    registry.restoreEntity(new GovEntity(id, owner, kind, parent, name));
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn("Skipping gov entity with malformed data: {}", e, ex);
                }
            }
        }

        if (tag.contains("memberships")) {
            ListTag list = tag.getList("memberships", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag m = list.getCompound(i);
                try {
                    GovEntityId entity = GovEntityId.of(UUID.fromString(m.getString("entity")));
                    GovSubject subject = GovSubject.parse(m.getString("subject"));
                    String role = m.getString("role");
                    long since = m.getLong("since");
                    // A missing "until" becomes null, and writeNbt omits the key when until is
                    // null, so the null survives a save and load round trip.
                    Long until = m.contains("until") ? m.getLong("until") : null;
                    // This lookup works only because the entities block ran first; moving this
                    // block above it would drop every membership.
                    if (registry.entity(entity).isEmpty()) {
                        LOGGER.warn("Skipping gov membership referencing missing entity: {}", m);
                        continue;
                    }
                    registry.restoreMembership(new GovMembership(entity, subject, role, since, until));
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn("Skipping gov membership with malformed data: {}", m, ex);
                }
            }
        }

        if (tag.contains("proposals")) {
            ListTag list = tag.getList("proposals", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag p = list.getCompound(i);
                try {
                    UUID id = UUID.fromString(p.getString("id"));
                    GovEntityId entity = GovEntityId.of(UUID.fromString(p.getString("entity")));
                    GovSubject proposer = GovSubject.parse(p.getString("proposer"));
                    String kind = p.getString("kind");
                    // A missing payload becomes an empty compound, so a restored proposal never
                    // holds a null payload.
                    CompoundTag payload = p.contains("payload") ? p.getCompound("payload") : new CompoundTag();
                    // valueOf throws IllegalArgumentException for an unknown or empty name, so a
                    // proposal whose status constant no longer exists is skipped by the catch
                    // below.
                    GovProposalStatus status = GovProposalStatus.valueOf(p.getString("status"));
                    // getLong yields 0 when "deadline" is absent, so such a proposal loads with
                    // deadline tick 0 rather than failing.
                    long deadline = p.getLong("deadline");
                    String outcome = p.contains("outcome") ? p.getString("outcome") : null;
                    if (registry.entity(entity).isEmpty()) {
                        LOGGER.warn("Skipping gov proposal referencing missing entity: {}", p);
                        continue;
                    }
                    registry.restoreProposal(new GovProposal(id, entity, proposer, kind, payload, status, deadline, outcome));
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn("Skipping gov proposal with malformed data: {}", p, ex);
                }
            }
        }

        if (tag.contains("votes")) {
            ListTag list = tag.getList("votes", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag v = list.getCompound(i);
                try {
                    UUID proposal = UUID.fromString(v.getString("proposal"));
                    GovSubject voter = GovSubject.parse(v.getString("voter"));
                    String choice = v.getString("choice");
                    // An absent "weight" reads as 0.0 and is restored as a zero-weight vote, not
                    // skipped.
                    double weight = v.getDouble("weight");
                    // The vote's proposal must already be in the registry, so this block depends
                    // on the proposals block running first, and a vote whose proposal row was
                    // skipped is dropped as well.
                    if (registry.proposal(proposal).isEmpty()) {
                        LOGGER.warn("Skipping gov vote referencing missing proposal: {}", v);
                        continue;
                    }
                    registry.restoreVote(new GovVote(proposal, voter, choice, weight));
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn("Skipping gov vote with malformed data: {}", v, ex);
                }
            }
        }

        if (tag.contains("resources")) {
            ListTag list = tag.getList("resources", Tag.TAG_COMPOUND);
            for (int i = 0; i < list.size(); i++) {
                CompoundTag s = list.getCompound(i);
                try {
                    GovSubject subject = GovSubject.parse(s.getString("subject"));
                    // A missing "balances" compound reads as empty, which restores the subject
                    // with an empty balance map.
                    CompoundTag balances = s.getCompound("balances");
                    Map<String, Double> map = new LinkedHashMap<>();
                    // Each key of the balances compound is a resource id mapped to its double
                    // balance; the LinkedHashMap keeps the order getAllKeys yields.
                    for (String rid : balances.getAllKeys()) {
                        map.put(rid, balances.getDouble(rid));
                    }
                    registry.restoreResourceBalances(subject, map);
                } catch (IllegalArgumentException ex) {
                    LOGGER.warn("Skipping gov political-resource ledger with malformed data: {}", s, ex);
                }
            }
        }

        return new GovSavedData(registry);
    }

    @Override
    public CompoundTag writeNbt(CompoundTag tag) {
        ListTag entities = new ListTag();
        for (GovEntity e : registry.allEntities()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", e.id().value().toString());
            c.putString("owner", e.ownerNation().value().toString());
            c.putString("kind", e.kind());
            c.putString("name", e.name());
            e.parent().ifPresent(p -> c.putString("parent", p.value().toString()));
            entities.add(c);
        }
        tag.put("entities", entities);

        ListTag memberships = new ListTag();
        for (GovMembership m : registry.allMemberships()) {
            CompoundTag c = new CompoundTag();
            c.putString("entity", m.entity().value().toString());
            c.putString("subject", m.subject().encode());
            c.putString("role", m.role());
            c.putLong("since", m.since());
            // until is written only when non-null, matching the contains check on load.
            if (m.until() != null) c.putLong("until", m.until());
            memberships.add(c);
        }
        tag.put("memberships", memberships);

        ListTag proposals = new ListTag();
        ListTag votes = new ListTag();
        for (GovProposal p : registry.allProposals()) {
            CompoundTag c = new CompoundTag();
            c.putString("id", p.id().toString());
            c.putString("entity", p.entity().value().toString());
            c.putString("proposer", p.proposerSubject().encode());
            c.putString("kind", p.kind());
            c.put("payload", p.payload());
            // Statuses are stored by enum constant name so valueOf can resolve them on load;
            // renaming a constant makes older saved proposals fail that lookup and be skipped.
            c.putString("status", p.status().name());
            c.putLong("deadline", p.deadlineTick());
            if (p.outcome() != null) c.putString("outcome", p.outcome());
            proposals.add(c);
            // Votes are gathered proposal by proposal into one flat list, so only votes for
            // proposals returned by allProposals are written; each row carries its proposal UUID
            // so load can re-link it.
            for (GovVote v : registry.votesOf(p.id())) {
                CompoundTag vc = new CompoundTag();
                vc.putString("proposal", v.proposal().toString());
                vc.putString("voter", v.voterSubject().encode());
                vc.putString("choice", v.choice());
                vc.putDouble("weight", v.weight());
                votes.add(vc);
            }
        }
        tag.put("proposals", proposals);
        tag.put("votes", votes);

        ListTag resources = new ListTag();
        // Subjects arrive already encoded as strings here and are written as-is under "subject",
        // which load turns back into a subject with GovSubject.parse.
        registry.allResourceBalancesForSave().forEach((subjectEncoded, balances) -> {
            CompoundTag c = new CompoundTag();
            c.putString("subject", subjectEncoded);
            CompoundTag b = new CompoundTag();
            // Each resource id becomes one double entry in the balances compound, keyed by that
            // id.
            balances.forEach(b::putDouble);
            c.put("balances", b);
            resources.add(c);
        });
        tag.put("resources", resources);

        return tag;
    }
}
