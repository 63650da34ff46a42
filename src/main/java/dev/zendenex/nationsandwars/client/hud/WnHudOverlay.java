package dev.zendenex.nationsandwars.client.hud;

import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Color-coded HUD: nation name top-left, active war scores + phase, capture progress. */
public final class WnHudOverlay {

    // Percentage-bar palette
    public static final int ATT_BAR = 0xFFCC2222;     // attacker fill (red)
    public static final int DEF_BAR = 0xFF2244CC;     // defender fill (blue)
    public static final int SCORE_BG = 0xFF111111;    // score bar background
    public static final int CAP_BAR_BG = 0xFF222222;  // capture bar background
    public static final int CAP_BAR_FG = 0xFFFFCC00;  // capture bar fill (yellow)
    public static final int BAR_W = 80;               // bar width in px
    private static final int TEXT_SHADOW = 0x99000000; // translucent backing box behind text

    /** The viewer's relationship to another nation — drives label coloring. */
    public enum Rel { OWN, ALLY, ENEMY, NEUTRAL }

    private WnHudOverlay() {}

    /** Derives the viewing relationship from synced state: own nation → OWN, an
     *  active war involving both our nation and the other → ENEMY, an ALLY relation →
     *  ALLY, an ENEMY relation → ENEMY, everything else → NEUTRAL. Null nation (no owner) → NEUTRAL. */
    public static Rel relOf(WnClientState state, UUID otherNationId) {
        if (otherNationId == null) return Rel.NEUTRAL;
        UUID own = state.ownNationId().orElse(null);
        // Own nation is checked before wars, so it is never reported as ENEMY.
        if (own != null && own.equals(otherNationId)) return Rel.OWN;
        if (own != null) {
            for (WnClientState.WarEntry w : state.activeWars()) {
                boolean ourAtt = own.equals(w.attacker()) || own.equals(w.defender());
                boolean theirAtt = otherNationId.equals(w.attacker())
                        || otherNationId.equals(w.defender());
                // A shared active war overrides whatever the relations list says.
                if (ourAtt && theirAtt) return Rel.ENEMY;
            }
        }
        for (WnClientState.RelationEntry r : state.relations()) {
            if (r.nationId().equals(otherNationId)) {
                if (r.state() == RelationState.ALLY) return Rel.ALLY;
                if (r.state() == RelationState.ENEMY) return Rel.ENEMY;
                return Rel.NEUTRAL;
            }
        }
        return Rel.NEUTRAL;
    }

    public static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // Hidden when the HUD is toggled off or any screen is open.
        if (mc.options.hideGui || mc.screen != null) return;

        WnClientState state = WnClientState.get();
        int x = 4, y = 4;

        // ── Top-left: nation name ──
        if (state.inNation()) {
            String name = state.ownNationName().orElse("?");
            // Full alpha is forced so the top byte of the synced color never affects drawing.
            int color = (state.ownColor() & 0xFFFFFF) | 0xFF000000;
            // A zero RGB would draw black text on the dark box, so grey is used instead.
            if ((state.ownColor() & 0xFFFFFF) == 0) color = 0xFFAAAAAA;
            // dark backing box for legibility on any terrain
            g.fill(x - 2, y - 1, x + mc.font.width(name) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, name, x, y, color, false);
            y += 12;
        }

        y += 2;

        // ── Active wars ──
        for (WnClientState.WarEntry w : state.activeWars()) {
            boolean isAtt = state.ownNationId().map(id -> id.equals(w.attacker())).orElse(false);
            boolean isDef = state.ownNationId().map(id -> id.equals(w.defender())).orElse(false);
            boolean involved = isAtt || isDef;

            // war label
            String label = (involved ? (isAtt ? "⚔" : "☠") : "◈") + " "
                    + w.attackerName() + " vs " + w.defenderName();
            int labelColor = involved ? (isAtt ? 0xFFFF5555 : 0xFFFFAA00) : 0xFFCCCCCC;
            g.fill(x - 2, y - 1, x + mc.font.width(label) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, label, x, y, labelColor, false);
            y += 10;

            // score bar: attacker left, defender right
            int total = Math.max(1, w.attackerScore() + w.defenderScore());
            g.fill(x, y, x + BAR_W, y + 5, SCORE_BG);
            // Integer division rounds down, so the two fills can leave a gap. For scores 1 and 2:
            // 26 + 53 = 79px, leaving 1px of background.
            int attPx = BAR_W * w.attackerScore() / total;
            if (attPx > 0) g.fill(x, y, x + attPx, y + 5, ATT_BAR);
            int defPx = BAR_W * w.defenderScore() / total;
            // The defender fill grows leftward from the bar's right end.
            if (defPx > 0) g.fill(x + BAR_W - defPx, y, x + BAR_W, y + 5, DEF_BAR);
            // score numbers
            String scoreStr = w.attackerScore() + " - " + w.defenderScore();
            g.drawString(mc.font, scoreStr, x + BAR_W + 3, y - 1, 0xFFCCCCCC, false);
            y += 7;

            // war model · phase line
            String phase = w.phase() == null ? "" : w.phase();
            // Turns, for example, "SIEGE" into "Siege".
            if (!phase.isEmpty()) phase = phase.substring(0, 1).toUpperCase()
                    + phase.substring(1).toLowerCase();
            String model = w.warModel() == null ? "" : w.warModel();
            // The separator appears only when both model and phase are non-empty.
            String subtitle = model + (model.isEmpty() || phase.isEmpty() ? "" : " · ") + phase;
            // objective count
            if (w.objectives() != null && !w.objectives().isEmpty()) {
                subtitle += " · ◈" + w.objectives().size();
            }
            g.drawString(mc.font, subtitle, x, y, 0xFF8888AA, false);
            y += 10;

            // peace-offer cue for a war our nation is in — pulses so it is unmissable.
            if (involved && w.hasPendingPeace()) {
                // Alternates every 500 ms between the bright and dim colors.
                boolean bright = ((System.currentTimeMillis() / 500) % 2) == 0;
                int cueColor = bright ? 0xFFFFEE55 : 0xFF887722;
                String cue = "✈ PEACE PENDING: /war accept-peace";
                g.fill(x - 2, y - 1, x + mc.font.width(cue) + 2, y + 9, TEXT_SHADOW);
                g.drawString(mc.font, cue, x, y, cueColor, false);
                y += 10;
            }

            y += 3;
        }

        // ── Active captures ──
        for (WnClientState.CaptureEntry c : state.activeCaptures()) {
            String label = "Capturing: " + state.nationById(c.capturerNationId())
                    .map(WnClientState.NationEntry::name).orElse("?")
                    + " (" + c.chunkX() + "," + c.chunkZ() + ")";
            // The backing box is at least BAR_W wide, so a short label still spans the bar's
            // width.
            g.fill(x - 2, y - 1, x + Math.max(mc.font.width(label), BAR_W) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, label, x, y, CAP_BAR_FG, false);
            y += 10;
            g.fill(x, y, x + BAR_W, y + 4, CAP_BAR_BG);
            // Truncates toward zero. A fraction of 0.5 gives 40px, and anything under 1/80 draws
            // nothing.
            int fill = (int) (BAR_W * c.fraction());
            if (fill > 0) g.fill(x, y, x + fill, y + 4, CAP_BAR_FG);
            y += 7;
        }
    }
}
