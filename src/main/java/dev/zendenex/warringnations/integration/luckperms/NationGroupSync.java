package dev.zendenex.warringnations.integration.luckperms;

import dev.zendenex.warringnations.api.DomainEventBus;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * Keeps a LuckPerms group mirroring each Nation: one group per nation (id derived from the
 * nation's stable UUID, set to the nation's name as its prefix), reachable as
 * {@code group.wn_nation_<shortid>}. Pure listener wiring; the per-event work delegates to the
 * injected {@link LuckPermsGroupOps}.
 */
public final class NationGroupSync {
    private NationGroupSync() {}

    /** Stable group id for a nation, driven by its uuid (not its name, which can change). */
    public static String groupId(NationId id) {
        return "wn_nation_" + id.value().toString().replace("-", "").substring(0, 12);
    }

    public static void subscribe(DomainEventBus bus, BooleanSupplier enabled, LuckPermsGroupOps ops) {
        bus.subscribe(NationEvents.Created.class, event -> {
            if (!active(enabled, ops)) return;
            String group = groupId(event.nationId());
            // The prefix is set once the group exists: creation completes asynchronously.
            ops.createGroup(group).thenRun(() -> ops.setPrefix(group, event.name()));
            ops.addMember(group, event.owner());
        });
        bus.subscribe(NationEvents.Renamed.class, event -> {
            if (!active(enabled, ops)) return;
            ops.setPrefix(groupId(event.nationId()), event.newName());
        });
        bus.subscribe(NationEvents.MemberAdded.class, event -> {
            if (!active(enabled, ops)) return;
            ops.addMember(groupId(event.nationId()), event.playerId());
        });
        bus.subscribe(NationEvents.MemberRemoved.class, event -> {
            if (!active(enabled, ops)) return;
            ops.removeMember(groupId(event.nationId()), event.playerId());
        });
        bus.subscribe(NationEvents.Disbanded.class, event -> {
            if (!active(enabled, ops)) return;
            String group = groupId(event.nationId());
            for (UUID member : event.memberIds()) ops.removeMember(group, member);
        });
    }

    private static boolean active(BooleanSupplier enabled, LuckPermsGroupOps ops) {
        return enabled.getAsBoolean() && ops.available();
    }
}
