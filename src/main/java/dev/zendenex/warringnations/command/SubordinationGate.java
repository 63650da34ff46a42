package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationContext;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationEvents;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicy;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationPolicyRegistry;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

/**
 * Checks whether a subordinate-initiated request requires parent approval, and publishes
 * {@link SubordinationEvents.ApprovalRequired} when it does.
 *
 * <p>The method returns {@code false} and publishes nothing when:</p>
 * <ul>
 *   <li>{@code subordinateId} has no parent or no bond kind, or</li>
 *   <li>no {@link SubordinationPolicy} is registered for its bond kind, or</li>
 *   <li>the policy returns {@code false} from {@link SubordinationPolicy#requiresParentApproval}.</li>
 * </ul>
 */
public final class SubordinationGate {

    private SubordinationGate() {}

    /**
     * Returns {@code true} (and publishes an
     * {@link SubordinationEvents.ApprovalRequired} event) if {@code subordinateId} requires
     * parent approval before {@code request} can be executed.
     *
     * @param state         the live world state
     * @param subordinateId the nation whose request is being evaluated
     * @param request       the request identifier string
     * @param requestedBy   the player performing the request
     * @return {@code false} when no approval is needed; {@code true} when the request is gated
     */
    public static boolean requiresParentApproval(WnWorldState state, NationId subordinateId,
                                                  String request, UUID requestedBy) {
        // Each lookup short-circuits to false. A nation with no parent, no bond kind or no
        // registered policy is never gated.
        Optional<NationId> parentOpt = state.subordination().parentOf(subordinateId);
        if (parentOpt.isEmpty()) return false;
        Optional<String> kindOpt = state.subordination().kindOf(subordinateId);
        if (kindOpt.isEmpty()) return false;
        String kind = kindOpt.get();
        Optional<SubordinationPolicy> policyOpt = SubordinationPolicyRegistry.get(kind);
        if (policyOpt.isEmpty()) return false;
        // The context is built only once both the parent and the kind are known.
        SubordinationContext ctx = new SubordinationContext(subordinateId, parentOpt.get(), kind);
        if (!policyOpt.get().requiresParentApproval(ctx, request)) return false;
        // The event is published only when the policy gates the request. Each true result
        // publishes a new event, so repeated calls publish repeatedly.
        state.bus().publishAll(List.of(
                new SubordinationEvents.ApprovalRequired(
                        subordinateId, parentOpt.get(), kind, request, requestedBy)));
        return true;
    }
}
