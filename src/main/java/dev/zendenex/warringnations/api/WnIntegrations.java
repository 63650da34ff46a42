package dev.zendenex.warringnations.api;

import java.util.UUID;
import java.util.function.Predicate;

/**
 * Optional-integration state surfaced for addons (Discord especially).
 *
 * <ul>
 *   <li>Whether the Discord bridge is active ({@link #discordBridgeActive()} /
 *       {@link #reviewChannelHint()}) — used to append the "staff must review this with /wn admin"
 *       hint to a reply when the bridge is not enabled.
 *   <li>Whether a player's account is linked ({@link #accountLinked(UUID)}). When a checker is
 *       registered it decides; when none is registered every player passes.
 * </ul>
 *
 * <p>Both signals are set and read through static state so the core never depends on any chat API.
 */
public final class WnIntegrations {

  /** True when the Discord bridge is enabled. */
  private static volatile boolean discordBridgeActive = false;

  /** Registered account-link checker; {@code null} = no integration knows of linked players. */
  private static volatile Predicate<UUID> accountLinkChecker = null;

  private WnIntegrations() {}

  /** True when the Discord bridge is enabled. */
  public static boolean discordBridgeActive() {
    return discordBridgeActive;
  }

  /** Sets whether the Discord bridge is enabled. */
  public static void setDiscordBridgeActive(boolean active) {
    discordBridgeActive = active;
  }

  /**
   * Returns the "review this with /wn admin" hint to append to a reply, or empty when the Discord
   * bridge is active.
   */
  public static String reviewChannelHint() {
    // The hint starts with a space so it can be appended straight onto a reply sentence. The empty
    // string when the bridge is active makes appending it a no-op.
    return discordBridgeActive
        ? ""
        : " Discord addon is not enabled in config; staff must review this with /wn admin.";
  }

  /**
   * True if the player's account is linked.
   *
   * <p>When no account-link checker is registered every player passes; once one is registered,
   * only players it accepts pass.
   */
  public static boolean accountLinked(UUID player) {
    // Reads the volatile field once, so a concurrent setAccountLinkChecker cannot swap it between
    // the null check and the test call.
    Predicate<UUID> checker = accountLinkChecker;
    return checker == null || checker.test(player);
  }

  /** True once an account-link integration has registered a checker. */
  public static boolean accountLinkCheckerRegistered() {
    return accountLinkChecker != null;
  }

  /** Registers the account-link check, replacing any previous one. */
  public static void setAccountLinkChecker(Predicate<UUID> checker) {
    // Passing null unregisters the checker, and accountLinked then passes every player again.
    accountLinkChecker = checker;
  }
}
