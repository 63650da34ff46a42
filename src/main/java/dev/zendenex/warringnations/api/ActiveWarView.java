package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A compact, read-only snapshot of one active war. Carries just what an addon needs to list and
 * display a war — who is fighting whom, the war's {@link #model()}/{@link #phase()} names, the live
 * per-side war scores and how long the war has run. {@link #model()} and {@link #phase()} are plain
 * names. The leading side is {@link #leadingNation()}; the live scores are {@link #attackerScore()}
 * and {@link #defenderScore()}.
 */
public record ActiveWarView(
        UUID warId,
        UUID attacker,
        String attackerName,
        UUID defender,
        String defenderName,
        String model,          // a war model name
        String phase,          // a war phase name
        int attackerScore,     // the attacker's accrued war score
        int defenderScore,     // the defender's accrued war score
        int elapsedTicks,      // ticks the war has run
        boolean fileDefinedType) { // whether the war uses a file-defined war type

    /** True when {@code uuid} is one of the two sides in this war. */
    public boolean involves(UUID uuid) {
        // Calls equals on the stored sides, so a null argument returns false rather than throwing.
        return attacker.equals(uuid) || defender.equals(uuid);
    }

    /** The other side relative to {@code uuid} — the enemy from its point of view. Null when not a side. */
    public UUID opponentOf(UUID uuid) {
        if (attacker.equals(uuid)) return defender;
        if (defender.equals(uuid)) return attacker;
        return null;
    }

    /** The other side's display name relative to {@code uuid} — the enemy from its point of view. Null when not a side. */
    public String opponentNameOf(UUID uuid) {
        if (attacker.equals(uuid)) return defenderName;
        if (defender.equals(uuid)) return attackerName;
        return null;
    }

    /** {@code uuid}'s own accrued war score; 0 when not a side. */
    public int scoreOf(UUID uuid) {
        if (attacker.equals(uuid)) return attackerScore;
        if (defender.equals(uuid)) return defenderScore;
        // A zero here is ambiguous: outsiders and a side with no score both give 0, so use
        // involves to tell them apart.
        return 0;
    }

    /** The nation currently leading on war score, or null when the scores are level. */
    public UUID leadingNation() {
        // For example, 120 against 80 gives the attacker, and 50 against 50 gives null.
        if (attackerScore > defenderScore) return attacker;
        if (defenderScore > attackerScore) return defender;
        return null;
    }

    /** Elapsed time of the war in milliseconds (a tick is 50 ms). */
    public long elapsedMillis() {
        // Widened to long before multiplying so large tick counts can't overflow int; 1200 ticks
        // gives 60000 ms.
        return (long) elapsedTicks * 50L;
    }

    /** True once the war is past the {@code DECLARED} phase. */
    public boolean fightingStarted() {
        // The literal comes first, so a null phase counts as started. The match is exact and
        // case-sensitive.
        return !"DECLARED".equals(phase);
    }
}
