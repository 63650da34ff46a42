/*
 * Once per 24000-tick day, debits each nation's treasury by the configured per-chunk upkeep times
 * its claim count, then publishes all resulting events as one batch. Nothing happens when the
 * economy is off, upkeep is zero or less, or the tick is not a multiple of the day length.
 */
package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;
import dev.zendenex.warringnations.claim.ClaimStore;

import java.util.ArrayList;
import java.util.List;

/** Charges per-claim upkeep every 24000 ticks (one Minecraft day). */
public final class TreasuryUpkeepService {

    private static final int TICKS_PER_DAY = 24000;

    public void tick(long tick,
                     NationDirectory directory,
                     ClaimStore claimStore,
                     WnGameplayConfig config,
                     DomainEventBus eventBus,
                     NationTreasuryService treasuryService) {
        if (!config.economyEnabled()) return;
        long upkeepPerChunk = config.claimUpkeepPerChunkPerDay();
        if (upkeepPerChunk <= 0) return;
        // Runs only on ticks 0, 24000, 48000 and so on; ticks such as 12000 or 24001 are skipped.
        if (tick % TICKS_PER_DAY != 0) return;
        List<Nation> nations = new ArrayList<>(directory.all());
        List<DomainEvent> events = new ArrayList<>();
        for (Nation nation : nations) {
            int claims = claimStore.claimCountFor(nation.id());
            // Nations with no claims are skipped and get no debit.
            if (claims <= 0) continue;
            // With 7 claims and an upkeep of 10, the nation is debited 70; the reference joins the
            // nation id and the tick, so it differs for each nation and each day.
            events.addAll(treasuryService.debit(nation, upkeepPerChunk * claims,
                    "upkeep:" + nation.id() + ":" + tick, "claim upkeep"));
        }
        eventBus.publishAll(events);
    }
}
