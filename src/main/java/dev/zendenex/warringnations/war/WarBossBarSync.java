/*
 * Keeps one vanilla boss bar per active composable war in the bars map. Each tick call rebuilds
 * every active war's title, progress, colour and audience from the current world state; only the
 * bar objects persist between calls. Bars are created lazily inside update and dropped by the
 * sweep at the end of tick once their war is no longer active. clear detaches all players and
 * forgets every bar.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationMember;
import dev.zendenex.warringnations.war.composable.ComposableWarState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

/**
 * Drives a vanilla {@link ServerBossEvent} for each currently-running
 * composable war: the bar shows both nations by name, a
 * progress value that is the attacker's share of the score, and a colour
 * that reflects the war's phase. Online members of both nations are
 * added/removed as their nations' membership changes; bars of wars that are
 * no longer active are removed.
 */
public final class WarBossBarSync {
    /**
     * Both suppliers are read on every tick, so the server and world state can appear or change
     * after construction.
     */
    private final Supplier<MinecraftServer> server;
    private final Supplier<WnWorldState> worldState;
    /**
     * An entry lives from the first tick that sees its war active until the first tick that does
     * not.
     */
    private final Map<WarId, ServerBossEvent> bars = new HashMap<>();

    public WarBossBarSync(
            Supplier<MinecraftServer> server,
            Supplier<WnWorldState> worldState) {
        this.server = server;
        this.worldState = worldState;
    }

    public void tick() {
        MinecraftServer s = server.get();
        WnWorldState state = worldState.get();
        // Returns before the stale-bar sweep too, so bars are neither updated nor removed while
        // either value is null.
        if (s == null || state == null) {
            return;
        }
        // Collected here so the loop below can drop bars of wars that ended or disappeared.
        Set<WarId> activeIds = new HashSet<>();
        for (ComposableWarState war : state.composableWars().allActive()) {
            activeIds.add(war.id());
            update(s, state, war.id(), war.attacker(), war.defender(), war.score(), war.phase());
        }
        Iterator<Map.Entry<WarId, ServerBossEvent>> it = bars.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<WarId, ServerBossEvent> entry = it.next();
            if (!activeIds.contains(entry.getKey())) {
                // Players are detached before the bar is forgotten, so their clients are told to
                // hide it.
                entry.getValue().removeAllPlayers();
                // Removing through the iterator avoids a ConcurrentModificationException on bars.
                it.remove();
            }
        }
    }

    private void update(
            MinecraftServer s, WnWorldState state,
            WarId warId, NationId attacker, NationId defender, WarScore score, WarPhase phase) {
        // The title and colour set here are placeholders; both are overwritten later in this same
        // call.
        ServerBossEvent bar = bars.computeIfAbsent(warId, k -> {
            ServerBossEvent event = new ServerBossEvent(
                    Component.literal(""),
                    BossEvent.BossBarColor.YELLOW,
                    BossEvent.BossBarOverlay.PROGRESS);
            event.setDarkenScreen(false);
            event.setCreateWorldFog(false);
            event.setPlayBossMusic(false);
            return event;
        });

        // Falls back to "?" when a nation id no longer resolves in the directory.
        String aName = state.nations().findById(attacker).map(Nation::name).orElse("?");
        String dName = state.nations().findById(defender).map(Nation::name).orElse("?");
        bar.setName(Component.literal(aName + " vs " + dName));

        // Avoids dividing by zero: scores 0 and 0 give total 1 and progress 0, while 3 and 1 give
        // 3 / 4 = 0.75.
        int total = Math.max(1, score.attackerScore() + score.defenderScore());
        // The clamp keeps progress within 0 to 1 even for negative scores, e.g. attacker -2 and
        // defender 5 give -2 / 3, which becomes 0.
        bar.setProgress(Math.max(0f, Math.min(1f, (float) score.attackerScore() / total)));
        // Only DECLARED shows yellow; every other phase, ACTIVE and PEACE_NEGOTIATION included,
        // shows red.
        bar.setColor(phase == WarPhase.DECLARED ? BossEvent.BossBarColor.YELLOW : BossEvent.BossBarColor.RED);

        // Holds every member of both nations, online or not; offline members drop out when
        // getPlayer returns null below.
        Set<UUID> wanted = new HashSet<>();
        state.nations().findById(attacker).ifPresent(n -> {
            for (NationMember m : n.members()) {
                wanted.add(m.playerId());
            }
        });
        state.nations().findById(defender).ifPresent(n -> {
            for (NationMember m : n.members()) {
                wanted.add(m.playerId());
            }
        });
        Set<UUID> current = new HashSet<>();
        // Iterates a copy because removePlayer changes the bar's player set. A held player object
        // that the player list no longer returns for its UUID is stale and is removed.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            if (s.getPlayerList().getPlayer(p.getUUID()) != p) {
                bar.removePlayer(p);
                continue;
            }
            current.add(p.getUUID());
        }
        for (UUID uuid : wanted) {
            if (current.contains(uuid)) {
                continue;
            }
            ServerPlayer p = s.getPlayerList().getPlayer(uuid);
            if (p != null) {
                bar.addPlayer(p);
            }
        }
        // Removes players who are no longer members of either nation.
        for (ServerPlayer p : new ArrayList<>(bar.getPlayers())) {
            if (!wanted.contains(p.getUUID())) {
                bar.removePlayer(p);
            }
        }
    }

    public void clear() {
        for (ServerBossEvent bar : bars.values()) {
            bar.removeAllPlayers();
        }
        bars.clear();
    }
}
