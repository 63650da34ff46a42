package dev.zendenex.warringnations.api.economy;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/**
 * Registry of installed economy backends plus configured active provider selection.
 *
 * <p>Register an {@link EconomyProvider} with {@link #register(EconomyProvider)}, select the
 * backend with {@link #applyConfiguredProvider(String)}, and consume it through {@link #active()}.
 */
public final class EconomyProviderRegistry {
  private EconomyProviderRegistry() {}

  private static volatile Map<String, EconomyProvider> installed = Map.of();
  private static volatile String activeProviderId = null;

  /**
   * Registers a provider if it is available. Last registration on a given id wins. If no active
   * provider exists yet, the registered one becomes active.
   */
  public static void register(EconomyProvider provider) {
    // Unavailable providers are discarded rather than kept for later, so byId and allInstalled
    // never see them.
    if (!provider.available()) {
      return;
    }

    // Map.copyOf does not keep insertion order, so allInstalled returns providers in no fixed
    // order.
    Map<String, EconomyProvider> next = new LinkedHashMap<>(installed);
    next.put(provider.id(), provider);
    installed = Map.copyOf(next);
    // The first available registration becomes active. Re-registering that id replaces the
    // provider and keeps it active.
    if (activeProviderId == null) {
      activeProviderId = provider.id();
    }
  }

  /**
   * Applies a configured provider id. If that id is not installed at this point, the active
   * provider becomes {@link EconomyProvider#NONE}.
   */
  public static void applyConfiguredProvider(String configured) {
    if ((configured == null) || configured.isBlank()) {
      return;
    }

    if (configured.equalsIgnoreCase("auto")) {
      // auto-pick: keep existing activeProviderId (first registered wins).
      return;
    }

    // An id that is not installed is replaced by a key never installed, so active() yields NONE
    // instead of a fallback. Lookup is case-sensitive, unlike "auto". A provider registered
    // afterwards is not picked up, because activeProviderId is no longer null, so this must run
    // after registration.
    activeProviderId = installed.containsKey(configured) ? configured : "__unconfigured_missing__";
  }

  /** Clears all registrations. */
  public static void reset() {
    installed = Map.of();
    activeProviderId = null;
  }

  /** Currently active provider, or {@link EconomyProvider#NONE}. */
  public static EconomyProvider active() {
    String id = activeProviderId;
    // null only before any registration or after reset.
    return (id == null) ? EconomyProvider.NONE : installed.getOrDefault(id, EconomyProvider.NONE);
  }

  /** Snapshot of installed providers. */
  public static List<EconomyProvider> allInstalled() {
    return List.copyOf(installed.values());
  }

  /** Lookup by id, or empty. */
  public static Optional<EconomyProvider> byId(String id) {
    return Optional.ofNullable(installed.get(id));
  }
}
