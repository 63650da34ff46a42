package dev.zendenex.warringnations.api;

/** A player's war career stats. */
public record PlayerWarStatsView(int kills, int deaths, int warsWon, int warsFought) {
    /** Wars fought minus wars won, floored at 0. */
    public int warsLost() { return Math.max(0, warsFought - warsWon); }
}
