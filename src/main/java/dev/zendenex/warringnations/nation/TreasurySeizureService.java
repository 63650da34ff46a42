/*
 * When a war ends with a clear winner, moves a configured percentage of the loser's treasury to
 * the winner through NationTreasuryService and returns the events of that transfer. It returns an
 * empty list when the economy is off, the percentage is zero or less, the war ended any other way,
 * either nation is missing, or the amount rounds to zero.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.WarId;

import java.util.List;

public final class TreasurySeizureService {

    public List<DomainEvent> onWarEnded(WarId warId,
                                        NationId attackerId,
                                        NationId defenderId,
                                        WarEndReason reason,
                                        NationDirectory directory,
                                        WnGameplayConfig config,
                                        NationTreasuryService treasuryService) {
        if (!config.economyEnabled() || config.treasurySeizurePercent() <= 0) return List.of();
        NationId winnerId = switch (reason) {
            case ATTACKER_WON -> attackerId;
            case DEFENDER_WON -> defenderId;
            // Any end reason other than ATTACKER_WON or DEFENDER_WON leaves no winner, so nothing
            // is seized.
            default -> null;
        };
        if (winnerId == null) return List.of();
        Nation loser = directory.findById(winnerId.equals(attackerId) ? defenderId : attackerId).orElse(null);
        Nation winner = directory.findById(winnerId).orElse(null);
        if (loser == null || winner == null) return List.of();
        // A nation with no balance counts as 0, which ends in nothing taken.
        long balance = treasuryService.balanceOf(loser).orElse(0L);
        // Math.round rounds half up: a balance of 1234 at 10 percent gives 123.4, so 123 is taken;
        // a balance of 5 at 5 percent gives 0.25, which rounds to 0.
        long taken = Math.round(balance * (config.treasurySeizurePercent() / 100.0));
        if (taken <= 0) return List.of();
        return treasuryService.transferBetweenTreasuries(
                loser, winner, taken, "seizure:" + warId, "war spoils");
    }
}
