/*
 * Adapts Impactor's asynchronous economy service to WarringNations' EconomyProvider contract,
 * treating each account reference's external id as a UUID string that names an Impactor account.
 * installIfAvailable probes the service and registers one instance; every later call fetches
 * EconomyService.instance() again rather than caching it. Each money call parses the reference,
 * looks up the account through the returned future, and converts long amounts to BigDecimal and
 * the resulting balance back to long. Exceptions become empty optionals or failure results rather
 * than failed futures.
 */
package dev.zendenex.warringnations.integration.impactor;

import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.api.economy.EconomyResult;

import java.math.BigDecimal;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.impactdev.impactor.api.economy.EconomyService;
import net.impactdev.impactor.api.economy.transactions.EconomyTransaction;
import net.impactdev.impactor.api.economy.transactions.EconomyTransferTransaction;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements {@link EconomyProvider} on top of Impactor. When Impactor is installed, registers
 * itself so nation treasuries can be backed by Impactor accounts, including players' Impactor
 * wallets.
 */
public final class WnImpactorEconomyProvider implements EconomyProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/Impactor");

    /**
     * Advertised only while Impactor answers; see capabilities(). ATOMIC_TRANSFER matches transfer
     * issuing a single Impactor transfer call rather than a withdraw plus a deposit.
     */
    private static final Set<EconomyCapability> CAPABILITIES = Set.of(
            EconomyCapability.INSTITUTION_ACCOUNTS,
            EconomyCapability.PLAYER_WALLETS,
            EconomyCapability.ATOMIC_TRANSFER);

    private WnImpactorEconomyProvider() {}

    /** Whether the Impactor runtime is present. */
    private static boolean isAvailable() {
        try {
            // Calling instance() is the probe. A missing Impactor shows up as a LinkageError such
            // as NoClassDefFoundError, and IllegalStateException counts as not ready; either way
            // the answer is false.
            EconomyService.instance();
            return true;
        } catch (LinkageError | IllegalStateException notLoaded) {
            return false;
        }
    }

    /** If Impactor is installed, registers this provider with WarringNations. */
    public static void installIfAvailable() {
        if (!isAvailable()) return;
        EconomyProviderRegistry.register(new WnImpactorEconomyProvider());
        LOGGER.info("Impactor detected: registered as an economy provider (can back nation treasuries).");
    }

    // ---- EconomyProvider -----------------------------------------------------

    @Override
    public String id() {
        return "impactor";
    }

    @Override
    public boolean available() {
        return isAvailable();
    }

    @Override
    public Set<EconomyCapability> capabilities() {
        // Re-probes on every call, so a service that stops answering reports no capabilities.
        return available() ? CAPABILITIES : Set.of();
    }

    /**
     * Anything UUID.fromString rejects yields empty, which callers turn into an empty balance or a
     * malformed-reference failure instead of an exception.
     */
    private static Optional<UUID> parseId(EconomyAccountRef ref) {
        try {
            return Optional.of(UUID.fromString(ref.externalId()));
        } catch (IllegalArgumentException ignored) {
            return Optional.empty();
        }
    }

    @Override
    public CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef ref) {
        Optional<UUID> id = parseId(ref);
        if (id.isEmpty()) return CompletableFuture.completedFuture(Optional.empty());
        // longValueExact throws for a fractional balance such as 10.50, or for one beyond long
        // range; that exception reaches exceptionally below, so the caller gets empty, the same as
        // a failed lookup.
        return EconomyService.instance().account(id.get())
                .thenApply(account -> Optional.of(account.balance().longValueExact()))
                .exceptionally(ex -> {
                    LOGGER.warn("Impactor balance query failed for {}", ref, ex);
                    return Optional.empty();
                });
    }

    @Override
    public CompletableFuture<EconomyResult> deposit(EconomyAccountRef ref, long amount, String source, String memo) {
        return moneyOp(ref, amount, true);
    }

    @Override
    public CompletableFuture<EconomyResult> withdraw(EconomyAccountRef ref, long amount, String reason, String memo) {
        return moneyOp(ref, amount, false);
    }

    /**
     * Shared body of deposit and withdraw; the flag picks the Impactor call and the log wording.
     * On success it returns the account's balance after the transaction, and an unsuccessful one
     * fails with the name of tx.result().
     */
    private CompletableFuture<EconomyResult> moneyOp(EconomyAccountRef ref, long amount, boolean deposit) {
        Optional<UUID> id = parseId(ref);
        if (id.isEmpty()) return CompletableFuture.completedFuture(EconomyResult.failure("malformed account reference"));
        return EconomyService.instance().account(id.get()).thenApply(account -> {
            EconomyTransaction tx = deposit
                    ? account.deposit(BigDecimal.valueOf(amount))
                    : account.withdraw(BigDecimal.valueOf(amount));
            if (!tx.successful()) {
                return EconomyResult.failure(tx.result().name());
            }
            // toBigInteger drops any fraction first, so 12.75 reports 12; only a whole part beyond
            // long range still throws, and that lands in the handler below.
            return EconomyResult.success(tx.account().balance().toBigInteger().longValueExact());
        }).exceptionally(ex -> {
            LOGGER.warn("Impactor {} failed for {}", deposit ? "deposit" : "withdraw", ref, ex);
            // Errors from the lookup or from inside thenApply arrive here, possibly wrapped in a
            // CompletionException; the message, or the class name when there is none, becomes the
            // reason.
            return EconomyResult.failure(ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName());
        });
    }

    @Override
    public CompletableFuture<EconomyResult> transfer(EconomyAccountRef from, EconomyAccountRef to, long amount, String reason, String memo) {
        // Both ids are parsed before any lookup, so one malformed reference fails the transfer
        // without touching either account.
        Optional<UUID> fromId = parseId(from);
        Optional<UUID> toId = parseId(to);
        if (fromId.isEmpty() || toId.isEmpty()) {
            return CompletableFuture.completedFuture(EconomyResult.failure("malformed account reference"));
        }
        EconomyService service = EconomyService.instance();
        // The destination is looked up only after the source resolves; a failure in either lookup
        // or in the transfer goes to exceptionally. Success reports the receiving account's
        // balance.
        return service.account(fromId.get()).thenCompose(fromAccount ->
                service.account(toId.get()).thenApply(toAccount -> {
                    EconomyTransferTransaction tx = fromAccount.transfer(toAccount, BigDecimal.valueOf(amount));
                    if (!tx.successful()) {
                        return EconomyResult.failure(tx.result().name());
                    }
                    return EconomyResult.success(tx.to().balance().toBigInteger().longValueExact());
                })).exceptionally(ex -> {
                    LOGGER.warn("Impactor transfer failed from {} to {}", from, to, ex);
                    return EconomyResult.failure(ex.getMessage() != null ? ex.getMessage() : ex.getClass().getSimpleName());
                });
    }

    /** A player's wallet is the Impactor account keyed by the player's UUID. */
    @Override
    public CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID playerId) {
        // No lookup is made, so a reference is returned even for a player without an Impactor
        // account; later calls resolve it through parseId.
        return CompletableFuture.completedFuture(
                Optional.of(new EconomyAccountRef(id(), playerId.toString())));
    }
}
