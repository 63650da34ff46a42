package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.BetPlaceOutcome;
import dev.zendenex.warringnations.api.BetPlaceResult;
import dev.zendenex.warringnations.api.WnEconomyBridge;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.server.MinecraftServer;

/**
 * War-bet placement flow.
 *
 * <p>The service is asynchronous because the wallet withdrawal returns a
 * {@code CompletableFuture<Boolean>}: the {@link BetPlaceOutcome} is delivered via callback.
 * After the withdrawal resolves, the callback runs on the Minecraft server thread. The
 * checks before the withdrawal short-circuit synchronously — the callback is invoked before
 * {@link #placeBet} returns.</p>
 */
public final class WarBetActions {
    private WarBetActions() {
    }

    /**
     * Places a war bet for {@code bettorId} on {@code nationUuid} in the war identified by
     * {@code warUuid}. Withdraws from the wallet before committing the bet.
     *
     * <p>The callback receives one of:
     * {@link BetPlaceResult#OK}, {@link BetPlaceResult#ECONOMY_DISABLED},
     * {@link BetPlaceResult#INVALID_AMOUNT}, {@link BetPlaceResult#WAR_NOT_FOUND},
     * {@link BetPlaceResult#NATION_NOT_IN_WAR}, {@link BetPlaceResult#NO_ECONOMY_MOD},
     * or {@link BetPlaceResult#INSUFFICIENT_FUNDS}.</p>
     */
    public static void placeBet(
            WnWorldState state,
            MinecraftServer server,
            UUID bettorId,
            UUID warUuid,
            UUID nationUuid,
            long amount,
            Consumer<BetPlaceOutcome> callback) {

        // ── Fast pre-checks (synchronous) ──────────────────────────────────────
        if (!state.config().economyEnabled()) {
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.ECONOMY_DISABLED));
            return;
        }
        // Zero and negative amounts are rejected before any lookup.
        if (amount <= 0L) {
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.INVALID_AMOUNT));
            return;
        }

        WarId warId = new WarId(warUuid);
        NationId nationId = NationId.of(nationUuid);

        Optional<ComposableWarState> warOpt = state.composableWars().findById(warId);
        boolean warExists = warOpt.isPresent();
        // For a missing war this is false, but WAR_NOT_FOUND is checked and reported first.
        boolean nationInWar = warOpt.map(w -> w.involves(nationId)).orElse(false);
        if (!warExists) {
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.WAR_NOT_FOUND));
            return;
        }
        if (!nationInWar) {
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.NATION_NOT_IN_WAR));
            return;
        }

        // The economy bridge is checked last, so config, amount and war errors take precedence
        // over NO_ECONOMY_MOD.
        WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
        if (!bridge.available()) {
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.NO_ECONOMY_MOD));
            return;
        }

        // ── Async: withdraw → place ────────────────────────────────────────────
        bridge.tryWithdrawFromWallet(bettorId, amount).thenAccept(withdrawn -> server.execute(() -> {
            if (!withdrawn) {
                callback.accept(BetPlaceOutcome.of(BetPlaceResult.INSUFFICIENT_FUNDS));
                return;
            }
            // The bet timestamp is taken on the server thread after the withdrawal, not when
            // placeBet was called.
            var events = state.warBets().place(
                    warId, bettorId, nationId, amount, System.currentTimeMillis());
            state.bus().publishAll(events);
            callback.accept(BetPlaceOutcome.of(BetPlaceResult.OK));
        }));
    }
}
