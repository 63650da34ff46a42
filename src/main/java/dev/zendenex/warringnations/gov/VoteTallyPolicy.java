package dev.zendenex.warringnations.gov;

import java.util.List;
import java.util.Optional;

/**
 * Turns the votes cast on a proposal into a winning choice, or leaves the
 * proposal undetermined. Implementations are registered by name in
 * {@link VoteTallyPolicyRegistry}.
 */
@FunctionalInterface
public interface VoteTallyPolicy {

    /**
     * Tally {@code votes} for {@code proposal} and return the winning
     * choice, or {@link Optional#empty()} when this policy's rule doesn't
     * produce a winner from these votes.
     */
    Optional<String> tally(GovProposal proposal, List<GovVote> votes);
}
