package dev.zendenex.nationsandwars.client.ui.ftb;

import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.zendenex.nationsandwars.client.screen.DiplomacyScreen;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.client.screen.WarDeclarationScreen;
import dev.zendenex.nationsandwars.client.screen.WnNationRolesScreen;
import dev.zendenex.nationsandwars.client.ui.WnUI;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.nation.NationPermission;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * Nation overview panel: strategic overview plus the few actions that matter,
 * with buttons into the War Room, Diplomacy and Nation Roles screens for any
 * deeper work. Lists are deliberately small (top wars + relation summary).
 *
 * <p>Layout (top-to-bottom):
 * <ol>
 *   <li>Header row: coloured crest + displayName + tier badge (top of panel).</li>
 *   <li>Level/XP row: "Lv N" + xp progress bar (drawn, no widget).</li>
 *   <li>Founded date row (drawn; a fallback line when {@code foundedAt <= 0}).</li>
 *   <li>Stat row: Members / Claims / Allies / Enemies / Wars W-L (drawn,
 *       two short lines).</li>
 *   <li>Tab strip: "Wars & Diplomacy" / "Territory & Roles" toggle buttons.</li>
 *   <li>Active tab content (see below).</li>
 * </ol>
 *
 * <p>Wars & Diplomacy tab:
 * <ul>
 *   <li>ACTIVE WARS (n) — list top 2.</li>
 *   <li>"War Room" -> {@link WarDashboardScreen}.</li>
 *   <li>DIPLOMACY — read-only allies summary + one line per listed war, with
 *       Accept/Decline peace when {@code hasPendingPeace}, Propose otherwise.</li>
 *   <li>"Diplomacy" and "Request Ally" open {@link DiplomacyScreen};
 *       "Declare War" opens {@link WarDeclarationScreen}.</li>
 * </ul>
 *
 * <p>Territory & Roles tab:
 * <ul>
 *   <li>TERRITORY — home line + buttons: Go Home
 *       ({@code /nation home go}), Set Home ({@code /nation home set}, gated
 *       on {@link NationPermission#SET_HOME}).</li>
 *   <li>ROLES — your role name + role count, "Manage Roles" button ->
 *       {@link WnNationRolesScreen}.</li>
 * </ul>
 *
 * <p>Widget positions and drawn rows are derived from the same row constants
 * so they line up.
 *
 * <p>{@link #addWidgets()} and {@link #drawBackground} return early when the
 * client is not in a nation or its nation entry is missing.
 *
 * <p>Switching tabs clears all widgets and rebuilds them for
 * {@link #wn$activeTab}, so the tab button references are always current.
 */
public final class WnNationDashboardPanel extends Panel {

    /** Inner padding from panel edges (px). */
    private static final int PAD = 4;
    /** Vertical row heights (px). */
    private static final int HEADER_H = 32;
    private static final int STATS_H = 24;
    /** Tab button row height. */
    private static final int TAB_ROW_H = 12;
    private static final int SECTION_HEADER_H = 11;
    private static final int WAR_ROW_H = 30;
    private static final int NO_WAR_H = 12;
    private static final int RELATION_ROW_H = 15;
    private static final int DIPLO_ACTION_ROW_H = 20;
    private static final int TERRITORY_ROW_H = 16;
    private static final int TERRITORY_BUTTON_ROW_H = 16;
    private static final int CLAIMS_ROW_H = 11;
    private static final int ROLE_INFO_ROW_H = 12;
    private static final int ROLE_BUTTON_ROW_H = 16;
    private static final int DIVIDER_GAP = 6;
    /** Maximum number of active wars listed inline; the rest are summarised
     * as "(+N more)". */
    private static final int MAX_WARS_SHOWN = 2;
    /** Minimum width used for widget layout. */
    private static final int MIN_AVAIL_W = 220;

    /** Panel width used for widget layout, at least {@link #MIN_AVAIL_W}. */
    private int wn$availW() {
        // Layout never uses a width below 220, so on a narrower panel right-aligned buttons sit
        // past the right edge rather than overlapping the left-hand labels.
        return Math.max(this.width, MIN_AVAIL_W);
    }

    // ---- tab state ----

    /** Which body view is active — toggled by the two tab buttons and
     * persisted across {@link #addWidgets()} rebuilds. */
    private enum Tab { WARS, TERRITORY }
    private Tab wn$activeTab = Tab.WARS;
    private Widget wn$warsTabBtn;
    private Widget wn$territoryTabBtn;

    /** Relation-summary cache, recomputed only when the client state instance
     * changes. */
    private WnClientState wn$relSummaryFor;
    private long wn$cachedAllies;
    private long wn$cachedEnemies;
    private List<String> wn$cachedAllyNames = List.of();

    /**
     * Create the panel as a child of {@code parent}.
     */
    public WnNationDashboardPanel(Panel parent) {
        super(parent);
    }

    // ---- widgets ----

    @Override
    public void addWidgets() {
        var s = WnClientState.get();
        if (!s.inNation()) return;
        var own = s.ownNationId().flatMap(s::nationById).orElse(null);
        if (own == null) return;

        int availW = wn$availW();
        // Tab row sits directly below the drawn header and stats bands.
        int y = HEADER_H + STATS_H + DIVIDER_GAP;

        // Tab switch buttons.
        wn$warsTabBtn = SimpleTextButton.create(this,
            Component.literal("Wars & Diplomacy"), Icons.SHIELD,
            b -> wn$switchTab(Tab.WARS));
        // Widget y is panel-local while drawing adds the panel's y, so this 62 (32 + 24 + 6) must
        // equal the offset where wn$drawStats hands back to drawBackground. That method adds a
        // literal 6, so changing DIVIDER_GAP alone moves the buttons off the drawn tab row.
        wn$warsTabBtn.setHeight(TAB_ROW_H);
        wn$warsTabBtn.setPos(PAD, y);
        this.add(wn$warsTabBtn);
        wn$territoryTabBtn = SimpleTextButton.create(this,
            Component.literal("Territory & Roles"), Icons.MAP,
            b -> wn$switchTab(Tab.TERRITORY));
        wn$territoryTabBtn.setHeight(TAB_ROW_H);
        wn$territoryTabBtn.setPos(PAD + wn$warsTabBtn.width + DIVIDER_GAP, y);
        this.add(wn$territoryTabBtn);

        // Active tab content.
        y += TAB_ROW_H + 6;
        // Tab content starts at 62 + 12 + 6 = 80, matching the two cy steps in drawBackground
        // around the tab underline.
        if (wn$activeTab == Tab.WARS) wn$addWarsDiplomacyWidgets(availW, y, s);
        else wn$addTerritoryRolesWidgets(availW, y, s, own);
    }

    /** Flip the active tab and rebuild so the new tab's widgets are constructed. */
    private void wn$switchTab(Tab tab) {
        // Clicking the tab that is already active does nothing and skips the rebuild.
        if (wn$activeTab == tab) return;
        this.wn$activeTab = tab;
        // Clear then rebuild so only the new tab's widgets exist.
        this.clearWidgets();
        this.addWidgets();
    }

    /** Wars & Diplomacy tab. Layout (panel-local):
     * <pre>
     *   ACTIVE WARS (n)     [War Room]
     *   [war rows…]
     *   DIPLOMACY          [Diplomacy]
     *   allies line
     *   war lines           [peace buttons]
     *   [Request Ally] [Declare War]
     * </pre> */
    private void wn$addWarsDiplomacyWidgets(int availW, int y, WnClientState s) {
        // "War Room" button, right-aligned on the ACTIVE WARS header row.
        int labelEnd = y + SECTION_HEADER_H;
        SimpleTextButton openWar = SimpleTextButton.create(this,
            Component.literal("War Room"), Icons.SHIELD,
            b -> Minecraft.getInstance().setScreen(new WarDashboardScreen()));
        openWar.setHeight(SECTION_HEADER_H);
        openWar.setPos(availW - PAD - openWar.width, y);
        this.add(openWar);

        // Wars block height, as drawn by wn$drawWars.
        var wars = s.activeWars();
        int warsShown = Math.min(wars.size(), MAX_WARS_SHOWN);
        // Must mirror wn$drawWars: with 0 wars the "At peace." line takes NO_WAR_H, otherwise each
        // listed war takes WAR_ROW_H. For 3 wars only 2 are listed, so this is 60.
        int warsBlockH = warsShown == 0 ? NO_WAR_H : warsShown * WAR_ROW_H;
        int belowWars = labelEnd + warsBlockH;
        // Diplomacy header with the "Diplomacy" button on its right.
        int diploLabelY = belowWars + DIVIDER_GAP;
        int diploHeaderEnd = diploLabelY + SECTION_HEADER_H;
        SimpleTextButton openDiplo = SimpleTextButton.create(this,
            Component.literal("Diplomacy"), Icons.FRIENDS,
            b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen)));
        openDiplo.setHeight(SECTION_HEADER_H);
        openDiplo.setPos(availW - PAD - openDiplo.width, diploLabelY);
        this.add(openDiplo);

        // The allies summary line (drawn) takes one RELATION_ROW_H after the
        // header; the war lines follow, as in wn$drawDiplomacy.
        int diploBodyY = diploHeaderEnd + RELATION_ROW_H;

        // Peace buttons on each war line of the diplomacy summary.
        for (int row = 0; row < warsShown; row++) {
            var w = wars.get(row);
            // The drawn allies line comes first, so war row N sits at diploBodyY + N * 15, the
            // same y as the Nth "⚔" line in wn$drawDiplomacy.
            int rowY = diploBodyY + row * RELATION_ROW_H;
            // Propose, accept and decline peace are all gated on DECLARE_WAR, not
            // MANAGE_DIPLOMACY. Without that permission the war lines are still drawn, just with
            // no buttons.
            if (s.can(NationPermission.DECLARE_WAR)) {
                if (w.hasPendingPeace()) {
                    SimpleTextButton accept = SimpleTextButton.accept(this,
                        b -> wn$send("war accept-peace"));
                    SimpleTextButton decline = SimpleTextButton.cancel(this,
                        b -> wn$send("war decline-peace"));
                    accept.setHeight(14);
                    decline.setHeight(14);
                    int btnY = rowY;
                    int rightEdge = availW - PAD;
                    accept.setPos(rightEdge - accept.width, btnY);
                    this.add(accept);
                    // Decline sits left of Accept with a 3 px gap, both right-aligned on the row.
                    decline.setPos(rightEdge - accept.width - 3 - decline.width, btnY);
                    this.add(decline);
                } else {
                    SimpleTextButton propose = SimpleTextButton.create(this,
                        Component.literal("Propose Peace"), Icons.ADD,
                        b -> wn$send("war propose-peace " + wn$otherName(s, w)));
                    propose.setHeight(14);
                    propose.setPos(availW - PAD - propose.width, rowY);
                    this.add(propose);
                }
            }
        }
        // With no wars, wn$drawDiplomacy still draws one "No active wars." line, so one
        // RELATION_ROW_H is reserved. Otherwise one is reserved per listed war.
        int actionTop = diploBodyY + (warsShown == 0 ? RELATION_ROW_H : warsShown * RELATION_ROW_H);

        // Bottom action row: "Request Ally" opens the Diplomacy screen,
        // "Declare War" the war declaration screen.
        int leftX = PAD;
        if (s.can(NationPermission.MANAGE_DIPLOMACY)) {
            SimpleTextButton ally = SimpleTextButton.create(this,
                Component.literal("Request Ally"), Icons.ADD,
                b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen)));
            ally.setHeight(18);
            ally.setPos(leftX, actionTop);
            this.add(ally);
            // Declare War moves right only when Request Ally was added. Otherwise it takes the
            // left slot.
            leftX += ally.width + PAD;
        }
        if (s.can(NationPermission.DECLARE_WAR)) {
            SimpleTextButton declare = SimpleTextButton.create(this,
                Component.literal("Declare War"), Icons.BARRIER,
                b -> Minecraft.getInstance().setScreen(new WarDeclarationScreen(Minecraft.getInstance().screen)));
            declare.setHeight(18);
            declare.setPos(leftX, actionTop);
            this.add(declare);
        }
    }

    /** Territory & Roles tab. Layout (panel-local):
     * <pre>
     *   TERRITORY
     *   home line
     *                [Set Home] [Go Home]
     *   claims line
     *   ROLES
     *   your role: name
     *   [Manage Roles]
     * </pre> */
    private void wn$addTerritoryRolesWidgets(int availW, int y, WnClientState s,
                                                    WnClientState.NationEntry own) {
        // Go Home / Set Home buttons, right-aligned on the row below the home line.
        int terrButtonY = y + SECTION_HEADER_H + TERRITORY_ROW_H;
        int rightX = availW - PAD;
        // Go Home needs only an existing home, not a permission. Set Home is gated separately
        // below.
        if (own.hasHome()) {
            SimpleTextButton goHome = SimpleTextButton.create(this,
                Component.literal("Go Home"), Icons.MARKER,
                b -> wn$send("nation home go"));
            goHome.setHeight(14);
            goHome.setPos(rightX - goHome.width, terrButtonY);
            this.add(goHome);
            // Set Home goes left of Go Home with a 3 px gap, or takes the rightmost slot when
            // there is no home.
            rightX -= goHome.width + 3;
        }
        if (s.can(NationPermission.SET_HOME)) {
            SimpleTextButton setHome = SimpleTextButton.create(this,
                Component.literal("Set Home"), Icons.MARKER,
                b -> wn$send("nation home set"));
            setHome.setHeight(14);
            setHome.setPos(rightX - setHome.width, terrButtonY);
            this.add(setHome);
        }

        // Foot the roles section with "Manage Roles" so jumping into the
        // detail screen is one click away.
        int rolesHeaderY = terrButtonY + TERRITORY_BUTTON_ROW_H + CLAIMS_ROW_H + DIVIDER_GAP;
        // The button sits below the "Your role" line, which wn$drawRoles draws at header + 11 + 2.
        int rolesInfoY = rolesHeaderY + SECTION_HEADER_H + ROLE_INFO_ROW_H;
        SimpleTextButton manageRoles = SimpleTextButton.create(this,
            Component.literal("Manage Roles"), Icons.JACKET,
            b -> Minecraft.getInstance().setScreen(new WnNationRolesScreen(Minecraft.getInstance().screen)));
        manageRoles.setHeight(14);
        manageRoles.setPos(PAD, rolesInfoY);
        this.add(manageRoles);
    }

    // ---- layout ----

    @Override
    public void alignWidgets() {
        // No second pass needed; widget positions are set in addWidgets.
    }

    // ---- background ----

    @Override
    public void drawBackground(GuiGraphics gg, Theme theme, int x, int y, int w, int h) {
        var s = WnClientState.get();
        // Solid dark background.
        WnUI.fill(gg, x, y, w, h, 0xFF191E26);

        // The background fill is drawn even when the client has no nation; only the content is
        // skipped.
        if (!s.inNation()) return;
        var own = s.ownNationId().flatMap(s::nationById).orElse(null);
        if (own == null) return;

        wn$refreshRelationSummaryIfStale(s);

        var font = Minecraft.getInstance().font;

        // Header band: crest + name + tier badge, level/XP bar, founded date.
        int cy = wn$drawHeader(gg, font, x, y, w, own);
        wn$divider(gg, x, cy - 1, w);

        // Member / claim / relation / war counts.
        cy = wn$drawStats(gg, font, x, cy, w, s, own);
        wn$divider(gg, x, cy - 1, w);

        // Tab button row (TAB_ROW_H at cy); the underline follows the
        // persisted wn$activeTab.
        cy += TAB_ROW_H;
        // The underline uses the current tab button objects, so it depends on addWidgets having
        // run for the active tab.
        wn$drawTabUnderline(gg, x);
        cy += 6;
        wn$divider(gg, x, cy - 1, w);

        if (wn$activeTab == Tab.WARS) {
            // Wars section body.
            cy = wn$drawWars(gg, font, x, cy, w, s);
            wn$divider(gg, x, cy - 1, w);

            // Diplomacy section body — read-only allies summary + war lines.
            wn$drawDiplomacy(gg, font, x, cy, w, s);
        } else {
            // Territory section body.
            cy = wn$drawTerritory(gg, font, x, cy, w, s, own);
            wn$divider(gg, x, cy - 1, w);

            // Roles section body.
            wn$drawRoles(gg, font, x, cy, w, s, own);
        }
    }

    private void wn$divider(GuiGraphics gg, int x, int y, int availW) {
        gg.fill(x + PAD, y, x + availW - PAD, y + 1, 0xFF2E3744);
    }

    /** Tab strip underline — bar under the currently-active tab button,
     * spanning the button's width. */
    private void wn$drawTabUnderline(GuiGraphics gg, int x) {
        Widget active = (wn$activeTab == WnNationDashboardPanel.Tab.WARS)
            ? wn$warsTabBtn : wn$territoryTabBtn;
        // The buttons are null until addWidgets has run once with a nation, so no underline is
        // drawn before that.
        if (active == null) return;
        int top = active.getY() + active.height;
        int left = active.getX();
        int right = left + active.width;
        // 2 px bar — drawn flush under the button so the active tab reads as
        // a single visual unit with it.
        gg.fill(left, top, right, top + 2, 0xFF3B72C9);
    }

    private void wn$refreshRelationSummaryIfStale(WnClientState s) {
        // The cache is compared by reference. A new WnClientState instance triggers a recount, but
        // changes made in place on the same instance leave the summary as it was.
        if (s == wn$relSummaryFor) return;
        long a = 0L, e = 0L;
        ArrayList<String> allies = new ArrayList<>();
        for (var rel : s.relations()) {
            // An ally whose nation entry is missing is counted in the allies total but adds no
            // name. The "Allies N" stat can therefore exceed the count shown in the diplomacy
            // line.
            if (rel.state() == RelationState.ALLY) { a++; s.nationById(rel.nationId()).ifPresent(n -> allies.add(n.displayName())); }
            else if (rel.state() == RelationState.ENEMY) e++;
        }
        wn$cachedAllies = a;
        wn$cachedEnemies = e;
        wn$cachedAllyNames = allies;
        wn$relSummaryFor = s;
    }

    /** Header band (32px): coloured crest square, displayName, tier badge,
     * level/XP bar and founded date. */
    private int wn$drawHeader(GuiGraphics gg, Font font, int x, int y, int availW,
                                       WnClientState.NationEntry own) {
        int right = x + availW;
        int top = y + 2;
        int sq = 10;
        // Forces full alpha so a plain 0xRRGGBB nation colour is drawn opaque rather than
        // transparent.
        WnUI.fill(gg, x + PAD, top, sq, sq, own.color() | 0xFF000000);
        WnUI.stroke(gg, x + PAD, top, sq, sq, 0xFF3A4453);

        // displayName + tier badge on the same visual row, badge anchored right.
        WnUI.label(gg, font, own.displayName(), x + PAD + sq + 4, top + 1, 0xFFE7EBF1);
        // Locale.US keeps upper-casing independent of the player's locale, for example Turkish
        // dotted/dotless I.
        String tierTxt = own.tier().displayName().toUpperCase(Locale.US);
        // Eight px of padding on each side of the badge text; the badge is right-aligned to the
        // panel edge.
        int badgeW = font.width(tierTxt) + 16;
        int badgeX = right - PAD - badgeW;
        WnUI.Tone tone = WnUI.tierTone(own.tier());
        WnUI.badge(gg, font, badgeX, top, tierTxt, tone);

        // Level / XP line + progress bar.
        int yp = top + 12;
        int level = own.level();
        String lvl = "Lv " + level;
        WnUI.label(gg, font, lvl, x + PAD, yp + 1, 0xFF94A0B0);
        int barX = x + PAD + font.width(lvl) + 6;
        // The bar is kept at least 20 px wide even when the level label leaves less room, so it
        // can run past the right padding.
        int barW = Math.max(20, right - PAD - barX);
        // Progress between 100 * (level - 1)^2 and 100 * level^2 XP, clamped into [0..1].
        long curXp = own.xp();
        int prevXp = (level - 1) * (level - 1) * 100;
        int nextXp = level * level * 100;
        // Example: level 3 spans 400..900 XP, so 650 XP gives 0.5. Level 0 gives prevXp 100 >
        // nextXp 0 and shows a full bar. XP outside the span clamps to 0 or 1.
        float frac = nextXp > prevXp
            ? Math.min(1.0f, Math.max(0.0f, (float)(curXp - prevXp) / (nextXp - prevXp)))
            : 1.0f;
        WnUI.fill(gg, barX, yp + 2, barW, 5, 0xFF0F1318);
        // Truncates toward zero: with barW 101 and frac 0.5 the fill is 50 px.
        int fillW = (int) (barW * frac);
        if (fillW > 0) WnUI.fill(gg, barX, yp + 2, fillW, 5, 0xFF3B72C9);
        WnUI.stroke(gg, barX, yp + 2, barW, 5, 0xFF2E3744);

        // Founded date — only when foundedAt > 0, otherwise a fallback line.
        int yd = yp + 10;
        // foundedAt is epoch milliseconds, formatted in the client's default time zone. Zero or
        // negative values show the fallback text.
        String founded = own.foundedAt() > 0L
            ? "Founded " + FOUNDED_FMT.format(Instant.ofEpochMilli(own.foundedAt()))
            : "Founded date unknown";
        WnUI.label(gg, font, founded, x + PAD, yd, 0xFF6C7787);

        return y + HEADER_H;
    }

    /** Stats row: two short lines of counts. */
    private int wn$drawStats(GuiGraphics gg, Font font, int x, int y, int availW,
                                      WnClientState s, WnClientState.NationEntry own) {
        // Members, claims and war record come from the nation entry; allies and
        // enemies from the cached relation summary. Level/tier already live in
        // the header above.
        String line1 = "Members " + own.memberCount()
            + "   Claims " + own.claimCount() + "/" + own.claimCap()
            + "   Allies " + wn$cachedAllies;
        String line2 = "Enemies " + wn$cachedEnemies
            + "   Wars " + own.warsWon() + "-" + own.warsLost();
        WnUI.label(gg, font, line1, x + PAD, y + 2, 0xFF94A0B0);
        WnUI.label(gg, font, line2, x + PAD, y + 2 + 11, 0xFF94A0B0);
        // The trailing 6 is the gap addWidgets counts as DIVIDER_GAP before the tab row.
        return y + STATS_H + 6;
    }

    /** Wars section body: header (the "War Room" button sits on its right),
     * then up to two war rows (or an "At peace." line). */
    private int wn$drawWars(GuiGraphics gg, Font font, int x, int y, int availW,
                                     WnClientState s) {
        var wars = s.activeWars();
        // Header (drawn).
        WnUI.label(gg, font, "ACTIVE WARS (" + wars.size() + ")",
            x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        int shown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (shown == 0) {
            WnUI.label(gg, font, "At peace.", x + PAD, y + 1, 0xFF6C7787);
            return y + NO_WAR_H + 6;
        }

        UUID own = s.ownNationId().orElse(null);
        // At most 80 px, leaving 60 px for the tally. With a 220 px panel this is min(80, 152) =
        // 80.
        int barW = Math.min(80, availW - PAD * 2 - 60);
        for (int row = 0; row < shown; row++) {
            var w = wars.get(row);
            int rowY = y;
            // Red-tinted when this nation is the attacker. Yellow when it defends or its id is
            // unknown.
            WnUI.label(gg, font, w.attackerName() + " vs " + w.defenderName(),
                x + PAD, rowY + 1,
                (own != null && own.equals(w.attacker())) ? 0xFFEF8A7D : 0xFFEFD180);
            // Tally to the right.
            String tally = w.attackerScore() + " - " + w.defenderScore();
            int tw = font.width(tally);
            gg.drawString(font, tally, x + availW - PAD - tw, rowY + 1, 0xFF94A0B0, false);
            // Score progress bar: attacker from the left, defender from the right.
            int by = rowY + 10;
            gg.fill(x + PAD, by, x + PAD + barW, by + 5, 0xFF111111);
            // Max(1, …) avoids dividing by zero when both scores are 0; both fills are then empty.
            int total = Math.max(1, w.attackerScore() + w.defenderScore());
            // Integer division can leave a gap between the two fills. With barW 80 and scores 1
            // and 2, aw is 26 and dw is 53, leaving 1 px unfilled.
            int aw = barW * w.attackerScore() / total;
            if (aw > 0) gg.fill(x + PAD, by, x + PAD + aw, by + 5, 0xFFCC2222);
            int dw = barW * w.defenderScore() / total;
            if (dw > 0) gg.fill(x + PAD + barW - dw, by, x + PAD + barW, by + 5, 0xFF2244CC);
            String phaseTxt = (w.phase() == null ? "" : w.phase());
            // Shows the phase in title case: "SIEGE" or "siege" both become "Siege". Null or empty
            // phases are skipped.
            if (!phaseTxt.isEmpty()) phaseTxt = phaseTxt.substring(0, 1).toUpperCase(Locale.US)
                + phaseTxt.substring(1).toLowerCase(Locale.US);
            String modelTxt = w.warModel() == null ? "" : w.warModel();
            String line = modelTxt + (phaseTxt.isEmpty() ? "" : " · " + phaseTxt);
            if (w.hasPendingPeace()) line += "  ✈ PEACE PENDING";
            // The overflow count is added only to the last listed row. With 5 wars the second row
            // ends in "(+3 more)".
            if (row == shown - 1 && wars.size() > shown) {
                line += (line.isEmpty() ? "" : "  ") + "(+" + (wars.size() - shown) + " more)";
            }
            WnUI.label(gg, font, line,
                x + PAD, rowY + 18, w.hasPendingPeace() ? 0xFFEFD180 : 0xFF6C7787);
            y += WAR_ROW_H;
        }
        return y + 6;
    }

    /** Diplomacy section: section header (button placed in addWidgets on the
     * right), then a one-line allies summary, then one line per listed war
     * (or "No active wars."). Uses the same offsets as
     * `wn$addWarsDiplomacyWidgets` so each drawn line aligns to its widgets. */
    private int wn$drawDiplomacy(GuiGraphics gg, Font font, int x, int y, int availW,
                                           WnClientState s) {
        WnUI.label(gg, font, "DIPLOMACY",
            x + PAD, y + 1, 0xFF6C7787);

        y += SECTION_HEADER_H;
        // Allies summary line from the cached relation summary.
        var allyNames = wn$cachedAllyNames;
        // Lists up to three names. With 5 names this gives "Allies (5): a, b, c (+2 more)". The
        // count here is the number of resolved names, not wn$cachedAllies.
        String allyLine = allyNames.isEmpty()
            ? "Allies: none"
            : "Allies (" + allyNames.size() + "): "
                + String.join(", ", allyNames.subList(0, Math.min(3, allyNames.size())))
                + (allyNames.size() > 3 ? " (+" + (allyNames.size() - 3) + " more)" : "");
        WnUI.label(gg, font, allyLine, x + PAD, y + 1, 0xFF8AC77D);
        y += RELATION_ROW_H;

        // One line per listed war (the peace buttons sit on these rows), or a
        // "No active wars." line when there are none.
        var wars = s.activeWars();
        int warShown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (warShown == 0) {
            // Takes one RELATION_ROW_H, the same amount wn$addWarsDiplomacyWidgets reserves before
            // the action row when there are no wars.
            WnUI.label(gg, font, "No active wars.", x + PAD, y + 1, 0xFF6C7787);
            y += RELATION_ROW_H;
        } else {
            for (int row = 0; row < warShown; row++) {
                var w = wars.get(row);
                String line = "⚔ " + wn$otherName(s, w) + (w.hasPendingPeace() ? " (peace pending)" : "");
                WnUI.label(gg, font, line, x + PAD, y + 1, 0xFFEF8A7D);
                y += RELATION_ROW_H;
            }
        }
        // Room for the action button row plus the divider gap.
        return y + DIPLO_ACTION_ROW_H + 6;
    }

    /** Territory section: heading, home line, room for the home buttons, and
     * the claims line. */
    private int wn$drawTerritory(GuiGraphics gg, Font font, int x, int y, int availW,
                                          WnClientState s, WnClientState.NationEntry own) {
        WnUI.label(gg, font, "TERRITORY", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        // The home text is drawn 2 px down inside its TERRITORY_ROW_H row, and the home buttons
        // occupy the next row.
        int hy = y + 2;
        String homeLine = own.hasHome()
            ? "Home: " + wn$shortDim(own.homeDimension())
                + " (" + own.homeChunkX() + ", " + own.homeChunkZ() + ")"
            : "No home set.";
        WnUI.label(gg, font, homeLine, x + PAD, hy, 0xFF94A0B0);
        y += TERRITORY_ROW_H;

        // Buttons row is placed in addWidgets; just leave a gap on the
        // body so the drawn claims line lines up below the buttons.
        y += TERRITORY_BUTTON_ROW_H;

        String claimsLine = "Claims: " + own.claimCount() + " / " + own.claimCap();
        WnUI.label(gg, font, claimsLine, x + PAD, y + 1, 0xFF6C7787);
        y += CLAIMS_ROW_H;
        return y + 6;
    }

    /** Roles section: label row + your-role line + role count. The "Manage
     * Roles" button is placed in addWidgets. */
    private void wn$drawRoles(GuiGraphics gg, Font font, int x, int y, int availW,
                                       WnClientState s, WnClientState.NationEntry own) {
        WnUI.label(gg, font, "ROLES", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        WnUI.label(gg, font, "Your role: " + s.ownRoleName(), x + PAD, y + 2, 0xFF94A0B0);

        int roleCount = own.roles().size();
        // Singular only for exactly one role; zero gives "0 roles".
        String countText = roleCount + (roleCount == 1 ? " role" : " roles");
        int cw = font.width(countText);
        gg.drawString(font, countText, x + availW - PAD - cw, y + 2, 0xFF6C7787, false);
    }

    // ---- helpers ----

    private static final DateTimeFormatter FOUNDED_FMT =
        DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneId.systemDefault());

    /** "minecraft:overworld" -> "overworld". */
    private static String wn$shortDim(String dim) {
        // A null dimension shows "?". A value without a colon is shown whole, so "nether" stays
        // "nether".
        if (dim == null) return "?";
        int c = dim.indexOf(':');
        return c >= 0 ? dim.substring(c + 1) : dim;
    }

    /** Opponent of {@code w} from {@code s}'s nation POV, falling back to the
     * attacker when we can't determine our own national id. */
    private static String wn$otherName(WnClientState s, WnClientState.WarEntry w) {
        UUID own = s.ownNationId().orElse(null);
        return own != null && own.equals(w.attacker()) ? w.defenderName() : w.attackerName();
    }

    /** Send a slash-command on behalf of the player. Safe no-op when the player
     * is null (e.g. during world transitions). */
    private static void wn$send(String cmd) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null) {
            mc.player.connection.sendCommand(cmd);
        }
    }
}
