package dev.zendenex.warringnations.integration.ubs;

import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.api.economy.EconomyResult;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ultimate Banking System connected as an {@link EconomyProvider}.
 *
 * <p>This class is a <b>reflection shim</b>: it names {@link Object}/{@link Method} only and reaches
 * into the UBS API by string, so WarringNations has no compile-time dependency on UBS.
 *
 * <p>Money ops read UBS's transaction response: success + new balance, or a rejection reason
 * that is passed on as the failure message.
 */
public final class WnUbsEconomyProvider implements EconomyProvider {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/UBS");

    /**
     * Advertised only while financeApi is non-null; see capabilities().
     */
    private static final Set<EconomyCapability> CAPABILITIES = Set.of(
        EconomyCapability.INSTITUTION_ACCOUNTS,
        EconomyCapability.PLAYER_WALLETS,
        EconomyCapability.ATOMIC_TRANSFER);

    private static final String PROVIDER_CLASS = "net.austizz.ultimatebankingsystem.api.UltimateBankingApiProvider";

    private Object financeApi;

    private WnUbsEconomyProvider(Object financeApi) {
        this.financeApi = financeApi;
    }

    /** Detects UBS and registers it. Safe to call when UBS is absent — detection logs nothing and does nothing. */
    public static void installIfAvailable() {
        try {
            // ClassNotFoundException is caught separately, and before its superclass
            // ReflectiveOperationException, so an absent UBS stays silent while a broken one is
            // logged.
            Class<?> providerCls = Class.forName(PROVIDER_CLASS);
            // "get" is static, hence the null target.
            Object finance = providerCls.getMethod("get").invoke(null);
            // A null API registers nothing and logs nothing.
            if (finance == null) return;
            // Registration comes before the version lookup, so a failing getApiVersion only
            // changes the logged text to "unknown".
            EconomyProviderRegistry.register(new WnUbsEconomyProvider(finance));
            String version;
            try {
                Object apiVersion = invoke(finance, "getApiVersion", new Class<?>[0]);
                version = apiVersion == null ? "unknown" : apiVersion.toString();
            } catch (ReflectiveOperationException unknown) {
                version = "unknown";
            }
            LOGGER.info("Ultimate Banking System detected (API v{}): registered as an economy provider.", version);
        } catch (ClassNotFoundException absent) {
            // UBS not installed.
        } catch (ReflectiveOperationException | LinkageError broken) {
            LOGGER.warn("Ultimate Banking System is present but its API couldn't be reached; not registering it as a provider.", broken);
        }
    }

    @Override
    public String id() {
        return "ubs";
    }

    @Override
    public boolean available() {
        return financeApi != null;
    }

    @Override
    public Set<EconomyCapability> capabilities() {
        return available() ? CAPABILITIES : Set.of();
    }

    @Override
    public CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef account) {
        try {
            // externalId must be a UUID string. Otherwise UUID.fromString throws, and the catch
            // below returns empty.
            Object br = invoke(financeApi, "getBalance",
                new Class<?>[]{UUID.class}, UUID.fromString(account.externalId()));
            // The (boolean) cast unboxes the result; a null success throws and ends up as empty.
            if (br == null || !(boolean) invoke(br, "success", new Class<?>[0])) return CompletableFuture.completedFuture(Optional.empty());
            Object after = invoke(br, "balanceAfter", new Class<?>[0]);
            // longValueExact rejects a nonzero fraction or an out-of-range value. For example,
            // 10.00 gives 10, while 10.50 throws and yields empty, unlike toEconomyResult, which
            // still reports success.
            return CompletableFuture.completedFuture(after == null
                ? Optional.<Long>empty()
                : Optional.of(((BigDecimal) after).longValueExact()));
        } catch (Exception e) {
            // Only Exception is caught here; an Error still propagates.
            LOGGER.warn("UBS balance query failed for {}", account, e);
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    @Override
    public CompletableFuture<EconomyResult> deposit(EconomyAccountRef account, long amount, String source, String note) {
        return moneyOp("deposit", account, amount, source, note);
    }

    @Override
    public CompletableFuture<EconomyResult> withdraw(EconomyAccountRef account, long amount, String source, String note) {
        return moneyOp("withdraw", account, amount, source, note);
    }

    @Override
    public CompletableFuture<EconomyResult> transfer(EconomyAccountRef from, EconomyAccountRef to, long amount, String source, String note) {
        try {
            // The transfer is one UBS call, which is what backs the ATOMIC_TRANSFER capability.
            // The amount is passed as-is with no sign check.
            Object tr = invoke(financeApi, "transfer",
                new Class<?>[]{UUID.class, UUID.class, BigDecimal.class, String.class},
                UUID.fromString(from.externalId()), UUID.fromString(to.externalId()),
                BigDecimal.valueOf(amount), reference(source, note));
            return CompletableFuture.completedFuture(toEconomyResult(tr));
        } catch (Exception e) {
            LOGGER.warn("UBS transfer failed from {} to {}", from, to, e);
            return CompletableFuture.completedFuture(EconomyResult.failure("ubs transfer threw: " + e));
        }
    }

    @Override
    public CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID mcUuid) {
        try {
            // The instanceof pattern covers a null or non-Optional return as well as an empty
            // Optional.
            Object opt = invoke(financeApi, "getPrimaryAccountSnapshot",
                new Class<?>[]{UUID.class}, mcUuid);
            if (!(opt instanceof Optional<?> snapshot) || snapshot.isEmpty()) {
                return CompletableFuture.completedFuture(Optional.empty());
            }
            Object snap = snapshot.get();
            Object accountId = invoke(snap, "accountId", new Class<?>[0]);
            // Other calls parse externalId with UUID.fromString, so this ref is only usable there
            // if accountId prints as a UUID.
            return CompletableFuture.completedFuture(accountId == null
                ? Optional.<EconomyAccountRef>empty()
                : Optional.of(new EconomyAccountRef(id(), accountId.toString())));
        } catch (Exception e) {
            LOGGER.warn("UBS primary-account lookup failed for {}", mcUuid, e);
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }

    /** Shared deposit/withdraw path: the two differ only in the API method name. */
    private CompletableFuture<EconomyResult> moneyOp(String method, EconomyAccountRef account, long amount, String source, String note) {
        try {
            // getMethod needs these exact parameter types. For example, a primitive-long UBS
            // signature would not match and would throw NoSuchMethodException.
            Object tr = invoke(financeApi, method,
                new Class<?>[]{UUID.class, BigDecimal.class, String.class},
                UUID.fromString(account.externalId()), BigDecimal.valueOf(amount), reference(source, note));
            return CompletableFuture.completedFuture(toEconomyResult(tr));
        } catch (Exception e) {
            LOGGER.warn("UBS {} failed for {}", method, account, e);
            return CompletableFuture.completedFuture(EconomyResult.failure("ubs " + method + " threw: " + e));
        }
    }

    /** The reference string passed to UBS, in the form {@code wn:<source> (<note>)}. */
    private static String reference(String source, String note) {
        // For example, source "tax" with note "weekly" gives "wn:tax (weekly)". A null note prints
        // as "(null)".
        return "wn:" + source + " (" + note + ")";
    }

    /** Maps a UBS transaction response to an {@link EconomyResult} by reflection. Reads
     *  {@code success} and {@code balanceAfter} off the response, and on rejection the human {@code reason}
     *  string. */
    private static EconomyResult toEconomyResult(Object tr) throws ReflectiveOperationException {
        if (tr == null) return EconomyResult.failure("ubs returned null");
        // Unboxing a null success throws NullPointerException, not ReflectiveOperationException;
        // callers' catch (Exception) handles it.
        boolean success = (boolean) invoke(tr, "success", new Class<?>[0]);
        if (!success) {
            Object reason = invoke(tr, "reason", new Class<?>[0]);
            return EconomyResult.failure(reason == null ? "ubs rejected the transaction" : reason.toString());
        }
        Object after = invoke(tr, "balanceAfter", new Class<?>[0]);
        // A null or non-BigDecimal balanceAfter falls through to successWithoutBalance.
        if (after instanceof BigDecimal bd) {
            try {
                return EconomyResult.success(bd.longValueExact());
            } catch (ArithmeticException inexact) {
                // Post-balance not representable as a whole long; still a success.
            }
        }
        // Success without a reported (or representable) post-balance.
        return EconomyResult.successWithoutBalance();
    }

    /** Reflective method call that rethrows an {@link InvocationTargetException}'s cause wrapped in a
     *  {@link ReflectiveOperationException}, so the real UBS failure is what surfaces. */
    private static Object invoke(Object target, String name, Class<?>[] paramTypes, Object... args) throws ReflectiveOperationException {
        // Looked up on the runtime class, and only public methods, including inherited ones, are
        // found.
        Method m = target.getClass().getMethod(name, paramTypes);
        try {
            return m.invoke(target, args);
        } catch (InvocationTargetException ite) {
            // The cause is kept, so the logs show UBS's own exception rather than the reflection
            // wrapper.
            throw new ReflectiveOperationException(ite.getCause());
        }
    }
}
