package dev.zendenex.warringnations.api.claim;

import java.util.Optional;

/**
 * Callback that lets external mods veto claim decisions.
 *
 * <p>Return an {@code Optional} containing a failure message to veto the claim; return
 * {@link Optional#empty()} to allow it.
 */
@FunctionalInterface
public interface ClaimEligibilityPolicy {

  /**
   * Called to evaluate whether the proposed claim should be allowed.
   *
   * @param ctx The immutable claim context.
   * @return A failure message on denial, or empty on approval.
   */
  Optional<String> checkClaim(ClaimEligibilityContext ctx);
}
