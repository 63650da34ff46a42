package dev.zendenex.warringnations.client.hud;

import dev.zendenex.warringnations.client.ui.WnEase;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Top-left corner HUD overlay, stacked downwards:
 * <ul>
 *   <li>Nation banner — the local player's nation name, drawn in
 *       {@link WnClientState#ownColor()}.</li>
 *   <li>Score panel — per active war the player's nation is in: header, score bar,
 *       numbers, model/phase line and a pending-peace notice.</li>
 *   <li>Capture panel — per active capture: label, eased 0..1 progress bar, rate
 *       trend and ETA.</li>
 * </ul>
 *
 * <p>Capture rates are sampled from the {@link WnClientState} update listener.
 */
public final class WnHudOverlay {

    /** Attacker bar colour — red. */
    public static final int ATT_BAR = 0xFFCC2222;
    /** Defender bar colour — blue. */
    public static final int DEF_BAR = 0xFF2244CC;
    /** Background track behind the war-score bar. */
    public static final int SCORE_BG = 0xFF111111;
    /** Capture bar background track. */
    public static final int CAP_BAR_BG = 0xFF222222;
    /** Capture bar fill — a warm yellow, distinct from the war-score hues. */
    public static final int CAP_BAR_FG = 0xFFFFCC00;
    /** Bar width in pixels. */
    public static final int BAR_W = 80;

    private static final int TEXT_SHADOW = 0x99000000;
    /** Per-capture progress rate, sampled on each state update. */
    private static final CaptureRateTracker CAPTURE_RATE = new CaptureRateTracker();
    /** Eased (smoothed) display fraction for the capture bar, keyed by capture key. */
    private static final Map<String, Float> EASED_CAP_FRACTION = new HashMap<>();
    /** Fixed ease rate (1/sec) for the capture fraction. */
    private static final float CAP_EASE_RATE = 20f;
    /** Wall-clock ms of the previous render, for frame-rate-independent easing. */
    private static long lastRenderMillis = -1L;
    /** Below this progress-%/s rate the ETA is hidden (capture hasn't really started). */
    private static final float ETA_MIN_RATE = 0.05f;
    /** Upper bound on a believable ETA, in seconds (1 hour) — beyond it, omit rather than absurd. */
    private static final float ETA_MAX_SECONDS = 3600f;

    static {
        // Sampling starts only once this class is initialized; updates delivered before then are
        // never sampled.
        WnClientState.addUpdateListener(WnHudOverlay::onStateUpdated);
    }

    /**
     * State-updated hook: on each new snapshot, sample every active capture's
     * fraction to derive its rate of progress, then prune rate and easing state
     * for captures that are no longer active.
     */
    private static void onStateUpdated() {
        WnClientState s = WnClientState.get();
        // Every capture in one update shares this timestamp, so their rates use the same elapsed
        // time.
        long now = System.currentTimeMillis();
        Set<String> live = new HashSet<>();
        for (WnClientState.CaptureEntry c : s.activeCaptures()) {
            String key = captureKey(c);
            live.add(key);
            CAPTURE_RATE.sample(key, c.fraction(), now);
        }
        CAPTURE_RATE.prune(live);
        // Easing is pruned here too, so a capture that reappears starts at its real fraction
        // instead of a stale one.
        EASED_CAP_FRACTION.keySet().retainAll(live);
    }

    private static String captureKey(WnClientState.CaptureEntry c) {
        // Dimension plus chunk coordinates, so two captures in the same chunk share one rate and
        // one easing entry.
        return c.dimension() + ":" + c.chunkX() + ":" + c.chunkZ();
    }

    /** How the HUD colours a relation, from the local viewer's perspective. */
    public enum Rel { OWN, ALLY, ENEMY, NEUTRAL }

    private WnHudOverlay() { }

    /** Resolve a nation's {@link Rel} from the client state, viewer = local nation. */
    public static Rel relOf(WnClientState st, UUID id) {
        if (id == null) return Rel.NEUTRAL;
        UUID own = st.ownNationId().orElse(null);
        if (own != null && own.equals(id)) return Rel.OWN;
        // Exhaustive switch with no default; a new RelationState constant stops this compiling
        // until it is mapped.
        return switch (relationBetween(st, own, id)) {
            case ALLY -> Rel.ALLY;
            case ENEMY -> Rel.ENEMY;
            case NEUTRAL -> Rel.NEUTRAL;
        };
    }

    /**
     * The {@link RelationState} between the local viewer's nation ({@code ownId}) and an
     * arbitrary nation ({@code otherId}). Returns ENEMY when both nations are sides of an
     * active war; otherwise reads the {@link WnClientState#relations()} list. A null
     * {@code otherId} degrades to {@link RelationState#NEUTRAL}.
     */
    public static RelationState relationBetween(WnClientState st, UUID ownId, UUID otherId) {
        if (otherId == null) return RelationState.NEUTRAL;
        // An active war involving both nations forces ENEMY.
        if (ownId != null) {
            for (WnClientState.WarEntry w : st.activeWars()) {
                // Both ids must each be a side of the same war; sharing a war on the same side is
                // impossible here.
                boolean own = ownId.equals(w.attacker()) || ownId.equals(w.defender());
                boolean target = otherId.equals(w.attacker()) || otherId.equals(w.defender());
                if (own && target) return RelationState.ENEMY;
            }
        }
        // Otherwise the relation list.
        for (WnClientState.RelationEntry r : st.relations()) {
            // The first entry for the nation wins; later duplicates are ignored.
            if (r.nationId().equals(otherId)) return r.state();
        }
        return RelationState.NEUTRAL;
    }

    public static void render(GuiGraphics g) {
        Minecraft mc = Minecraft.getInstance();
        // lastRenderMillis is not updated while hidden, so the first frame back sees a long gap,
        // capped below.
        if (mc.options.hideGui || mc.screen != null) return;

        WnClientState st = WnClientState.get();

        // Corner HUD: a fixed pixel offset from the top-left, left-aligned and stacked downwards.
        int panelX = 4;
        int y = 4;

        long nowMillis = System.currentTimeMillis();
        // The first frame eases by 0 s; the 0.25 s cap stops a bar from jumping after a pause.
        // Example: 40 ms between frames gives 0.04.
        float frameSeconds = (lastRenderMillis < 0)
                ? 0f
                : Math.min(0.25f, (nowMillis - lastRenderMillis) / 1000f);
        lastRenderMillis = nowMillis;

        // Primary nation banner — in the local nation's territory colour. Only when in a nation.
        if (st.inNation()) {
            String nat = st.ownNationName().orElse("?");
            // Alpha is forced opaque over the RGB part, for example 0x3366CC becomes 0xFF3366CC.
            int nc = 0xFF000000 | (st.ownColor() & 0xFFFFFF);
            // An RGB of zero is treated as unset and drawn grey rather than black on the dark
            // backdrop.
            if ((st.ownColor() & 0xFFFFFF) == 0) nc = 0xFFAAAAAA; // neutral grey if no colour yet
            g.fill(panelX - 2, y - 1, panelX + mc.font.width(nat) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, nat, panelX, y, nc, false);
            y += 12;
        }
        y += 2;

        // Score panel — only wars the local nation takes part in.
        for (WnClientState.WarEntry war : st.activeWars()) {
            boolean attacking = st.ownNationId().map(id -> id.equals(war.attacker())).orElse(false);
            boolean defending = st.ownNationId().map(id -> id.equals(war.defender())).orElse(false);
            boolean involved = attacking || defending;
            if (!involved) continue;

            String header = (attacking ? "\u2694" : "\u2620") + " " + war.attackerName() + " vs "
                    + war.defenderName();
            int headerColor = attacking ? 0xFFFF5555 : 0xFFFFAA00;
            g.fill(panelX - 2, y - 1, panelX + mc.font.width(header) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, header, panelX, y, headerColor, false);
            y += 10;

            // The floor of 1 avoids dividing by zero when both scores are 0; both bars then have
            // width 0.
            int total = Math.max(1, war.attackerScore() + war.defenderScore());
            g.fill(panelX, y, panelX + BAR_W, y + 5, SCORE_BG);
            // Integer division may leave a gap. Example: 1 vs 2 gives 26 and 53 px, so 1 px of
            // track shows between them.
            int attW = BAR_W * war.attackerScore() / total;
            if (attW > 0) {
                g.fill(panelX, y, panelX + attW, y + 5, ATT_BAR);
            }
            int defW = BAR_W * war.defenderScore() / total;
            if (defW > 0) {
                // The defender fill grows leftward from the right end of the track.
                g.fill(panelX + BAR_W - defW, y, panelX + BAR_W, y + 5, DEF_BAR);
            }
            String scores = war.attackerScore() + " - " + war.defenderScore();
            g.drawString(mc.font, scores, panelX + BAR_W + 3, y - 1, 0xFFCCCCCC, false);
            y += 7;

            String model = war.warModel() == null ? "" : war.warModel();
            String phase = war.phase() == null ? "" : war.phase();
            if (!phase.isEmpty()) {
                // "ACTIVE" or "active" both display as "Active".
                phase = phase.substring(0, 1).toUpperCase() + phase.substring(1).toLowerCase();
            }
            // The dot separator appears only when both model and phase are non-empty.
            String info = model + (!model.isEmpty() && !phase.isEmpty() ? " \u00b7 " : "") + phase;
            if (war.objectives() != null && !war.objectives().isEmpty()) {
                info = info + " \u00b7 \u25c8" + war.objectives().size();
            }
            g.drawString(mc.font, info, panelX, y, 0xFF8888AA, false);
            y += 10;

            if (involved && war.hasPendingPeace()) {
                // Blink every 500 ms.
                int peaceColor = (System.currentTimeMillis() / 500L & 1L) == 0L ? 0xFFFFEE55 : 0xFF887722;
                String peace = "\u2708 PEACE PENDING: /war accept-peace";
                g.fill(panelX - 2, y - 1, panelX + mc.font.width(peace) + 2, y + 9, TEXT_SHADOW);
                g.drawString(mc.font, peace, panelX, y, peaceColor, false);
                y += 10;
            }
            y += 3;
        }

        // Capture panel — one eased progress bar (+ trend and ETA) per active capture.
        for (WnClientState.CaptureEntry c : st.activeCaptures()) {
            String label = "Capturing: " + st.nationById(c.capturerNationId())
                    .map(WnClientState.NationEntry::name).orElse("?") + " (" + c.chunkX() + "," + c.chunkZ() + ")";
            // The backdrop is at least BAR_W wide, so a short label still has a backdrop as wide
            // as the bar.
            g.fill(panelX - 2, y - 1, panelX + Math.max(mc.font.width(label), BAR_W) + 2, y + 9, TEXT_SHADOW);
            g.drawString(mc.font, label, panelX, y, CAP_BAR_FG, false);
            y += 10;

            g.fill(panelX, y, panelX + BAR_W, y + 4, CAP_BAR_BG);
            String key = captureKey(c);
            float fraction = c.fraction();
            // A key seen for the first time defaults to its own fraction, so the bar appears at
            // its value instead of sliding up from 0.
            float eased = WnEase.ease(EASED_CAP_FRACTION.getOrDefault(key, fraction), fraction, frameSeconds,
                    CAP_EASE_RATE);
            EASED_CAP_FRACTION.put(key, eased);
            // Truncates, for example an eased value of 0.5 gives 40 px.
            int fillW = (int) (BAR_W * eased);
            if (fillW > 0) {
                g.fill(panelX, y, panelX + fillW, y + 4, CAP_BAR_FG);
            }

            // Trend from the viewer's side: positive when the own nation is gaining.
            float rate = CAPTURE_RATE.rateFor(key);
            // The rate is negated when the local nation is not the capturer or has no nation, so a
            // rival's progress shows as a loss.
            float signedRate = st.ownNationId().map(id -> id.equals(c.capturerNationId())).orElse(false)
                    ? rate : -rate;
            // Values under 0.005 would print as 0.00 or -0.00, so they are hidden.
            if (Math.abs(signedRate) >= 0.005f) {
                // Locale.ROOT keeps '.' as the decimal separator whatever the client locale is.
                String trend = (signedRate >= 0f ? "+" : "") + String.format(Locale.ROOT, "%.2f/s", signedRate);
                int trendColor = signedRate > 0f ? 0xFF55FF55 : 0xFFFF5555;
                g.drawString(mc.font, trend, panelX + BAR_W + 3, y - 3, trendColor, false);
            }
            y += 7;

            // The ETA uses the raw fraction and the unsigned rate, so it also shows while a rival
            // is capturing.
            String eta = timeToCompletionText(fraction, rate);
            if (eta != null) {
                g.drawString(mc.font, eta, panelX, y, 0xFF6C7787, false);
                y += 9;
            }
        }
    }

    /**
     * ETA text, or null when the capture is already complete, its progress-rate is
     * below {@link #ETA_MIN_RATE}, or the ETA falls outside (0, {@link #ETA_MAX_SECONDS}].
     */
    static String timeToCompletionText(float fraction, float ratePctPerSecond) {
        if (fraction >= 1f) return null;
        // A zero or negative rate, meaning a stalled or reversing capture, never gets an ETA.
        if (ratePctPerSecond < ETA_MIN_RATE) return null;
        // Example: a fraction of 0.4 at 2 percent per second gives 60 / 2 = 30 s.
        float seconds = (1f - fraction) * 100f / ratePctPerSecond;
        // A very small rate that still passes the minimum can overflow to infinity; the finiteness
        // check drops it.
        if (seconds <= 0f || seconds > ETA_MAX_SECONDS || !Float.isFinite(seconds)) return null;
        return "~" + Math.round(seconds) + "s to completion";
    }

}
