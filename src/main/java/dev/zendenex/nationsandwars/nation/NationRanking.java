package dev.zendenex.nationsandwars.nation;

/**
 * Computes a nation's single ranking-leaderboard score:
 *
 * <pre>score = structures + 2·defenses + 3·warsWon + 5·level</pre>
 */
public final class NationRanking {

    private NationRanking() {}

    /**
     * @param structuresBuilt structures a nation has built
     * @param defensesHeld    sieges successfully defended
     * @param warsWon         wars won
     * @param level           the nation's level
     */
    public static int power(int structuresBuilt, int defensesHeld, int warsWon, int level) {
        // Example: 4 structures, 1 defense, 2 wars won and level 3 give 4 + 2 + 6 + 15 = 27. Plain
        // int arithmetic with no overflow check.
        return structuresBuilt + 2 * defensesHeld + 3 * warsWon + 5 * level;
    }
}
