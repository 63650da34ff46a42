/*
 * Checks DiplomacyStore's rules for one pair of nations in a single sequence: an alliance needs a
 * prior request, a repeated request comes back empty, declaring enmity overrides an alliance and
 * drops a pending request, and a reset returns the pair to neutral.
 */
package dev.zendenex.warringnations.diplomacy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.nation.NationId;
import org.junit.jupiter.api.Test;

/** Alliance requests, enmity and neutrality between two nations. */
class DiplomacyStoreTest {

    /**
     * JUnit builds a new instance per test method, so the store and both ids are fresh for each
     * test.
     */
    private final DiplomacyStore store = new DiplomacyStore();
    private final NationId a = NationId.random();
    private final NationId b = NationId.random();

    @Test
    void allianceNeedsARequestAndEnmityClearsIt() {
        // Accepting with no pending request throws IllegalStateException.
        assertThrows(IllegalStateException.class, () -> store.acceptAlly(b, a));
        store.requestAlly(a, b);
        // The second identical request returns an empty result, while the first stays pending for
        // the accept below.
        assertTrue(store.requestAlly(a, b).isEmpty());
        store.acceptAlly(b, a);
        // relation is queried as (b, a) here and (a, b) below, so the state holds in both
        // directions.
        assertEquals(RelationState.ALLY, store.relation(b, a));
        store.declareEnemy(b, a);
        assertEquals(RelationState.ENEMY, store.relation(a, b));
        store.requestAlly(a, b);
        // a requests again and then declares enmity itself, which removes that pending request.
        store.declareEnemy(a, b);
        assertFalse(store.hasPendingAllyRequest(a, b));
        store.resetToNeutral(a, b);
        assertEquals(RelationState.NEUTRAL, store.relation(a, b));
    }
}
