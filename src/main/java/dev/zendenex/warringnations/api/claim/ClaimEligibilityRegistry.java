package dev.zendenex.warringnations.api.claim;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Static registry of {@link ClaimEligibilityPolicy} callbacks.
 *
 * <p>External mods call {@link #register(ClaimEligibilityPolicy)}; claim checks call
 * {@link #checkAll(ClaimEligibilityContext)}.
 */
public final class ClaimEligibilityRegistry {
  private ClaimEligibilityRegistry() {}

  private static volatile List<ClaimEligibilityPolicy> policies = List.of();

  /**
   * Registers a policy. The policy will be consulted for every claim check.
   *
   * @param policy The policy to add.
   */
  public static void register(ClaimEligibilityPolicy policy) {
    // Copy-on-write: the new list is published with one volatile write, so a checkAll already
    // iterating keeps its old snapshot. List.copyOf rejects a null policy.
    List<ClaimEligibilityPolicy> next = new ArrayList<>(policies);
    next.add(policy);
    policies = List.copyOf(next);
  }

  /**
   * Returns the immutable current set of registered policies.
   *
   * @return Currently registered policies.
   */
  public static List<ClaimEligibilityPolicy> all() {
    return policies;
  }

  /** Removes all registered policies. */
  public static void reset() {
    policies = List.of();
  }

  /**
   * Evaluates every registered policy in registration order.
   *
   * @param ctx The immutable claim context.
   * @return The first veto message, or empty if every policy approved.
   */
  public static Optional<String> checkAll(ClaimEligibilityContext ctx) {
    // Only policies in this snapshot are consulted; one registered mid-loop applies from the next
    // check. The first veto short-circuits, so later policies are never called.
    for (ClaimEligibilityPolicy policy : policies) {
      Optional<String> denial = policy.checkClaim(ctx);
      if (denial.isPresent()) {
        return denial;
      }
    }
    return Optional.empty();
  }
}
