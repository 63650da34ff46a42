package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationId;

import java.util.List;
import java.util.UUID;

/**
 * The closed, built-in set of effect handlers, registered into
 * {@link GovEffectHandlerRegistry}.
 *
 * <p>Mutating effects go through {@link GovEffectContext}, which enforces the composition
 * rule: a proposal may only act within entities valid for it; out-of-scope writes are
 * skipped. Invalid arguments and failed guards throw {@link IllegalArgumentException}.
 */
public final class GovBuiltinEffects {

    private GovBuiltinEffects() {}

    /** Registers every built-in effect. */
    public static void registerAll() {
        // grant_membership(entity, subject, role) — entity must be the proposal's or a descendant.
        GovEffectHandlerRegistry.register("grant_membership", (ctx, args) -> {
            // Arity is checked first so every args.get below is in range. Any count other than 3
            // throws.
            requireArity("grant_membership", args, 3);
            GovEntityId entity = ctx.resolveEntityRef(args.get(0));
            GovSubject subject = ctx.resolveSubjectRef(args.get(1));
            String role = String.valueOf(args.get(2));
            ctx.grantMembership(entity, subject, role);
        });

        // grant_membership_for(entity, subject, role, durationTicks) — role lapses after the duration.
        // The duration is added to the current tick; requireLong rejects non-numbers.
        GovEffectHandlerRegistry.register("grant_membership_for", (ctx, args) -> {
            requireArity("grant_membership_for", args, 4);
            // Parsed before the references are resolved, so a bad duration fails first. Example:
            // at tick 1000 with a duration of 200, the role expires at tick 1200.
            long durationTicks = requireLong("grant_membership_for", args.get(3));
            GovEntityId entity = ctx.resolveEntityRef(args.get(0));
            GovSubject subject = ctx.resolveSubjectRef(args.get(1));
            String role = String.valueOf(args.get(2));
            ctx.grantMembership(entity, subject, role, ctx.currentTick() + durationTicks);
        });

        // revoke_membership(entity, subject, role)
        GovEffectHandlerRegistry.register("revoke_membership", (ctx, args) -> {
            requireArity("revoke_membership", args, 3);
            GovEntityId entity = ctx.resolveEntityRef(args.get(0));
            GovSubject subject = ctx.resolveSubjectRef(args.get(1));
            String role = String.valueOf(args.get(2));
            ctx.revokeMembership(entity, subject, role);
        });

        // remove_entity(entity)
        GovEffectHandlerRegistry.register("remove_entity", (ctx, args) -> {
            requireArity("remove_entity", args, 1);
            GovEntityId entity = ctx.resolveEntityRef(args.get(0));
            ctx.removeEntity(entity);
        });

        // resolve_proposal(outcome) — resolves the in-focus proposal with the given outcome.
        GovEffectHandlerRegistry.register("resolve_proposal", (ctx, args) -> {
            requireArity("resolve_proposal", args, 1);
            String outcome = ctx.resolveOutcomeRef(args.get(0));
            ctx.resolveProposal(outcome);
        });

        // tally_and_resolve(policy) — runs the named tally policy and resolves the in-focus
        // proposal with the outcome it returns, if any.
        GovEffectHandlerRegistry.register("tally_and_resolve", (ctx, args) -> {
            requireArity("tally_and_resolve", args, 1);
            String policyId = String.valueOf(args.get(0));
            // An empty tally leaves the proposal open and raises no error.
            ctx.tally(policyId).ifPresent(ctx::resolveProposal);
        });

        // cancel_proposal() — cancels the in-focus proposal.
        // Distinct from resolve_proposal: no outcome is recorded.
        GovEffectHandlerRegistry.register("cancel_proposal", (ctx, args) -> {
            requireArity("cancel_proposal", args, 0);
            ctx.cancelProposal();
        });

        // broadcast_message(text) — an optional announcement.
        GovEffectHandlerRegistry.register("broadcast_message", (ctx, args) -> {
            requireArity("broadcast_message", args, 1);
            ctx.broadcastMessage(String.valueOf(args.get(0)));
        });

        // require_membership(entity, subject, role) — a guard: holds only if the membership exists.
        GovEffectHandlerRegistry.register("require_membership", (ctx, args) -> {
            requireArity("require_membership", args, 3);
            GovEntityId entity = ctx.resolveEntityRef(args.get(0));
            GovSubject subject = ctx.resolveSubjectRef(args.get(1));
            String role = String.valueOf(args.get(2));
            // A read-only guard: it inspects the registry directly, with no scope check, and
            // changes nothing.
            boolean ok = ctx.registry().membershipsOf(entity).stream()
                    .anyMatch(m -> m.subject().equals(subject) && m.role().equals(role));
            if (!ok) {
                throw new IllegalArgumentException("require_membership: subject does not hold '" + role + "' in that entity");
            }
        });

        // require_resource_at_most(subject, resource, max) — a resource guard. Fails if
        // the subject's resource level exceeds max.
        GovEffectHandlerRegistry.register("require_resource_at_most", (ctx, args) -> {
            requireArity("require_resource_at_most", args, 3);
            GovSubject subject = ctx.resolveSubjectRef(args.get(0));
            String resource = String.valueOf(args.get(1));
            double max = requireDouble("require_resource_at_most", args.get(2));
            double value = ctx.resourceOf(subject, resource);
            // The limit is inclusive, so a value equal to max passes, e.g. 5.0 with max 5.0.
            if (value > max) {
                throw new IllegalArgumentException("require_resource_at_most: '" + resource + "' is " + value
                        + ", over the limit of " + max);
            }
        });

        // declare_war(player, nation) — declares war through the API façade. The player subject must
        // be in scope (or the proposer); otherwise the step is skipped.
        GovEffectHandlerRegistry.register("declare_war", (ctx, args) -> {
            requireArity("declare_war", args, 2);
            GovSubject player = ctx.resolveSubjectRef(args.get(0));
            // An out-of-scope player ends the step silently, without an error, and the target is
            // never resolved.
            if (!ctx.subjectInAuthorizedScope(player)) return;
            UUID actorId = playerId(player);
            // The target must resolve to a nation subject; a player subject throws.
            UUID targetId = nationId(ctx.resolveSubjectRef(args.get(1)));
            ctx.api().declareWar(actorId, targetId);
        });

        // propose_peace(player, targetId) — offers peace through the API façade. In scope like declare_war.
        GovEffectHandlerRegistry.register("propose_peace", (ctx, args) -> {
            requireArity("propose_peace", args, 2);
            GovSubject player = ctx.resolveSubjectRef(args.get(0));
            if (!ctx.subjectInAuthorizedScope(player)) return;
            UUID actorId = playerId(player);
            // The target is a bare UUID, not a subject token as in declare_war.
            UUID targetId = requireUuid("propose_peace", args.get(1));
            ctx.api().proposePeace(actorId, targetId);
        });

        // ── Hierarchy ───────────────────────────────────────────────────────────

        // establish_subordination(superior, subordinate, kind) — both nations must be in scope.
        GovEffectHandlerRegistry.register("establish_subordination", (ctx, args) -> {
            requireArity("establish_subordination", args, 3);
            // Both ids are resolved before the scope check, so a player subject throws even when
            // the step would be skipped.
            UUID superId = nationId(ctx.resolveSubjectRef(args.get(0)));
            UUID subId = nationId(ctx.resolveSubjectRef(args.get(1)));
            if (!ctx.nationInAuthorizedScope(NationId.of(superId))
                    || !ctx.nationInAuthorizedScope(NationId.of(subId))) return;
            ctx.api().establishSubordination(superId, subId, String.valueOf(args.get(2)));
        });

        // release_subordination(component) — a sub backs out.
        GovEffectHandlerRegistry.register("release_subordination", (ctx, args) -> {
            requireArity("release_subordination", args, 1);
            UUID compId = nationId(ctx.resolveSubjectRef(args.get(0)));
            if (!ctx.nationInAuthorizedScope(NationId.of(compId))) return;
            ctx.api().releaseSubordination(compId);
        });

        // ── Treasury ────────────────────────────────────────────────────────────

        // adjust_treasury(nation, delta) — pays or collects.
        GovEffectHandlerRegistry.register("adjust_treasury", (ctx, args) -> {
            requireArity("adjust_treasury", args, 2);
            UUID nationId = nationId(ctx.resolveSubjectRef(args.get(0)));
            // The delta is parsed before the scope check, so a bad number throws even for an
            // out-of-scope nation. Positive and negative values pass through unchanged.
            long delta = requireLong("adjust_treasury", args.get(1));
            if (!ctx.nationInAuthorizedScope(NationId.of(nationId))) return;
            ctx.api().adjustTreasury(nationId, delta);
        });

        // adjust_political_resource(subject, resource, delta) — adjusts the subject's political-resource bag.
        GovEffectHandlerRegistry.register("adjust_political_resource", (ctx, args) -> {
            requireArity("adjust_political_resource", args, 3);
            GovSubject subject = ctx.resolveSubjectRef(args.get(0));
            String resource = String.valueOf(args.get(1));
            double delta = requireDouble("adjust_political_resource", args.get(2));
            // No scope check here: GovEffectContext.adjustResource refuses an out-of-scope subject
            // as a no-op.
            ctx.adjustResource(subject, resource, delta);
        });
    }

    private static void requireArity(String name, List<Object> args, int expected) {
        if (args.size() != expected) {
            throw new IllegalArgumentException(name + " expects " + expected + " argument(s), got " + args.size());
        }
    }

    private static UUID playerId(GovSubject subject) {
        // Any subject that is not the Player variant is rejected.
        if (subject instanceof GovSubject.Player p) {
            return p.playerId();
        }
        throw new IllegalArgumentException("Expected a player subject (player:<uuid> or 'proposer'), got a nation subject");
    }

    private static UUID nationId(GovSubject subject) {
        if (subject instanceof GovSubject.Nation n) {
            return n.nationId().value();
        }
        throw new IllegalArgumentException("Expected a nation subject (nation:<uuid>), got a player subject");
    }

    private static UUID requireUuid(String name, Object value) {
        try {
            // String.valueOf accepts both a UUID object and a string. UUID.fromString throws
            // IllegalArgumentException on anything else, which is rethrown with the effect name.
            return UUID.fromString(String.valueOf(value));
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException(name + ": '" + value + "' isn't a valid id");
        }
    }

    private static long requireLong(String name, Object value) {
        // A Number is truncated toward zero, so 2.9 becomes 2. A string must be a whole number, so
        // "2.9" is rejected.
        if (value instanceof Number n) {
            return n.longValue();
        }
        try {
            return Long.parseLong(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + ": '" + value + "' isn't a valid whole number");
        }
    }

    private static double requireDouble(String name, Object value) {
        if (value instanceof Number n) {
            return n.doubleValue();
        }
        try {
            // Strings such as "1.5" or "1e3" parse; any other text throws with the effect name.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException(name + ": '" + value + "' isn't a valid number");
        }
    }
}
