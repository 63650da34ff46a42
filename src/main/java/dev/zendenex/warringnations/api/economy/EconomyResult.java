package dev.zendenex.warringnations.api.economy;

/**
 * Result of one {@link EconomyProvider} call.
 *
 * @param success          whether the backend applied the operation
 * @param resultingBalance post-operation balance when known, or {@code -1} when the backend does
 *                         not expose it
 * @param failureReason    short human reason when {@code success == false}, else {@code null}
 */
public record EconomyResult(boolean success, long resultingBalance, String failureReason) {

  public static EconomyResult success(long balance) {
    return new EconomyResult(true, balance, null);
  }

  public static EconomyResult successWithoutBalance() {
    // -1 marks an unknown balance, so a real balance of -1 looks the same as an unknown one.
    return new EconomyResult(true, -1L, null);
  }

  public static EconomyResult failure(String reason) {
    // Failures always carry -1, so never read resultingBalance without checking success first.
    return new EconomyResult(false, -1L, reason);
  }

  /** Shared sentinel used by {@link EconomyProvider#NONE}. */
  public static final EconomyResult NO_PROVIDER = failure("no economy provider installed");
}
