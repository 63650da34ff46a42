package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.war.WarEndReason;
import dev.zendenex.warringnations.war.composable.script.EffectExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * Executes effects against a single war + claim store. Effects resolve nation
 * references, and every mutating effect collects the {@link DomainEvent}s it
 * produced — via {@link ComposableWarState}/{@link ClaimStore}, which return events
 * from their mutations — and hands the batch to the caller through
 * {@link #drainEvents()}.
 */
public final class EffectContext implements EffectExecutor {

    private final ComposableWarState war;
    private final ClaimStore claims;
    private final Consumer<String> broadcast;
    private final Map<String, Double> variables;
    private final int scoreToWin;
    /** Resolves a nation token other than {@code "attacker"}/{@code "defender"} to a {@link dev.zendenex.warringnations.nation.NationId}. */
    private final Function<String, java.util.Optional<dev.zendenex.warringnations.nation.NationId>> nationLookup;
    private final TreasuryOps treasuryOps;
    /**
     * Collects events from mutating effects until drainEvents hands them over.
     */
    private final List<DomainEvent> events = new ArrayList<>();

    /** Sets the chunk that {@code currentChunk} references resolve to. */
    public void setCurrentChunk(ClaimKey currentChunk) {
        // The chunk stays set for every later effect on this context until it is set again.
        this.currentChunk = currentChunk;
    }

    /** The chunk under judgment for this hook invocation (set by the tick engine); null when not chunk-bound. */
    private ClaimKey currentChunk;

    /**
     * @param scoreToWin the win target, used as the score-award cap
     */
    public EffectContext(ComposableWarState war, ClaimStore claims, Consumer<String> broadcast,
                         Map<String, Double> variables, int scoreToWin) {
        // No nation lookup and TreasuryOps.NONE: only attacker/defender resolve, and treasury
        // effects go to NONE.
        this(war, claims, broadcast, variables, scoreToWin, name -> java.util.Optional.empty(),
                TreasuryOps.NONE);
    }

    /**
     * @param nationLookup resolves nation references other than
     *                     {@code "attacker"}/{@code "defender"}, which stay on their war sides
     */
    public EffectContext(ComposableWarState war, ClaimStore claims, Consumer<String> broadcast,
                         Map<String, Double> variables, int scoreToWin,
                         Function<String, java.util.Optional<dev.zendenex.warringnations.nation.NationId>> nationLookup) {
        this(war, claims, broadcast, variables, scoreToWin, nationLookup, TreasuryOps.NONE);
    }

    public EffectContext(ComposableWarState war, ClaimStore claims, Consumer<String> broadcast,
                         Map<String, Double> variables, int scoreToWin,
                         Function<String, java.util.Optional<dev.zendenex.warringnations.nation.NationId>> nationLookup,
                         TreasuryOps treasuryOps) {
        this.war = war;
        this.claims = claims;
        this.broadcast = broadcast;
        this.variables = variables;
        this.scoreToWin = scoreToWin;
        this.nationLookup = nationLookup;
        this.treasuryOps = treasuryOps;
    }

    /** Drains the events accumulated so far (returned as an immutable list). */
    public List<DomainEvent> drainEvents() {
        // The list is copied before clearing, so later effects do not alter it. A second drain
        // with no effects in between returns an empty list.
        List<DomainEvent> drained = List.copyOf(events);
        events.clear();
        return drained;
    }

    // ---- pack-facing effects ----

    /** Accepted argument counts per built-in {@link EffectName}; {@link #execute} checks calls against it. */
    private static final java.util.Map<EffectName, java.util.Set<Integer>> ARITY = java.util.Map.of(
            EffectName.ADD_SCORE, java.util.Set.of(2),
            EffectName.TRANSFER_CLAIM, java.util.Set.of(2),
            EffectName.ANNEX_CLAIMS, java.util.Set.of(3),
            EffectName.BROADCAST_MESSAGE, java.util.Set.of(1),
            EffectName.END_WAR, java.util.Set.of(1),
            EffectName.SET_VARIABLE, java.util.Set.of(2, 3),
            EffectName.GRANT_TREASURY, java.util.Set.of(2),
            EffectName.TAKE_TREASURY, java.util.Set.of(2));

    /**
     * Custom effects skip the arity check and receive args exactly as given. Every built-in name
     * needs an ARITY entry, or ARITY.get returns null here.
     */
    @Override
    public void execute(String name, List<Object> args) {
        java.util.Optional<EffectName> standard = EffectName.fromWireName(name);
        if (standard.isEmpty()) {
            // Custom effect: route via the runtime handler registry.
            EffectHandlerRegistry.get(name)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown effect: " + name))
                    .execute(this, args);
            return;
        }
        EffectName effect = standard.get();
        java.util.Set<Integer> allowedArities = ARITY.get(effect);
        if (!allowedArities.contains(args.size())) {
            throw new IllegalArgumentException(effect.wireName() + " expects " + allowedArities
                    + " argument(s), got " + args.size());
        }
        switch (effect) {
            // Arguments are coerced per effect: counts and percents round to int, indexes floor,
            // and treasury amounts round to long.
            case ADD_SCORE -> addScore(resolveNation(args.get(0)), asInt(effect, 1, args.get(1)));
            case TRANSFER_CLAIM -> transferClaim(resolveChunk(args.get(0)), resolveNation(args.get(1)));
            case ANNEX_CLAIMS -> annexClaims(
                    resolveNation(args.get(0)), resolveNation(args.get(1)), asInt(effect, 2, args.get(2)));
            case BROADCAST_MESSAGE -> broadcastMessage(String.valueOf(args.get(0)));
            case END_WAR -> endWar(resolveEndReason(args.get(0)));
            case GRANT_TREASURY -> grantTreasury(resolveNation(args.get(0)), asLong(effect, 1, args.get(1)));
            case TAKE_TREASURY -> takeTreasury(resolveNation(args.get(0)), asLong(effect, 1, args.get(1)));
            // Three args write an indexed key, two write a plain one. ARITY has already ruled out
            // any other count.
            case SET_VARIABLE -> {
                if (args.size() == 3) {
                    setIndexedVariable(String.valueOf(args.get(0)),
                            asIndex(effect, 1, args.get(1)), asDouble(effect, 2, args.get(2)));
                } else {
                    setVariable(String.valueOf(args.get(0)), asDouble(effect, 1, args.get(1)));
                }
            }
        }
    }

    private static int asInt(EffectName effect, int index, Object value) {
        // Math.round(2.5) is 3 and Math.round(-2.5) is -2. A rounded value outside the int range
        // wraps in the cast.
        return (int) Math.round(asDouble(effect, index, value));
    }

    /** Index coercion for SET_VARIABLE: floors the numeric argument. */
    private static int asIndex(EffectName effect, int index, Object value) {
        // This floors rather than rounds: 2.9 gives index 2, and -0.5 gives -1.
        return (int) Math.floor(asDouble(effect, index, value));
    }

    private static long asLong(EffectName effect, int index, Object value) {
        return Math.round(asDouble(effect, index, value));
    }

    private static double asDouble(EffectName effect, int index, Object value) {
        // Only a Double passes. An Integer, Long or numeric String is rejected, while NaN passes
        // and rounds to 0.
        if (value instanceof Double number) {
            return number;
        }
        throw new IllegalArgumentException(effect.wireName() + " argument " + (index + 1)
                + " must be numeric, got: " + value);
    }

    /** Awards {@code amount} of score to {@code nation}, with the win target as the cap. */
    public void addScore(dev.zendenex.warringnations.nation.NationId nation, int amount) {
        events.addAll(war.awardScore(nation, amount, scoreToWin));
    }

    /** Captures {@code chunk} for {@code nation}, routed through the claim store; a demilitarized chunk stays put. */
    public void transferClaim(ClaimKey chunk, dev.zendenex.warringnations.nation.NationId nation) {
        if (claims.isDemilitarized(chunk)) return;
        events.addAll(claims.capture(chunk, nation));
    }

    /**
     * Annexes {@code percent}% of {@code from}'s claims to {@code to}, rounding UP —
     * {@code ceil(currentClaims * percent / 100)}. Selects by a deterministic chunk
     * order (sorted by {@code (dimension, chunkX, chunkZ)}) so the same subset is
     * transferred regardless of claim enumeration order.
     */
    public void annexClaims(dev.zendenex.warringnations.nation.NationId from, dev.zendenex.warringnations.nation.NationId to, int percent) {
        // The claims are copied so sorting never touches the store's own collection.
        List<ClaimKey> owned = new ArrayList<>(claims.claimsFor(from));
        owned.sort(java.util.Comparator.comparing(ClaimKey::dimension).thenComparingInt(ClaimKey::chunkX).thenComparingInt(ClaimKey::chunkZ));
        // Example: 7 claims at 30% gives ceil(2.1) = 3. Over 100% is bounded by the loop, and 0 or
        // less moves nothing. Demilitarized chunks count toward the total but are skipped, so
        // fewer may move.
        int toTransfer = (int) Math.ceil(owned.size() * (percent / 100.0));
        for (int i = 0; i < toTransfer && i < owned.size(); i++) {
            transferClaim(owned.get(i), to);
        }
    }

    /** Sends a message through the broadcast sink (no state change). */
    public void broadcastMessage(String message) {
        broadcast.accept(message);
    }

    /** Ends the war with {@code reason}. */
    public void endWar(WarEndReason reason) {
        events.addAll(war.end(reason));
    }

    /** Grants the absolute {@code amount} to {@code nation}'s treasury through the treasury ops. */
    public void grantTreasury(dev.zendenex.warringnations.nation.NationId nation, long amount) {
        // The sign of amount is dropped. Grant passes its absolute value as the delta, and take
        // passes its negation.
        events.addAll(treasuryOps.adjust(nation, Math.abs(amount)));
    }

    /** Deducts the absolute {@code amount} from {@code nation}'s treasury through the treasury ops. */
    public void takeTreasury(dev.zendenex.warringnations.nation.NationId nation, long amount) {
        events.addAll(treasuryOps.adjust(nation, -Math.abs(amount)));
    }

    /** Sets a score variable. */
    public void setVariable(String name, double value) {
        // Writes into the map given at construction. For contexts built by the tick service, that
        // is the war's persistent store.
        variables.put(name, value);
    }

    /** Sets an indexed score variable under its indexed key. */
    public void setIndexedVariable(String name, int index, double value) {
        variables.put(dev.zendenex.warringnations.war.composable.expr.Expr.IndexedVar.key(name, index), value);
    }

    // ---- reference resolution helpers ----

    /** The id of the war this context acts on. */
    public java.util.UUID currentWarId() {
        return war.id().value();
    }

    /** Resolves a nation reference ({@code attacker}/{@code defender}/a lookup token) to a raw id. */
    public java.util.UUID resolveNationRef(Object token) {
        return resolveNation(token).value();
    }

    // ---- reference resolution ----

    private dev.zendenex.warringnations.nation.NationId resolveNation(Object token) {
        // String.valueOf turns null into "null", which goes to the lookup. "attacker" and
        // "defender" match case-sensitively.
        String name = String.valueOf(token);
        return switch (name) {
            case "attacker" -> war.attacker();
            case "defender" -> war.defender();
            default -> nationLookup.apply(name)
                    .orElseThrow(() -> new IllegalArgumentException("Unknown nation reference: " + name));
        };
    }

    private ClaimKey resolveChunk(Object token) {
        String name = String.valueOf(token);
        // Only the literal "currentChunk" is accepted as a chunk reference.
        if (!name.equals("currentChunk")) {
            throw new IllegalArgumentException("Unknown chunk reference: " + name);
        }
        if (currentChunk == null) {
            throw new IllegalStateException("No current chunk set for this hook invocation");
        }
        return currentChunk;
    }

    private WarEndReason resolveEndReason(Object token) {
        // Matching is case-insensitive. Locale.ROOT keeps the uppercasing independent of the
        // default locale.
        String name = String.valueOf(token).toUpperCase(java.util.Locale.ROOT);
        try {
            return WarEndReason.valueOf(name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Unknown war end reason: " + name);
        }
    }
}
