package dev.zendenex.warringnations.war;

/**
 * Per-player war stats. Immutable; every change returns a new value to be
 * {@code put} back into the store.
 *
 * @param kills      kills
 * @param deaths     deaths
 * @param warsWon    wars won
 * @param warsFought wars fought (including those won)
 */
public record PlayerWarStats(int kills, int deaths, int warsWon, int warsFought) {

    /** The zero state — what a player with no recorded stats starts from. */
    public static final PlayerWarStats EMPTY = new PlayerWarStats(0, 0, 0, 0);

    public PlayerWarStats withKill() {
        return new PlayerWarStats(kills + 1, deaths, warsWon, warsFought);
    }

    public PlayerWarStats withDeath() {
        return new PlayerWarStats(kills, deaths + 1, warsWon, warsFought);
    }

    /** A war win — also counts as a war fought. */
    public PlayerWarStats withWarWon() {
        // A win also adds to warsFought, so warsFought minus warsWon counts wars fought without a
        // win.
        return new PlayerWarStats(kills, deaths, warsWon + 1, warsFought + 1);
    }

    /** A war fought without a win. */
    public PlayerWarStats withWarFought() {
        // Use this only for a war not won. Calling it together with withWarWon for the same war
        // counts that war twice.
        return new PlayerWarStats(kills, deaths, warsWon, warsFought + 1);
    }
}
