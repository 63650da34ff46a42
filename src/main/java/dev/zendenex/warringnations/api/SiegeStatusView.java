package dev.zendenex.warringnations.api;

import java.util.List;

/**
 * A read-only view of a war's siege state. The raw keep-hold ticks are exposed rather than a
 * progress fraction.
 */
public record SiegeStatusView(List<SiegeRingView> rings, int keepHeldTicks, ClaimView keep) { }
