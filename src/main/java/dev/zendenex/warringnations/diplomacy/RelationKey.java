package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

/** Order-independent key for a pair of nations: each unique pair is stored once. */
public record RelationKey(UUID low, UUID high) {

    public static RelationKey of(NationId a, NationId b) {
        UUID x = a.value();
        UUID y = b.value();
        // Orders by UUID.compareTo, so both argument orders give the same key. Equal ids give low
        // == high.
        return x.compareTo(y) <= 0 ? new RelationKey(x, y) : new RelationKey(y, x);
    }

    public boolean involves(NationId nation) {
        return low.equals(nation.value()) || high.equals(nation.value());
    }
}
