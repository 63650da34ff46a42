package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Optional;
import java.util.UUID;

/**
 * Whether two players are on the same side: members of the same nation or of allied
 * nations. Players without a nation are never friendly.
 */
public final class FriendlyCheck {

    private FriendlyCheck() {
    }

    public static boolean areFriendly(
            UUID a, UUID b, NationDirectory nations, DiplomacyStore diplomacy) {
        // A player without a nation is never friendly, even compared with themselves.
        Optional<NationId> nationOfA = nations.nationIdForPlayer(a);
        Optional<NationId> nationOfB = nations.nationIdForPlayer(b);
        if (nationOfA.isEmpty() || nationOfB.isEmpty()) {
            return false;
        }
        NationId nationA = nationOfA.get();
        NationId nationB = nationOfB.get();
        // Members of the same nation count as friendly whatever relations are stored.
        if (nationA.equals(nationB)) {
            return true;
        }
        // Only ALLY counts. NEUTRAL and ENEMY are both unfriendly.
        return diplomacy.relation(nationA, nationB) == RelationState.ALLY;
    }
}
