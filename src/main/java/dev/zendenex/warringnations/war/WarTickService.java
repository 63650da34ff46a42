/*
 * Advances each war returned by the registry's allActive once per call, publishing that session's
 * own tick events and then the frontline engine's events for it, and removes the session from the
 * registry once its phase is ENDED.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.function.ToIntBiFunction;

public final class WarTickService {
  private final LiveFrontlineEngine frontline;

  public WarTickService(LiveFrontlineEngine frontline) {
    this.frontline = frontline;
  }

  public void tick(
      WarRegistry registry,
      DomainEventBus domainEvents,
      WnGameplayConfig gameplayConfig,
      ToIntBiFunction<ClaimKey, NationId> claimWeight) {
    for (WarSession session : registry.allActive()) {
      domainEvents.publishAll(session.tick(gameplayConfig));
      domainEvents.publishAll(frontline.tick(session, gameplayConfig, claimWeight));
      // Checked after both publishes, so a war ended by either step is dropped in the same pass.
      if (session.phase() == WarPhase.ENDED) {
        registry.remove(session.id());
      }
    }
  }
}
