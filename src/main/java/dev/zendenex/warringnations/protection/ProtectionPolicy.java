/*
 * Decides whether a spot is off-limits to a player, using the claim owner and the relations
 * between the two nations; true means protected. The six-argument overload does the work, and the
 * five-argument one passes true for ally access.
 */
package dev.zendenex.warringnations.protection;

import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Optional;

public final class ProtectionPolicy {
    private ProtectionPolicy() {
    }

    public static boolean isProtected(NationId playerNation, Optional<NationId> ownerNation,
                                      RelationState relationWithOwner,
                                      boolean vassalOfOwner, boolean ownerVassalOfPlayer) {
        return isProtected(playerNation, ownerNation, relationWithOwner, vassalOfOwner,
                ownerVassalOfPlayer, true);
    }

    public static boolean isProtected(NationId playerNation, Optional<NationId> ownerNation,
                                      RelationState relationWithOwner,
                                      boolean vassalOfOwner, boolean ownerVassalOfPlayer,
                                      boolean allyAccessToClaims) {
        // This is checked before the unclaimed test, so any call with this flag set is never
        // protected.
        if (ownerVassalOfPlayer) return false;

        if (ownerNation.isEmpty()) return true;
        if (ownerNation.get().equals(playerNation)) return false;

        if (vassalOfOwner) return false;

        if (relationWithOwner == RelationState.ALLY && allyAccessToClaims) return false;

        return true;
    }
}
