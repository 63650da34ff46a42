package dev.zendenex.warringnations.gov;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Process-scoped registry of named {@link VoteTallyPolicy}
 * implementations.
 *
 * <h2>Built-ins</h2>
 *
 * <ul>
 * <li>{@code simple_majority} — the choice with strictly more than half
 *   of the total vote weight wins; undetermined otherwise, or when the
 *   total weight is not positive.</li>
 * <li>{@code plurality} — the single highest-weight choice wins regardless
 *   of its share; undetermined on a tie for first place, when there are
 *   no votes, or when the top weight is not positive.</li>
 * </ul>
 *
 * <p>The registry map is replaced as a whole (copy-on-write) on every
 * change; {@link #reset()} restores the built-ins only.
 */
public final class VoteTallyPolicyRegistry {

    /** The registered name of the {@code simple_majority} built-in. */
    public static final String SIMPLE_MAJORITY = "simple_majority";

    /** The registered name of the {@code plurality} built-in. */
    public static final String PLURALITY = "plurality";

    /**
     * Volatile, so readers always see a complete map as last assigned. The map itself is never
     * modified in place.
     */
    private static volatile Map<String, VoteTallyPolicy> policies = builtins();

    private VoteTallyPolicyRegistry() {
    }

    private static Map<String, VoteTallyPolicy> builtins() {
        Map<String, VoteTallyPolicy> map = new LinkedHashMap<>();
        map.put(SIMPLE_MAJORITY, VoteTallyPolicyRegistry::simpleMajority);
        map.put(PLURALITY, VoteTallyPolicyRegistry::plurality);
        return Map.copyOf(map);
    }

    /**
     * A name that is already registered, built-ins included, is replaced. Map.copyOf rejects a
     * null name or policy with NullPointerException.
     */
    public static void register(String policyName, VoteTallyPolicy policy) {
        Map<String, VoteTallyPolicy> map = new LinkedHashMap<>(policies);
        map.put(policyName, policy);
        policies = Map.copyOf(map);
    }

    /**
     * A null name throws NullPointerException, because Map.copyOf maps reject null keys on lookup.
     */
    public static Optional<VoteTallyPolicy> get(String policyName) {
        return Optional.ofNullable(policies.get(policyName));
    }

    public static void reset() {
        policies = builtins();
    }

    /** {@code simple_majority}: strictly more than half of the
     * total vote weight wins; otherwise (including on a dead tie
     * for first, which necessarily can't have a >50% winner) no
     * determination is made. */
    private static Optional<String> simpleMajority(GovProposal proposal, List<GovVote> votes) {
        Map<String, Double> totals = weightByChoice(votes);
        double total = totals.values().stream().mapToDouble(Double::doubleValue).sum();
        if (total <= 0) {
            return Optional.empty();
        }
        String winner = null;
        // Ties keep the first choice in appearance order. A tie for first can never pass the
        // half-way test. With A=3, B=2 (total 5), 3 > 2.5 and A wins. With A=2, B=2, 2 > 2 is
        // false and the result is empty.
        double top = -1;
        for (Map.Entry<String, Double> e : totals.entrySet()) {
            if (e.getValue() > top) {
                winner = e.getKey();
                top = e.getValue();
            }
        }
        return top > total / 2 ? Optional.of(winner) : Optional.empty();
    }

    /** {@code plurality}: highest total weight wins regardless of
     * margin; a dead tie for first (or no votes at all) returns
     * empty, consistent with {@link #simpleMajority}'s
     * leave-undetermined-rather-than-inventing-a-winner rule. */
    private static Optional<String> plurality(GovProposal proposal, List<GovVote> votes) {
        Map<String, Double> totals = weightByChoice(votes);
        String winner = null;
        // Starting at -1 means any choice weighted -1 or less never becomes the winner. If every
        // choice is that low, winner stays null.
        double top = -1;
        boolean tie = false;
        for (Map.Entry<String, Double> e : totals.entrySet()) {
            if (e.getValue() > top) {
                winner = e.getKey();
                top = e.getValue();
                // A later, higher weight clears an earlier tie. With A=3, B=3, C=4, C wins. With
                // A=2, B=3, C=3, the result is empty.
                tie = false;
            } else if (e.getValue().doubleValue() == top) {
                tie = true;
            }
        }
        return winner == null || tie || top <= 0 ? Optional.empty() : Optional.of(winner);
    }

    /** Sum {@code votes}' weights per distinct {@link GovVote#choice
     * choice} value, in first-appearance order. */
    private static Map<String, Double> weightByChoice(List<GovVote> votes) {
        Map<String, Double> totals = new LinkedHashMap<>();
        for (GovVote v : votes) {
            // Votes are summed as given. Several votes from one subject each count toward their
            // choice.
            totals.merge(v.choice(), v.weight(), Double::sum);
        }
        return totals;
    }
}
