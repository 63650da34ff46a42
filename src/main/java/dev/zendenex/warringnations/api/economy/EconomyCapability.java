package dev.zendenex.warringnations.api.economy;

/**
 * What optional operations a provider supports. Callers should gate features on these rather than
 * assuming every provider can do everything.
 */
public enum EconomyCapability {
  /** Dedicated accounts with arbitrary external ids. */
  INSTITUTION_ACCOUNTS,
  /** Player-personal wallets. */
  PLAYER_WALLETS,
  /** Atomic two-account transfers. */
  ATOMIC_TRANSFER,
  /** Transaction history. */
  TRANSACTION_HISTORY
}
