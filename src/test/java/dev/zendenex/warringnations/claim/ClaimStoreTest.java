/*
 * Tests the chunk claim store with two random nations and one overworld chunk. Claiming and
 * unclaiming keep a single owner per chunk, and claim returns the chunks it changed. Capture moves
 * a chunk to another nation, and unclaimAll releases one nation's chunks while leaving the others.
 * JUnit makes a new instance for each test method, so each test starts from an empty store.
 */
package dev.zendenex.warringnations.claim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.nation.NationId;
import java.util.Optional;
import org.junit.jupiter.api.Test;

/** Claiming, releasing and capturing chunks. */
class ClaimStoreTest {

    private final ClaimStore store = new ClaimStore();
    private final NationId avalon = NationId.random();
    private final NationId brega = NationId.random();
    private final ClaimKey chunk = ClaimKey.of("minecraft:overworld", 3, -4);

    @Test
    void aChunkHasOneOwner() {
        // The first claim returns one changed chunk and the repeat by the same nation returns
        // none; a rival's claim or unclaim throws, and avalon stays the owner.
        assertEquals(1, store.claim(chunk, avalon).size());
        assertTrue(store.claim(chunk, avalon).isEmpty());
        assertThrows(IllegalStateException.class, () -> store.claim(chunk, brega));
        assertThrows(IllegalStateException.class, () -> store.unclaim(chunk, brega));
        assertEquals(Optional.of(avalon), store.owner(chunk));
        store.unclaim(chunk, avalon);
        assertTrue(store.owner(chunk).isEmpty());
        assertTrue(store.unclaim(chunk, avalon).isEmpty());
    }

    @Test
    void captureMovesAndReleaseAllClears() {
        store.claim(chunk, avalon);
        store.claim(ClaimKey.of("minecraft:overworld", 3, -3), avalon);
        // Chunk (4, -4) is one step along x from avalon's (3, -4), so it counts as adjacent.
        assertTrue(store.hasAdjacentClaim(ClaimKey.of("minecraft:overworld", 4, -4), avalon));
        store.capture(chunk, brega);
        assertEquals(Optional.of(brega), store.owner(chunk));
        // After the capture avalon keeps only (3, -3), so unclaimAll releases that one chunk and
        // brega's captured chunk is the only claim left.
        assertEquals(1, store.claimCountFor(avalon));
        assertEquals(1, store.unclaimAll(avalon).size());
        assertEquals(1, store.totalClaims());
    }
}
