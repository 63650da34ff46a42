package dev.zendenex.warringnations.api.economy;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * Abstraction over a server-wide economy backend. Every write operation takes an idempotency key
 * ({@code foreign_transaction_id}).
 *
 * <p>Providers are registered and selected through {@link EconomyProviderRegistry}.
 */
public interface EconomyProvider {

  /**
   * A stable id for this provider, stored on {@link EconomyAccountRef}s.
   */
  String id();

  /**
   * Whether the backing integration is currently loaded and usable.
   */
  boolean available();

  /**
   * Capabilities this provider offers.
   */
  Set<EconomyCapability> capabilities();

  default boolean supports(EconomyCapability capability) {
    return capabilities().contains(capability);
  }

  /**
   * Reads a balance. Completes with empty when the account is unknown to the provider.
   */
  CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef account);

  /**
   * Deposits (credits) the target account. Fails if the provider rejects it.
   *
   * @param fromIssuer optional issuer label for audit (may be blank)
   */
  CompletableFuture<EconomyResult> deposit(
      EconomyAccountRef target, long amount, String foreignTransactionId, String fromIssuer);

  /**
   * Withdraws (debits) the target account. Fails if insufficient funds (provider-dependent).
   */
  CompletableFuture<EconomyResult> withdraw(
      EconomyAccountRef target, long amount, String foreignTransactionId, String toIssuer);

  /**
   * Debits source and credits target. Default composes withdraw+deposit, refunding the source if
   * the deposit fails; implementations with real atomic support should override.
   */
  default CompletableFuture<EconomyResult> transfer(
      EconomyAccountRef from,
      EconomyAccountRef to,
      long amount,
      String foreignTransactionId,
      String memo) {
    return withdraw(from, amount, foreignTransactionId + ":out", memo)
        .thenCompose(
            w -> {
              if (!w.success()) {
                return CompletableFuture.completedFuture(w);
              }

              return deposit(to, amount, foreignTransactionId + ":in", memo)
                  .thenCompose(
                      d -> {
                        if (d.success()) {
                          return CompletableFuture.completedFuture(d);
                        }

                        // Roll back the source withdrawal on a failed deposit; say so if that fails too.
                        return deposit(from, amount, foreignTransactionId + ":refund", "refund: " + memo)
                            .thenApply(r -> r.success() ? d
                                : EconomyResult.failure(d.failureReason() + "; refund failed: " + r.failureReason()));
                      });
            });
  }

  /**
   * Returns the player wallet account for a UUID, or empty when the provider cannot map the
   * player.
   */
  CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID player);

  /**
   * No-op provider returned when no economy backend is installed. All operations fail fast with
   * {@link EconomyResult#NO_PROVIDER}.
   */
  EconomyProvider NONE = new EconomyProvider() {
    @Override
    public String id() { return "none"; }

    @Override
    public boolean available() { return false; }

    @Override
    public Set<EconomyCapability> capabilities() { return Set.of(); }

    @Override
    public CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef account) {
      return CompletableFuture.completedFuture(Optional.empty());
    }

    @Override
    public CompletableFuture<EconomyResult> deposit(
        EconomyAccountRef target, long amount, String foreignTransactionId, String fromIssuer) {
      return CompletableFuture.completedFuture(EconomyResult.NO_PROVIDER);
    }

    @Override
    public CompletableFuture<EconomyResult> withdraw(
        EconomyAccountRef target, long amount, String foreignTransactionId, String toIssuer) {
      return CompletableFuture.completedFuture(EconomyResult.NO_PROVIDER);
    }

    @Override
    public CompletableFuture<EconomyResult> transfer(
        EconomyAccountRef from, EconomyAccountRef to, long amount, String foreignTransactionId,
        String memo) {
      return CompletableFuture.completedFuture(EconomyResult.NO_PROVIDER);
    }

    @Override
    public CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID player) {
      return CompletableFuture.completedFuture(Optional.empty());
    }
  };
}
