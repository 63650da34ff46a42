package dev.zendenex.warringnations.gov;

import java.util.Objects;
import java.util.UUID;

/**
 * One vote on one proposal: who voted, for which choice, and with what
 * weight. A pure value record that {@link VoteTallyPolicy} implementations
 * read when tallying.
 */
public record GovVote(
        UUID proposal,
        GovSubject voterSubject,
        String choice,
        double weight
) {
    /**
     * Weight is not checked here. Zero or negative weights reach the tally policies as given.
     */
    public GovVote {
        Objects.requireNonNull(proposal, "proposal");
        Objects.requireNonNull(voterSubject, "voterSubject");
        Objects.requireNonNull(choice, "choice");
    }
}
