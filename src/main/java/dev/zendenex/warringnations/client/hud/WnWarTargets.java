package dev.zendenex.warringnations.client.hud;

import dev.zendenex.warringnations.network.WnClientState;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Collects the client-tracked war targets to plot: one entry per war objective
 * and one per active capture, each with its dimension, chunk coords, a display
 * label and the same {@link WnHudOverlay#relOf relation} the HUD uses (so
 * colours match the HUD).
 */
public final class WnWarTargets {

    /** A war target to plot. */
    public record Target(String dimension, int chunkX, int chunkZ, String label, WnHudOverlay.Rel rel) { }

    private WnWarTargets() { }

    /**
     * Build the target list from a client-state snapshot. Objectives are added
     * first, then active captures. Duplicate objectives (same dimension and chunk)
     * are emitted once, as are duplicate captures; objectives and captures are
     * deduplicated separately.
     */
    public static List<Target> collect(WnClientState st) {
        List<Target> out = new ArrayList<>();
        Set<String> plotted = new HashSet<>();
        for (WnClientState.WarEntry war : st.activeWars()) {
            // A war with a null objective list contributes nothing but does not stop the loop.
            if (war.objectives() == null) continue;
            for (WnClientState.ObjectiveEntry o : war.objectives()) {
                // The "obj:" and "cap:" prefixes keep objectives and captures apart, so a captured
                // objective chunk is plotted twice.
                if (!plotted.add("obj:" + o.dimension() + ":" + o.chunkX() + ":" + o.chunkZ())) continue;
                // The colour comes from the objective's owner, not from which side of the war it
                // belongs to.
                WnHudOverlay.Rel rel = WnHudOverlay.relOf(st, o.owner());
                String sideA = war.attackerName();
                String label = sideA + " vs " + war.defenderName();
                out.add(new Target(o.dimension(), o.chunkX(), o.chunkZ(), label, rel));
            }
        }
        for (WnClientState.CaptureEntry c : st.activeCaptures()) {
            if (!plotted.add("cap:" + c.dimension() + ":" + c.chunkX() + ":" + c.chunkZ())) continue;
            // The colour is relative to the capturer, so a capture by the local nation shows as
            // OWN.
            WnHudOverlay.Rel rel = WnHudOverlay.relOf(st, c.capturerNationId());
            String label = "Capturing: " + st.nationById(c.capturerNationId())
                    .map(WnClientState.NationEntry::name).orElse("?");
            out.add(new Target(c.dimension(), c.chunkX(), c.chunkZ(), label, rel));
        }
        return out;
    }
}
