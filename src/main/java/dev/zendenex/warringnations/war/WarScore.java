package dev.zendenex.warringnations.war;

/**
 * Attacker / defender score pair of a war. Pure value type.
 *
 * <p>{@link #attackerWins(int)} and {@link #defenderWins(int)} compare against
 * an external score limit supplied by the caller.
 */
public record WarScore(int attackerScore, int defenderScore) {
    public static WarScore zero() {
        return new WarScore(0, 0);
    }

    /**
     * Returns a new score and leaves this one unchanged. amount may be negative, and there is no
     * floor at zero.
     */
    public WarScore addAttacker(int amount) {
        return new WarScore(attackerScore + amount, defenderScore);
    }

    public WarScore addDefender(int amount) {
        return new WarScore(attackerScore, defenderScore + amount);
    }

    public boolean attackerWins(int scoreLimit) {
        // Reaching the limit wins: with a limit of 100, a score of exactly 100 wins. Both sides
        // can win at once, and the caller decides between them.
        return attackerScore >= scoreLimit;
    }

    public boolean defenderWins(int scoreLimit) {
        return defenderScore >= scoreLimit;
    }

    public int total() {
        return attackerScore + defenderScore;
    }
}
