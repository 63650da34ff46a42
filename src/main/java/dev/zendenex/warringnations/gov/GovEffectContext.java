package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.composable.script.EffectExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * The {@link EffectExecutor} that runs gov effects. It is <em>not</em> the structure registry:
 * structural mutation (create/remove entity, membership) is accepted through scoped methods that
 * enforce the composition rule.
 *
 * <p><b>The composition rule</b>: when a proposal is in focus, a membership write must target the
 * proposal's own entity or one of its descendants — a step that inserts or removes membership from
 * an unrelated entity is refused. Resolving or cancelling a proposal is available only when a
 * proposal is in focus. With no proposal in focus, scoping is not enforced.</p>
 *
 * <p><b>Entity creation</b>: createEntity allocates the new entity's id itself, so a caller can
 * never assign an id.</p>
 */
public final class GovEffectContext implements EffectExecutor {

    private final GovRegistry registry;
    private final WarringNationsAPI api;
    private final GovProposal currentProposal;
    private final Consumer<String> broadcast;
    private final long currentTick;
    /** Events produced by this effect's structural mutations; the caller drains them. */
    private final List<DomainEvent> events = new ArrayList<>();

    public GovEffectContext(GovRegistry registry, WarringNationsAPI api, GovProposal currentProposal,
            Consumer<String> broadcast, long currentTick) {
        this.registry = registry;
        this.api = api;
        this.currentProposal = currentProposal;
        this.broadcast = broadcast;
        this.currentTick = currentTick;
    }

    /**
     * Returns the events produced so far by this effect context and clears them.
     */
    public List<DomainEvent> drainEvents() {
        // Copied before clearing, so the returned list is unaffected by the clear and by later
        // mutations.
        List<DomainEvent> out = List.copyOf(events);
        events.clear();
        return out;
    }

    // ── EffectExecutor ───────────────────────────────────────────────────────

    @Override
    public void execute(String effectName, List<Object> arguments) {
        // An unregistered name throws instead of being ignored, so a misspelled step fails the
        // script.
        GovEffectHandlerRegistry.get(effectName)
                .orElseThrow(() -> new IllegalArgumentException("Unknown gov effect: " + effectName))
                .execute(this, arguments);
    }

    // ── Read access (for effect handlers) ────────────────────────────────────

    /** The structure registry, for inspecting memberships/entities. */
    public GovRegistry registry() {
        return registry;
    }

    /**
     * The WarringNations API façade, for gameplay effects (war, peace, hierarchy, treasury).
     */
    public WarringNationsAPI api() {
        return api;
    }

    /** The proposal currently in focus, if any. */
    public Optional<GovProposal> currentProposal() {
        return Optional.ofNullable(currentProposal);
    }

    public long currentTick() {
        return currentTick;
    }

    /** Passes the text to the broadcast sink (the {@code broadcast_message} effect). */
    public void broadcastMessage(String text) {
        broadcast.accept(text);
    }

    // ── Tally ────────────────────────────────────────────────────────────────

    /**
     * Tallies the in-focus proposal's votes under the named {@link VoteTallyPolicy}.
     * Empty when no proposal is in focus, the policy is unregistered, or the policy yields no
     * outcome.
     */
    public Optional<String> tally(String policyId) {
        if (currentProposal == null) return Optional.empty();
        // flatMap turns both an unknown policy and a policy with no result into an empty Optional.
        return VoteTallyPolicyRegistry.get(policyId)
                .flatMap(policy -> policy.tally(currentProposal, registry.votesOf(currentProposal.id())));
    }

    // ── Structure mutation (each enforces the composition rule) ──────────────

    /**
     * Resolves the in-focus proposal with the given outcome. Refused (false) with no proposal in
     * focus.
     */
    public boolean resolveProposal(String outcome) {
        if (currentProposal == null) {
            return false;
        }
        // The events are kept for the caller to drain. The return value is true only when the
        // registry produced at least one event.
        List<DomainEvent> produced = registry.resolveProposal(currentProposal.id(), outcome);
        events.addAll(produced);
        return !produced.isEmpty();
    }

    /**
     * Cancels the in-focus proposal. Distinct from {@link #resolveProposal}: no outcome is given.
     * Refused (false) with no proposal in focus.
     */
    public boolean cancelProposal() {
        if (currentProposal == null) {
            return false;
        }
        List<DomainEvent> produced = registry.cancelProposal(currentProposal.id());
        events.addAll(produced);
        return !produced.isEmpty();
    }

    /**
     * Adjusts a subject's political-resource bag by {@code amount} and returns the resulting
     * amount. The composition rule scopes it like a membership write: with no proposal in focus it
     * is unrestricted; with a proposal in focus it may act only on a subject holding a role in the
     * proposal's entity or a descendant. An out-of-scope write is refused as a no-op.
     */
    public double adjustResource(GovSubject subject, String resourceName, double amount) {
        // A refused write returns the current amount unchanged, so by the return value alone it
        // looks the same as a zero adjustment.
        if (currentProposal != null && !subjectInScope(subject)) {
            return registry.resourceOf(subject, resourceName); // refused: no-op, like an out-of-scope membership write
        }
        return registry.adjustResource(subject, resourceName, amount);
    }

    /** A subject's current political-resource amount (no scope check — a bare read). Used by the
     *  {@code require_resource_at_most} guard effect. */
    public double resourceOf(GovSubject subject, String resourceName) {
        return registry.resourceOf(subject, resourceName);
    }

    /** True when the subject holds any role in the in-focus proposal's entity or a descendant. */
    private boolean subjectInScope(GovSubject subject) {
        // Requires a non-null currentProposal; both callers check that first.
        return registry.membershipsOf(subject).stream()
                .anyMatch(m -> registry.isEntityOrDescendant(currentProposal.entity(), m.entity()));
    }

    /**
     * The owner nation of the in-focus proposal's entity. Empty with no proposal in focus or when
     * the entity is unknown.
     */
    public Optional<NationId> actingNation() {
        return currentProposal == null
                ? Optional.empty()
                : registry.entity(currentProposal.entity()).map(GovEntity::ownerNation);
    }

    /**
     * True when a named subject may be acted on by a proposal: always with no proposal in focus,
     * when it is the proposer, or when it holds a role in the proposal's entity or a descendant.
     */
    public boolean subjectInAuthorizedScope(GovSubject subject) {
        return currentProposal == null
                || subject.equals(currentProposal.proposerSubject())
                || subjectInScope(subject);
    }

    /**
     * True when a named nation may be targeted by a proposal: when its nation subject is in
     * authorized scope, with no proposal or no acting nation, when it is the acting nation itself,
     * or when it is at war with, allied to, or subordinate to / superior of the acting nation.
     */
    public boolean nationInAuthorizedScope(NationId nation) {
        // Checked first: a nation subject that is the proposer, or holds a role in the proposal's
        // entity or a descendant, passes without the diplomatic checks below.
        if (subjectInAuthorizedScope(GovSubject.nation(nation))) {
            return true;
        }
        if (currentProposal == null) {
            return true;
        }
        Optional<NationId> acting = actingNation();
        UUID self = acting.map(NationId::value).orElse(null);
        // When the entity has no known owner there is no acting nation to compare with, so every
        // nation is allowed. acting.get() cannot fail here because self is non-null only when
        // acting is present.
        if (self == null || nation.equals(acting.get())) {
            return true;
        }
        UUID other = nation.value();
        // at war with the acting nation
        if (api.activeWars().stream().anyMatch(w -> w.involves(self) && w.involves(other))) {
            return true;
        }
        // a sanctioned tie: allied, or the two bound under one hierarchy axis
        return api.areAllied(self, other)
                || api.isSubordinateNationOf(other, self)
                || api.isSubordinateNationOf(self, other);
    }

    public boolean grantMembership(GovEntityId entity, GovSubject subject, String role) {
        return grantMembership(entity, subject, role, null);
    }

    /** Grants membership, optionally expiring at the given tick. Null = permanent. */
    public boolean grantMembership(GovEntityId entity, GovSubject subject, String role, Long expiryTick) {
        if (!inScope(entity)) {
            return false;
        }
        // currentTick is recorded as the grant time. expiryTick is an absolute tick, not a
        // duration.
        List<DomainEvent> produced = registry.grantMembership(entity, subject, role, currentTick, expiryTick);
        events.addAll(produced);
        return !produced.isEmpty();
    }

    public boolean revokeMembership(GovEntityId entity, GovSubject subject, String role) {
        if (!inScope(entity)) {
            return false;
        }
        List<DomainEvent> produced = registry.revokeMembership(entity, subject, role);
        events.addAll(produced);
        return !produced.isEmpty();
    }

    public boolean removeEntity(GovEntityId entity) {
        if (!inScope(entity)) {
            return false;
        }
        List<DomainEvent> produced = registry.removeEntity(entity);
        events.addAll(produced);
        return !produced.isEmpty();
    }

    public Optional<GovEntity> createEntity(NationId ownerNation, String kind, String name, GovEntityId parent) {
        // Scope is checked on the parent, because the new entity has no id until after this check.
        if (!inScope(parent)) {
            return Optional.empty();
        }
        // The id is generated here and never taken from the caller. Events are kept only if the
        // registry accepted the entity.
        GovEntityId id = GovEntityId.random();
        List<DomainEvent> produced = registry.createEntity(id, ownerNation, kind, name, parent);
        if (produced.isEmpty()) {
            return Optional.empty();
        }
        events.addAll(produced);
        return registry.entity(id);
    }

    // ── Scope check (the composition rule) ───────────────────────────────────

    private boolean inScope(GovEntityId entity) {
        // With no proposal in focus, every entity is writable.
        if (currentProposal == null) {
            return true;
        }
        return registry.isEntityOrDescendant(currentProposal.entity(), entity);
    }

    // ── Scriptable reference resolution ──────────────────────────────────────
    // Scripts name entities and subjects as strings and outcomes as bare words; these resolve
    // them. The keywords are relative to the in-focus proposal so no script needs to hardcode
    // an id it cannot know.

    /** An entity reference: {@code entity} → the proposal's entity; a UUID → that entity. */
    public GovEntityId resolveEntityRef(Object ref) {
        String s = String.valueOf(ref);
        // The keyword is case-sensitive and applies only with a proposal in focus. Without one,
        // "entity" falls through to UUID parsing and throws.
        if (s.equals("entity") && currentProposal != null) {
            return currentProposal.entity();
        }
        try {
            return GovEntityId.of(UUID.fromString(s));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown gov entity reference: " + s);
        }
    }

    /** A subject reference: {@code proposer} → the proposal's proposer; otherwise a subject token. */
    public GovSubject resolveSubjectRef(Object ref) {
        String s = String.valueOf(ref);
        // Same rule as for "entity": without a proposal in focus, "proposer" is handed to
        // GovSubject.parse.
        if (s.equals("proposer") && currentProposal != null) {
            return currentProposal.proposerSubject();
        }
        try {
            return GovSubject.parse(s);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown gov subject reference: " + s);
        }
    }

    /** A {@code resolve_proposal} outcome is a bare word, lower-cased. */
    public String resolveOutcomeRef(Object ref) {
        // Locale.ROOT keeps the lower-casing the same under every default locale. Under a Turkish
        // default locale, "I" would otherwise become a dotless i.
        return String.valueOf(ref).toLowerCase(Locale.ROOT);
    }
}
