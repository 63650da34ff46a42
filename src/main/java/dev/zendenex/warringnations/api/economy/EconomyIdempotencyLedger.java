package dev.zendenex.warringnations.api.economy;

/**
 * Optional persistence hook for deduplicating replayed transactions by their foreign transaction
 * id. {@link #NOOP} never reports a transaction as applied.
 */
public interface EconomyIdempotencyLedger {
  /**
   * With NOOP every replayed id runs again, since nothing is ever recorded as applied.
   */
  EconomyIdempotencyLedger NOOP = new EconomyIdempotencyLedger() {
    @Override public boolean alreadyApplied(String foreignTransactionId) { return false; }
    @Override public void markApplied(String foreignTransactionId) {}
  };

  /**
   * @return {@code true} if this id has been seen before — caller skips the operation
   */
  boolean alreadyApplied(String foreignTransactionId);

  void markApplied(String foreignTransactionId);
}
