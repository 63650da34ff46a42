/*
 * Exercises the nation rules directly on a fresh NationDirectory per test, without publishing any
 * events. found creates a nation with a random id and reads it back from the directory. The tests
 * then check name validation and normalisation, refusal of taken names and of players already in a
 * nation, membership changes, and how ranks decide permissions, promotion and leadership transfer.
 */
package dev.zendenex.warringnations.nation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;
import org.junit.jupiter.api.Test;

/** Founding, membership, ranks and permissions of a nation. */
class NationRulesTest {

    private final NationDirectory directory = new NationDirectory();
    private final UUID leader = UUID.randomUUID();
    private final UUID recruit = UUID.randomUUID();

    /**
     * orElseThrow fails the test if create did not register the nation under the given id.
     */
    private Nation found(String name, UUID founder) {
        NationId id = NationId.random();
        Nation.create(directory, id, name, founder);
        return directory.findById(id).orElseThrow();
    }

    @Test
    void nameRules() {
        // validate returns null for an acceptable name and a non-null value for a rejected one.
        assertNull(NationNames.validate("Avalon"));
        // A two-letter name is rejected.
        assertNotNull(NationNames.validate("ab"));
        assertNotNull(NationNames.validate("x".repeat(NationNames.MAX + 1)));
        assertNotNull(NationNames.validate("Red\u00a7cLand"));
        // Surrounding spaces are trimmed and the run of underscores becomes one space, so "
        // New__Avalon " gives "New Avalon".
        assertEquals("New Avalon", NationNames.normalize("  New__Avalon "));
    }

    @Test
    void foundingRefusesTakenNamesAndPlayersAlreadyInANation() {
        Nation avalon = found("Avalon", leader);
        assertTrue(avalon.isLeader(leader));
        assertEquals(avalon, directory.findByPlayer(leader).orElseThrow());
        // Names clash regardless of case: "avalon" is refused while "Avalon" exists.
        assertThrows(IllegalStateException.class, () -> found("avalon", UUID.randomUUID()));
        assertThrows(IllegalStateException.class, () -> found("Other", leader));
    }

    @Test
    void joiningAndLeaving() {
        Nation avalon = found("Avalon", leader);
        avalon.addMember(directory, recruit);
        assertEquals(avalon, directory.findByPlayer(recruit).orElseThrow());
        // A new member starts on the nation's lowest rank.
        assertEquals(avalon.roles().lowestRank().id(), avalon.member(recruit).orElseThrow().roleId());
        assertThrows(IllegalStateException.class, () -> found("Second", recruit));
        // The leader cannot be removed as a member; the leader leaves only through the disband
        // below.
        assertThrows(IllegalStateException.class, () -> avalon.removeMember(directory, leader));
        avalon.removeMember(directory, recruit);
        assertTrue(directory.findByPlayer(recruit).isEmpty());
        avalon.disband(directory);
        assertTrue(directory.findByPlayer(leader).isEmpty());
    }

    @Test
    void ranksDecidePermissions() {
        Nation avalon = found("Avalon", leader);
        avalon.addMember(directory, recruit);
        assertTrue(avalon.can(leader, NationPermission.DECLARE_WAR));
        assertFalse(avalon.can(recruit, NationPermission.CLAIM_LAND));
        // A member already on the lowest rank cannot be demoted.
        assertThrows(IllegalStateException.class, () -> avalon.demote(directory, recruit));
        avalon.promote(directory, recruit);
        assertTrue(avalon.can(recruit, NationPermission.CLAIM_LAND));
        // A second promotion of the recruit is refused, and so is promoting the leader.
        assertThrows(IllegalStateException.class, () -> avalon.promote(directory, recruit));
        assertThrows(IllegalStateException.class, () -> avalon.promote(directory, leader));
        // A player outside the nation has no permissions in it.
        assertFalse(avalon.can(UUID.randomUUID(), NationPermission.CLAIM_LAND));
        avalon.transferLeadership(directory, recruit);
        assertTrue(avalon.isLeader(recruit));
        // The former leader drops to the lowest rank.
        assertEquals(avalon.roles().lowestRank().id(), avalon.member(leader).orElseThrow().roleId());
    }
}
