package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.api.WnGameplayConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The "Capital income" stipend per nation, credited once per in-game day to every
 * nation that holds a capital.
 *
 * <p>Fires when {@code gameTime % TICKS_PER_DAY == 0}, so the payout cadence follows
 * the game time rather than the moment the feature was enabled.
 *
 * <p>Pays only nations that own a capital, and only when {@link WnGameplayConfig#economyEnabled()}
 * + {@link WnGameplayConfig#capitalsEnabled()} + a positive {@link WnGameplayConfig#capitalIncomePerDay()}.
 * Each credit carries a reference built from the nation id + tick.
 */
public final class CapitalIncomeService {

    /** Ticks in one in-game day. */
    private static final int TICKS_PER_DAY = 24_000;

    /**
     * Credit capital income if {@code now} falls on a day boundary and the config allows it.
     *
     * @param now the current gameTime (used both as credit reference component + cadence anchor)
     */
    public void tick(long now,
                     NationDirectory nations,
                     CapitalStore capitals,
                     WnGameplayConfig config,
                     DomainEventBus events,
                     NationTreasuryService treasury) {
        // The cheap config checks come before the modulo and the directory copy, so a server with
        // the feature off does no work on any tick.
        if (!config.capitalsEnabled()) return;
        if (!config.economyEnabled()) return;
        long perDay = config.capitalIncomePerDay();
        if (perDay <= 0) return;                     // 0 = income disabled, no overhead
        // Pays only on exact multiples of 24000, such as ticks 0, 24000 and 48000. If this method
        // is not called on that exact tick, that day pays nothing.
        if (now % TICKS_PER_DAY != 0) return;     // not on the boundary → skip
        if (capitals.count() == 0) return;           // no capitals on the server → no work

        List<DomainEvent> credits = new ArrayList<>();
        // Walk a copy of the directory so crediting can't disturb the iteration.
        List<Nation> snapshot = new ArrayList<>(nations.all());
        for (Nation nation : snapshot) {
            // Nations without a capital are skipped and get no credit.
            if (capitals.capitalOf(nation.id()).isEmpty()) continue;
            // The reference combines nation id and tick, so each nation gets a distinct reference
            // per day, for example "capitalincome:<id>:48000".
            credits.addAll(treasury.credit(nation, perDay,
                    "capitalincome:" + nation.id() + ":" + now,
                    "capital income"));
        }
        // Events are published once, after every credit call, so subscribers see none until the
        // whole payout has run.
        events.publishAll(credits);
    }
}
