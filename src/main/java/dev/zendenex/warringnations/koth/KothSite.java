package dev.zendenex.warringnations.koth;

import dev.zendenex.warringnations.claim.ClaimKey;

/** A king-of-the-hill site: a round fires every {@code intervalTicks} and lasts {@code durationTicks}. */
public record KothSite(String id, ClaimKey chunk, int intervalTicks, int durationTicks) {}
