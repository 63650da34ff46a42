package dev.zendenex.warringnations.nation;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyIdempotencyLedger;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.api.economy.EconomyResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Gates all movement of money through a nation's treasury.
 *
 * <p>The treasury is an economy <em>account</em>, not a balance the nation stores:
 * the nation records only the ref. This service resolves that ref through the
 * {@link EconomyProviderRegistry}.
 *
 * <p>It never throws on a failed provider result: a refused credit/debit returns
 * an empty event list.
 *
 * <p>Every movement is keyed, and a repeat key is treated as already applied,
 * returning nothing.</p>
 */
public final class NationTreasuryService {

    private final EconomyIdempotencyLedger idempotency;

    public NationTreasuryService(EconomyIdempotencyLedger idempotency) {
        this.idempotency = idempotency;
    }

    /** Current treasury balance, or empty when unavailable (no account / no provider). */
    public Optional<Long> balanceOf(Nation nation) {
        Optional<EconomyAccountRef> ref = accountOf(nation);
        if (ref.isEmpty()) return Optional.empty();
        EconomyProvider provider = providerFor(ref.get());
        if (provider == null) return Optional.empty();
        // join() blocks the calling thread until the provider completes the lookup.
        return provider.balanceOf(ref.get()).join();
    }

    /** True when the treasury holds at least {@code amount}. */
    public boolean canAfford(Nation nation, long amount) {
        // An unavailable balance counts as unaffordable, never as zero-but-known.
        return balanceOf(nation).map(balance -> balance >= amount).orElse(false);
    }

    /** Credits a nation treasury; empty when refused, single BalanceChanged(+amount) when applied. */
    public List<DomainEvent> credit(Nation nation, long amount, String idempotencyKey, String reason) {
        // Zero and negative amounts are refused before the account lookup, the provider or the
        // ledger is touched.
        if (amount <= 0L) return List.of();
        EconomyAccountRef ref = accountOf(nation).orElse(null);
        if (ref == null) return List.of();
        EconomyProvider provider = providerFor(ref);
        if (provider == null) return List.of();
        // The key is checked only after the account and provider resolve, so a refusal for a
        // missing account does not use up the key.
        if (idempotency.alreadyApplied(idempotencyKey)) return List.of();
        EconomyResult result = provider.deposit(ref, amount, idempotencyKey, reason).join();
        if (!result.success()) return List.of();
        // The key is marked only after a successful result, so a refused deposit can be retried
        // with the same key.
        idempotency.markApplied(idempotencyKey);
        // The event carries the signed change and the post-operation balance, which is -1 when
        // neither source can give one.
        return List.of(new NationEvents.BalanceChanged(nation.id(), amount, resolvedBalance(nation, result)));
    }

    /** Debits a nation treasury; empty when refused, single BalanceChanged(-amount) when applied. */
    public List<DomainEvent> debit(Nation nation, long amount, String idempotencyKey, String reason) {
        if (amount <= 0L) return List.of();
        EconomyAccountRef ref = accountOf(nation).orElse(null);
        if (ref == null) return List.of();
        EconomyProvider provider = providerFor(ref);
        if (provider == null) return List.of();
        if (idempotency.alreadyApplied(idempotencyKey)) return List.of();
        EconomyResult result = provider.withdraw(ref, amount, idempotencyKey, reason).join();
        if (!result.success()) return List.of();
        idempotency.markApplied(idempotencyKey);
        // The change is negated for a withdrawal. For example, a debit of 50 reports -50.
        return List.of(new NationEvents.BalanceChanged(nation.id(), -amount, resolvedBalance(nation, result)));
    }

    /**
     * Moves funds between two nations' treasuries. Debit-first so a refused debit
     * credits nothing; each half uses its own key derived from {@code idempotencyBase}.
     * A refused credit is not compensated here.
     */
    public List<DomainEvent> transferBetweenTreasuries(
            Nation from, Nation to, long amount, String idempotencyBase, String reason) {
        if (amount <= 0L) return List.of();
        List<DomainEvent> events = new ArrayList<>();
        // Each half gets its own key. For example, base "t1" gives "t1:out" and "t1:in", so a
        // retry after a refused credit skips the debit that already applied and retries only the
        // credit.
        events.addAll(debit(from, amount, idempotencyBase + ":out", reason));
        // An empty result from debit() covers every refusal: a bad amount, no account, no
        // provider, a repeat key or a failed withdrawal.
        if (events.isEmpty()) return events; // debit refused; nothing moved
        events.addAll(credit(to, amount, idempotencyBase + ":in", reason));
        return events;
    }

    /**
     * The nation's treasury account; an unbound nation is bound to an institution account of the
     * active provider, keyed by the nation id, when that provider offers such accounts.
     */
    private static Optional<EconomyAccountRef> accountOf(Nation nation) {
        EconomyProvider active = EconomyProviderRegistry.active();
        // Even a balance read can bind an account. Binding happens only while the nation has none,
        // so a later change of active provider does not rebind it.
        if (nation.treasuryAccount().isEmpty() && active.supports(EconomyCapability.INSTITUTION_ACCOUNTS)) {
            nation.bindTreasuryAccount(new EconomyAccountRef(active.id(), nation.id().toString()));
        }
        return nation.treasuryAccount();
    }

    private EconomyProvider providerFor(EconomyAccountRef ref) {
        // An unknown provider id becomes null, which every caller treats as a refusal.
        return EconomyProviderRegistry.byId(ref.providerId()).orElse(null);
    }

    /** Prefer the provider-reported post-op balance; fall back to a fresh lookup. */
    private long resolvedBalance(Nation nation, EconomyResult result) {
        // A negative resultingBalance means the provider did not report one.
        if (result.resultingBalance() >= 0L) return result.resultingBalance();
        return balanceOf(nation).orElse(-1L);
    }
}
