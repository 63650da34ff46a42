package dev.zendenex.warringnations.nation;

/**
 * Ranking score for nations: a weighted sum of the four inputs,
 * with weights 1, 2, 3 and 5.
 */
public final class NationRanking {
    private NationRanking() {}

    /**
     * Example: power(1, 2, 3, 4) = 1 + 4 + 9 + 20 = 34.
     */
    public static int power(int wonNations, int killsOnEnemies, int enemyNationWins, int deathsOnEnemies) {
        return wonNations + killsOnEnemies * 2 + enemyNationWins * 3 + deathsOnEnemies * 5;
    }
}
