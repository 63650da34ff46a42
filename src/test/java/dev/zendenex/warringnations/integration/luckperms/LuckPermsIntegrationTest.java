/*
 * Drives the syncing of nations to LuckPerms groups, and the rank label, against an in-memory
 * LuckPerms that is installed fresh before each test and removed after it. Nation operations
 * return events, and the test publishes them on a bus that NationGroupSync has subscribed to. The
 * group and user data in LuckPerms are then inspected through node queries. The gate passed to
 * subscribe decides whether any syncing happens. The rank test calls WnRankProvider directly and
 * checks its fallbacks when the user, the group display name or LuckPerms itself is missing.
 */
package dev.zendenex.warringnations.integration.luckperms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.integration.rank.WnRankProvider;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import net.luckperms.api.LuckPerms;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;
import net.luckperms.api.node.types.DisplayNameNode;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PrefixNode;
import net.luckperms.stub.InMemoryLuckPerms;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** LuckPerms: a group per nation (NationGroupSync through LuckPermsGroupOpsImpl) and the rank label. */
class LuckPermsIntegrationTest {

    private final NationDirectory nations = new NationDirectory();
    private final DomainEventBusImpl bus = new DomainEventBusImpl();
    private final UUID leader = UUID.randomUUID();
    private final UUID recruit = UUID.randomUUID();
    private LuckPerms luckPerms;

    @BeforeEach
    void installLuckPerms() {
        // Installing before every test gives each one an empty LuckPerms, so groups and users from
        // another test never leak in.
        luckPerms = InMemoryLuckPerms.install().api();
    }

    @AfterEach
    void luckPermsAbsentAgain() {
        // Removing it restores the state without LuckPerms that other tests expect.
        InMemoryLuckPerms.uninstall();
    }

    /**
     * A nation's display name is stored as prefix nodes on its group. Returning all of them as a
     * list also catches a stale prefix left beside a new one.
     */
    private List<String> prefixes(Group group) {
        return group.data().toCollection().stream()
                .filter(PrefixNode.class::isInstance).map(n -> ((PrefixNode) n).getMetaValue()).toList();
    }

    /**
     * A player counts as a member only when a loaded user carries an inheritance node naming the
     * group. A user that is not loaded reads as outside every group.
     */
    private boolean inGroup(UUID player, String group) {
        User user = luckPerms.getUserManager().getUser(player);
        return user != null && user.data().toCollection().stream()
                .anyMatch(n -> n instanceof InheritanceNode in && in.getGroupName().equals(group));
    }

    @Test
    void aGroupFollowsTheNationsNameAndMembers() {
        assertTrue(WnRankProvider.available(), "WarringNations subscribes the sync only when this is true");
        // The gate here is always true, so every published event is synced regardless of config.
        NationGroupSync.subscribe(bus, () -> true, LuckPermsGroupOpsImpl.INSTANCE);
        NationId id = NationId.random();
        // create returns the events of the founding, and nothing reaches LuckPerms until they are
        // published.
        bus.publishAll(Nation.create(nations, id, "Avalon", leader));
        // The group name comes from the nation id, not its name, so the same group object is still
        // checked after the rename below.
        String groupName = NationGroupSync.groupId(id);
        Group group = luckPerms.getGroupManager().getGroup(groupName);
        assertEquals(List.of("Avalon"), prefixes(group));
        assertTrue(inGroup(leader, groupName));

        Nation avalon = nations.findById(id).orElseThrow();
        bus.publishAll(avalon.addMember(nations, recruit));
        assertTrue(inGroup(recruit, groupName));
        // Renaming must replace the prefix rather than add a second one, which the single-element
        // list check confirms.
        bus.publishAll(avalon.rename(nations, "New Avalon"));
        assertEquals(List.of("New Avalon"), prefixes(group));
        bus.publishAll(avalon.removeMember(nations, recruit));
        assertFalse(inGroup(recruit, groupName));
        // Disbanding must take even the leader out of the group.
        bus.publishAll(avalon.disband(nations));
        assertFalse(inGroup(leader, groupName));
    }

    @Test
    void noGroupsWhileSyncLuckPermsGroupsIsOff() {
        // The gate reads the server config on each event. The test expects the default config to
        // leave syncing off, so no group is created.
        NationGroupSync.subscribe(bus, () -> WnServerConfig.get().syncLuckPermsGroups(), LuckPermsGroupOpsImpl.INSTANCE);
        NationId id = NationId.random();
        bus.publishAll(Nation.create(nations, id, "Avalon", leader));
        assertNull(luckPerms.getGroupManager().getGroup(NationGroupSync.groupId(id)));
    }

    @Test
    void rankLabelIsThePrimaryGroupByItsDisplayName() {
        // The label is empty in three cases checked here: the user is not loaded, the user is only
        // in the default group, and LuckPerms is absent.
        assertEquals(Optional.empty(), WnRankProvider.rankLabel(leader), "user not loaded");
        User user = luckPerms.getUserManager().loadUser(leader).join();
        assertEquals(Optional.empty(), WnRankProvider.rankLabel(leader), "default group is no rank");
        Group admin = luckPerms.getGroupManager().createAndLoadGroup("admin").join();
        user.setPrimaryGroup("admin");
        // A primary group without a display name is labelled by its group name.
        assertEquals(Optional.of("admin"), WnRankProvider.rankLabel(leader));
        admin.data().add(DisplayNameNode.builder("Admin").build());
        // Once the group has a display name node, that name wins over the group name.
        assertEquals(Optional.of("Admin"), WnRankProvider.rankLabel(leader));

        // Uninstalling mid-test shows that available() and rankLabel follow whether LuckPerms is
        // present at call time.
        InMemoryLuckPerms.uninstall();
        assertFalse(WnRankProvider.available());
        assertEquals(Optional.empty(), WnRankProvider.rankLabel(leader));
    }
}
