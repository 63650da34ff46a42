package dev.zendenex.warringnations.integration.xaero;

import dev.architectury.event.events.client.ClientTickEvent;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.client.hud.WnWarTargets;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.fml.ModList;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypoints;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * Xaero's integration: keeps a set of third-party Xaero waypoints showing the current war
 * targets, so you can see where the fronts are on your minimap. Only registered when
 * Xaero's Minimap is loaded.
 *
 * <p>The waypoints are registered under our own third-party origin and refreshed every 20 client
 * ticks. The set is reconciled, adding new targets, moving moved ones, and pruning cleared ones,
 * by diffing against what we added. This runs entirely client-side from the synced client state.
 */
public final class WnXaeroWaypoints {
    /** Third-party waypoint origin for the war-target waypoints. */
    private static final ResourceLocation ORIGIN = ResourceLocation.fromNamespaceAndPath("warringnations", "war_targets");

    /**
     * The counter is never reset. Once it wraps past int range it goes negative, and multiples of
     * 20 still give a remainder of 0.
     */
    private static int tick = 0;

    private WnXaeroWaypoints() {}

    public static void register() {
        if (!ModList.get().isLoaded("xaerominimap")) {
            return;
        }
        ClientTickEvent.CLIENT_POST.register(WnXaeroWaypoints::onTick);
    }

    private static void onTick(Minecraft minecraft) {
        // The counter advances before the level check, so the 20-tick cadence keeps running while
        // no level is loaded.
        if (++tick % 20 != 0) return;
        if (minecraft.level == null) return;
        sync();
    }

    private static void sync() {
        MinimapSession session = BuiltInHudModules.MINIMAP.getCurrentSession();
        if (session == null) {
            return;
        }
        MinimapWorld world = session.getWorldManager().getCurrentWorld();
        if (world == null) {
            return;
        }
        // Every get, add and remove below goes through the manager for ORIGIN only. The player's
        // own waypoints sit outside it.
        ThirdPartyWaypoints wpManager = world.getContainer().getThirdPartyWaypointManager().get(ORIGIN);
        String dim = world.getDimId().location().toString();

        // The full set of active war targets for the player's current dimension, keyed by a stable,
        // dimension-scoped id. Source of truth is the same client state that powers the HUD.
        Set<String> active = new HashSet<>();
        for (WnWarTargets.Target t : WnWarTargets.collect(WnClientState.get())) {
            if (!t.dimension().equals(dim)) {
                continue;
            }
            // The key is dimension plus chunk coordinates, for example "minecraft:overworld:3:-2".
            String key = t.dimension() + ":" + t.chunkX() + ":" + t.chunkZ();
            active.add(key);
            // This is the centre block of the chunk: chunk 3 gives 56 and chunk -2 gives -24.
            int bx = t.chunkX() * 16 + 8;
            int bz = t.chunkZ() * 16 + 8;
            Waypoint existing = wpManager.get(key);
            // Only X and Z are compared. A new label or relation at unchanged coordinates keeps
            // the old waypoint.
            if (existing != null && existing.getX() == bx && existing.getZ() == bz) {
                continue; // already present and unchanged
            }
            // Y is a fixed 64 and is excluded from display, so the actual ground height never
            // matters.
            Waypoint wp = new Waypoint(bx, 64, bz, t.label(), "⚔", colorFor(t.rel()));
            wp.setYIncluded(false);
            wp.setThirdPartyOrigin(ORIGIN);
            wpManager.add(key, wp);
        }

        // Prune waypoints we added that are no longer an active target. Iterate a snapshot since
        // remove() mutates the backing map. Scoping to our origin means the player's own
        // waypoints are never touched.
        for (String key : List.copyOf(wpManager.getWaypoints().keySet())) {
            // Any key not rebuilt this pass is removed, including keys built for another
            // dimension.
            if (!active.contains(key)) {
                wpManager.remove(key);
            }
        }
    }

    private static WaypointColor colorFor(WnHudOverlay.Rel rel) {
        // The switch has no default, so adding a Rel constant fails to compile until it gets a
        // colour here.
        return switch (rel) {
            case ENEMY -> WaypointColor.RED;
            case ALLY -> WaypointColor.GREEN;
            case OWN -> WaypointColor.BLUE;
            case NEUTRAL -> WaypointColor.GOLD;
        };
    }
}
