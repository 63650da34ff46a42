/*
 * Draws and wires a two-tab dashboard for the player's own nation from the client-side
 * WnClientState snapshot. Widget creation (addWidgets and its two per-tab helpers) and painting
 * (drawBackground and its draw helpers) are separate passes that must agree on vertical offsets.
 * Each helper advances y by the same layout constants, so every button lands beside the text it
 * belongs to. Switching tabs stores the new tab, clears the children and runs addWidgets again,
 * while drawBackground reads the same activeTab each frame to choose what to paint. Relation
 * totals are computed once per state instance and reused by the stats and diplomacy sections, and
 * buttons either open another screen with the current one as parent or send a command string
 * through WnClientCommand.
 */
package dev.zendenex.warringnations.client.ui.ftb;

import dev.ftb.mods.ftblibrary.icon.Icon;
import dev.ftb.mods.ftblibrary.icon.Icons;
import dev.ftb.mods.ftblibrary.ui.Panel;
import dev.ftb.mods.ftblibrary.ui.SimpleTextButton;
import dev.ftb.mods.ftblibrary.ui.Theme;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftblibrary.ui.WidgetType;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.zendenex.warringnations.client.WnClientCommand;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.client.screen.WarDashboardScreen;
import dev.zendenex.warringnations.client.screen.WarDeclarationScreen;
import dev.zendenex.warringnations.client.screen.WnNationRolesScreen;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientState;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * A tabbed dashboard for the player's own nation, built on FTB Library's panel system.
 * The first tab shows wars and diplomacy, the second territory and roles.
 */
public final class WnNationDashboardPanel extends Panel {

    // Layout metrics, in pixels. Widgets and drawn text walk the same offsets.
    private static final int PAD = 4;
    /**
     * Both passes start the tab row at HEADER_H + STATS_H + DIVIDER_GAP = 32 + 24 + 6 = 62 and the
     * tab content at 62 + 12 + 6 = 80 below the panel top. Text and widgets stay aligned only
     * because both passes sum these values in the same order.
     */
    private static final int HEADER_H = 32;
    private static final int STATS_H = 24;
    private static final int TAB_ROW_H = 12;
    private static final int SECTION_HEADER_H = 11;
    /**
     * Holds three lines per war: the title at +1, the score bar at +10 and the status line at +18.
     */
    private static final int WAR_ROW_H = 30;
    private static final int NO_WAR_H = 12;
    /**
     * The widget pass steps diplomacy rows by this value, while drawDiplomacy steps them by a
     * literal 15, so the two must stay equal.
     */
    private static final int RELATION_ROW_H = 15;
    private static final int DIPLO_ACTION_ROW_H = 20;
    private static final int TERRITORY_ROW_H = 16;
    private static final int TERRITORY_BUTTON_ROW_H = 16;
    private static final int CLAIMS_ROW_H = 11;
    private static final int ROLE_INFO_ROW_H = 12;
    private static final int ROLE_BUTTON_ROW_H = 16;
    private static final int DIVIDER_GAP = 6;
    /** How many active wars get a row; the rest are summarised as "(+N more)". */
    private static final int MAX_WARS_SHOWN = 2;
    /** Minimum width used for laying out the widgets. */
    private static final int MIN_AVAIL_W = 220;

    public WnNationDashboardPanel(Panel parent) {
        super(parent);
    }

    /** This panel's width, never below {@link #MIN_AVAIL_W}. */
    private int availW() {
        // Widgets are placed against this width while drawing uses the w passed in. On a panel
        // narrower than 220 px, right-aligned buttons are positioned as if it were 220 wide.
        return Math.max(this.width, MIN_AVAIL_W);
    }

    /**
     * Survives tab rebuilds because switchTab only clears the widgets; a new panel starts on the
     * wars tab.
     */
    private Tab activeTab = Tab.WARS;
    /**
     * Kept so drawTabUnderline can find the active button. Both stay null until addWidgets gets
     * past its nation checks.
     */
    private Widget warsTabBtn;
    private Widget territoryTabBtn;

    private enum Tab { WARS, TERRITORY }
    /**
     * The zone is needed because an Instant carries none, and month, day and year can only be read
     * through one. Dates use the machine's default zone and English month abbreviations.
     */
    private static final DateTimeFormatter FOUNDED_FMT =
            DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US).withZone(ZoneId.systemDefault());

    /** Relation totals (allies/enemies and ally names), cached per {@link WnClientState}
     *  instance rather than recomputed every frame in {@link #drawBackground}. */
    private WnClientState relSummaryFor;
    /**
     * These values are valid only for relSummaryFor. drawStats and drawDiplomacy read them after
     * drawBackground has refreshed them.
     */
    private long cachedAllies;
    private long cachedEnemies;
    private List<String> cachedAllyNames = List.of();

    /** Adds the tab buttons and the active tab's buttons; nothing when the player has no nation.
     *  Buttons the player's role may not use are shown disabled with a tooltip. */
    public void addWidgets() {
        WnClientState state = WnClientState.get();
        // These checks mirror drawBackground, so a player without a nation sees only the
        // background fill and no buttons.
        if (!state.inNation()) return;
        // Resolves the own id to a nation entry; an id with no matching entry also adds no
        // widgets.
        var own = state.ownNationId().flatMap(state::nationById);
        if (own.isEmpty()) return;
        WnClientState.NationEntry nation = own.get();

        int availW = availW();
        // Tab row sits right below the header and stats rows.
        int tabRowY = HEADER_H + STATS_H + DIVIDER_GAP;
        warsTabBtn = SimpleTextButton.create(this, Component.literal("Wars & Diplomacy"),
                Icons.SHIELD, b -> switchTab(Tab.WARS), Component.literal("Active wars, peace offers, and diplomacy actions"));
        warsTabBtn.setHeight(TAB_ROW_H);
        warsTabBtn.setPos(PAD, tabRowY);
        territoryTabBtn = SimpleTextButton.create(this, Component.literal("Territory & Roles"),
                Icons.MAP, b -> switchTab(Tab.TERRITORY), Component.literal("Home, claims, and role management"));
        territoryTabBtn.setHeight(TAB_ROW_H);
        // The second tab is placed after the first button's created width plus a 6 px gap, so it
        // moves with the first label's width.
        territoryTabBtn.setPos(PAD + warsTabBtn.width + 6, tabRowY);
        add(warsTabBtn);
        add(territoryTabBtn);

        // Only the active tab's buttons are added.
        int y = tabRowY + TAB_ROW_H + DIVIDER_GAP;
        if (activeTab == Tab.WARS) {
            addWarsDiplomacyWidgets(availW, y, state);
        } else {
            // The nation entry is passed on because hasHome decides whether Go Home exists.
            addTerritoryRolesWidgets(availW, y, state, nation);
        }
    }

    private void switchTab(Tab tab) {
        // Clicking the tab that is already active returns early, so no identical set of buttons is
        // rebuilt.
        if (activeTab == tab) return;
        activeTab = tab;
        // addWidgets only adds children, so the old ones must be removed first or both tabs'
        // buttons would pile up.
        clearWidgets();
        addWidgets();
    }

    /**
     * Mirrors drawWars and then drawDiplomacy, advancing y by the same amounts they draw and
     * adding buttons at the header, war-line and action-row positions. With no wars, the headers
     * are at 80 and 109, the allies line at 120, "No active wars." at 135 and the action buttons
     * at 150.
     */
    private void addWarsDiplomacyWidgets(int availW, int y, WnClientState state) {
        // War Room button, right-aligned in the ACTIVE WARS header
        y += SECTION_HEADER_H;
        // y has already moved past the header, so y - SECTION_HEADER_H puts the button back in the
        // header row, with its right edge PAD in from availW.
        SimpleTextButton warRoom = SimpleTextButton.create(this, Component.literal("War Room"),
                Icons.SHIELD, b -> Minecraft.getInstance().setScreen(
                new WarDashboardScreen(Minecraft.getInstance().screen)), Component.literal("Open the full war dashboard"));
        warRoom.setHeight(SECTION_HEADER_H);
        warRoom.setPos(availW - PAD - warRoom.width, y - SECTION_HEADER_H);
        add(warRoom);

        List<WnClientState.WarEntry> wars = state.activeWars();
        int warsShown = Math.min(wars.size(), MAX_WARS_SHOWN);
        // Skips the rows drawWars paints: one 12 px line when at peace, otherwise 30 px per shown
        // war. For example, two shown wars move y from 91 to 151.
        y += warsShown == 0 ? NO_WAR_H : warsShown * WAR_ROW_H;
        y += DIVIDER_GAP;

        // Diplomacy button, right-aligned in the DIPLOMACY header
        y += SECTION_HEADER_H;
        SimpleTextButton diplomacy = SimpleTextButton.create(this, Component.literal("Diplomacy"),
                Icons.FRIENDS, b -> Minecraft.getInstance().setScreen(
                new DiplomacyScreen(Minecraft.getInstance().screen)), Component.literal("Open the full diplomacy screen"));
        diplomacy.setHeight(SECTION_HEADER_H);
        diplomacy.setPos(availW - PAD - diplomacy.width, y - SECTION_HEADER_H);
        add(diplomacy);

        // Skips the allies line drawn by drawDiplomacy.
        y += RELATION_ROW_H;
        // Peace buttons beside each war line drawn in drawDiplomacy
        if (warsShown == 0) {
            // Keeps the height of the "No active wars." line so the action row matches
            // drawDiplomacy.
            y += RELATION_ROW_H;
        } else {
            for (int i = 0; i < warsShown; i++) {
                WnClientState.WarEntry war = wars.get(i);
                // rowY equals the y where drawDiplomacy writes this war's line, so the buttons sit
                // on the same row.
                int rowY = y;
                // Accepting, declining and proposing peace are all gated on DECLARE_WAR.
                boolean canWar = state.can(NationPermission.DECLARE_WAR);
                Component denied = permDeniedTooltip(NationPermission.DECLARE_WAR);
                // A pending offer gets Accept and Decline; otherwise only Propose Peace is shown,
                // naming the other side.
                if (war.hasPendingPeace()) {
                    SimpleTextButton accept = permButton(Component.translatable("gui.accept"), Icons.ACCEPT, canWar,
                            b -> send("war accept-peace"), Component.literal("Accept the pending peace offer"),
                            denied);
                    SimpleTextButton decline = permButton(Component.translatable("gui.cancel"), Icons.CANCEL, canWar,
                            b -> send("war decline-peace"), Component.literal("Decline the pending peace offer"),
                            denied);
                    accept.setHeight(14);
                    decline.setHeight(14);
                    int rightX = availW - PAD;
                    accept.setPos(rightX - accept.width, rowY);
                    add(accept);
                    // Decline goes left of Accept with a 3 px gap, so the pair stays flush with
                    // the right edge.
                    decline.setPos(rightX - (accept.width + 3) - decline.width, rowY);
                    add(decline);
                } else {
                    SimpleTextButton propose = permButton(Component.literal("Propose Peace"), Icons.ADD, canWar,
                            b -> send("war propose-peace " + otherName(state, war)),
                            Component.literal("Offer peace to " + otherName(state, war)), denied);
                    propose.setHeight(14);
                    propose.setPos(availW - PAD - propose.width, rowY);
                    add(propose);
                }
                y += RELATION_ROW_H;
            }
        }

        // Shortcuts into the diplomacy and war declaration screens, each gated on its permission.
        int actionY = y;
        int buttonsX = PAD;
        // Request Ally only opens the diplomacy screen, and the request itself is made from there.
        SimpleTextButton requestAlly = permButton(Component.literal("Request Ally"),
                Icons.ADD, state.can(NationPermission.MANAGE_DIPLOMACY),
                b -> Minecraft.getInstance().setScreen(new DiplomacyScreen(Minecraft.getInstance().screen)),
                Component.literal("Open diplomacy to send an alliance request"),
                permDeniedTooltip(NationPermission.MANAGE_DIPLOMACY));
        // TAB_ROW_H + 6 = 18 px, which fits inside the 20 px DIPLO_ACTION_ROW_H that drawDiplomacy
        // reserves.
        requestAlly.setHeight(TAB_ROW_H + 6);
        requestAlly.setPos(buttonsX, actionY);
        add(requestAlly);
        // Declare War follows Request Ally's actual width plus 4 px.
        int buttonsX2 = buttonsX + requestAlly.width + 4;
        SimpleTextButton declareWar = permButton(Component.literal("Declare War"),
                Icons.BARRIER, state.can(NationPermission.DECLARE_WAR),
                b -> Minecraft.getInstance().setScreen(new WarDeclarationScreen(Minecraft.getInstance().screen)),
                Component.literal("Open the war declaration screen"),
                permDeniedTooltip(NationPermission.DECLARE_WAR));
        declareWar.setHeight(TAB_ROW_H + 6);
        declareWar.setPos(buttonsX2, actionY);
        add(declareWar);
    }

    /**
     * Mirrors drawTerritory and then drawRoles. The home buttons go on the empty button row at
     * 107, and Manage Roles goes at 163, below the "Your role" line.
     */
    private void addTerritoryRolesWidgets(int availW, int y, WnClientState state, WnClientState.NationEntry nation) {
        // Go Home only when a home exists; Set Home always, disabled without SET_HOME.
        y += SECTION_HEADER_H;
        // Skips the TERRITORY header and the home text line, reaching 107 from 80.
        y += TERRITORY_ROW_H;
        int homeY = y;
        // Acts as a running right edge. Go Home takes the rightmost slot, then the edge moves left
        // by its width plus 3 so Set Home sits beside it.
        int homeBtnW = availW - PAD;
        if (nation.hasHome()) {
            SimpleTextButton goHome = SimpleTextButton.create(this, Component.literal("Go Home"),
                    Icons.MARKER, b -> send("nation home go"), Component.literal("Teleport to your nation's home"));
            goHome.setHeight(TAB_ROW_H + 2);
            goHome.setPos(homeBtnW - goHome.width, homeY);
            add(goHome);
            homeBtnW -= goHome.width + 3;
        }
        SimpleTextButton setHome = permButton(Component.literal("Set Home"),
                Icons.MARKER, state.can(NationPermission.SET_HOME),
                b -> send("nation home set"), Component.literal("Set your nation's home to this location"),
                permDeniedTooltip(NationPermission.SET_HOME));
        setHome.setHeight(TAB_ROW_H + 2);
        setHome.setPos(homeBtnW - setHome.width, homeY);
        add(setHome);
        // TAB_ROW_H + 4 = 16 px equals TERRITORY_BUTTON_ROW_H, so afterHomeY reaches 123, the
        // claims line in drawTerritory.
        int afterHomeY = homeY + TAB_ROW_H + 4;
        afterHomeY += CLAIMS_ROW_H;   // Claims text line
        afterHomeY += DIVIDER_GAP;
        afterHomeY += SECTION_HEADER_H; // ROLES header
        afterHomeY += ROLE_INFO_ROW_H;
        // The running sum is 107 + 16 + 11 + 6 + 11 + 12 = 163, just below the "Your role" text
        // that drawRoles writes at 153.
        SimpleTextButton manageRoles = SimpleTextButton.create(this, Component.literal("Manage Roles"),
                Icons.JACKET, b -> Minecraft.getInstance().setScreen(
                new WnNationRolesScreen(Minecraft.getInstance().screen)),
                Component.literal("Open role management"));
        manageRoles.setHeight(TAB_ROW_H + 2);
        manageRoles.setPos(PAD, afterHomeY);
        add(manageRoles);
    }

    /**
     * Left empty so the fixed positions set during addWidgets are not recomputed.
     */
    @Override
    public void alignWidgets() {
        // Children are positioned in addWidgets.
    }

    /**
     * Repaints every frame from origin x, y: the background, header, stats, tab underline and then
     * the active tab's two sections. Each draw helper returns the y where the next section begins.
     */
    @Override
    public void drawBackground(GuiGraphics graphics, Theme theme, int x, int y, int w, int h) {
        WnClientState state = WnClientState.get();
        // Filled before the nation checks so the panel is opaque even when nothing else is drawn.
        WnUI.fill(graphics, x, y, w, h, 0xFF191E26);

        if (!state.inNation()) return;
        var own = state.ownNationId().flatMap(state::nationById);
        if (own.isEmpty()) return;
        WnClientState.NationEntry nation = own.get();
        // Must run before drawStats and drawDiplomacy, which read the cached counts.
        refreshRelationSummaryIfStale(state);

        Font font = Minecraft.getInstance().font;

        // --- header: color swatch, name, tier badge, level bar, founded date
        int hy = y;
        drawHeader(graphics, font, x, hy, w, nation);
        divider(graphics, x, y + HEADER_H - 1, w);

        // --- stats rows
        int sy = y + HEADER_H;
        int statsEnd = drawStats(graphics, font, x, sy, w, state, nation);
        divider(graphics, x, statsEnd - 1, w);

        // --- tab row: the buttons are widgets, only the active tab's underline is drawn here
        int afterTabRow = statsEnd + TAB_ROW_H + 6 - 6;
        drawTabUnderline(graphics, x);
        int contentY = afterTabRow + 6;
        divider(graphics, x, contentY - 1, w);

        if (activeTab == Tab.WARS) {
            int afterWars = drawWars(graphics, font, x, contentY, w, state);
            divider(graphics, x, afterWars - 1, w);
            drawDiplomacy(graphics, font, x, afterWars, w, state);
        } else {
            int afterTerritory = drawTerritory(graphics, font, x, contentY, w, state, nation);
            divider(graphics, x, afterTerritory - 1, w);
            drawRoles(graphics, font, x, afterTerritory, w, state, nation);
        }
    }

    /**
     * A one-pixel line inset by PAD on both sides.
     */
    private void divider(GuiGraphics graphics, int x, int y, int w) {
        graphics.fill(x + PAD, y, x + w - PAD, y + 1, 0xFF2E3744);
    }

    /** Draws a 2px underline below the active tab's button. */
    private void drawTabUnderline(GuiGraphics graphics, int x) {
        Widget active = activeTab == Tab.WARS ? warsTabBtn : territoryTabBtn;
        if (active == null) return;
        // Starts at the button's bottom edge, so the 2 px bar falls in the gap before the content
        // divider.
        int lineY = active.getY() + active.height;
        graphics.fill(active.getX(), lineY, active.getX() + active.width, lineY + 2, 0xFF3B72C9);
    }

    /** Recounts allies and enemies and collects ally names when the state instance changed. */
    private void refreshRelationSummaryIfStale(WnClientState state) {
        // Compared by reference: a different state instance triggers a recount, while the same
        // instance reuses the cached values.
        if (state == relSummaryFor) return;
        long allies = 0L;
        long enemies = 0L;
        ArrayList<String> allyNames = new ArrayList<>();
        for (WnClientState.RelationEntry relation : state.relations()) {
            if (relation.state() == RelationState.ALLY) {
                allies += 1L;
                // Allies whose nation is missing from the state are counted but not named, so the
                // name list can be shorter than the count.
                state.nationById(relation.nationId()).ifPresent(ally -> allyNames.add(ally.displayName()));
                continue;
            }
            if (relation.state() == RelationState.ENEMY) {
                enemies += 1L;
            }
        }
        cachedAllies = allies;
        cachedEnemies = enemies;
        cachedAllyNames = allyNames;
        // Recorded after the three cached fields have been filled.
        relSummaryFor = state;
    }

    private void drawHeader(GuiGraphics graphics, Font font, int x, int y, int w, WnClientState.NationEntry nation) {
        int cy = y + 2;
        // OR-ing in 0xFF000000 forces full alpha, so a color stored without alpha still draws
        // opaque.
        WnUI.fill(graphics, x + PAD, cy, 10, 10, nation.color() | 0xFF000000);
        WnUI.stroke(graphics, x + PAD, cy, 10, 10, 0xFF3A4453);

        WnUI.label(graphics, font, nation.displayName(), x + PAD + 14, cy + 1, 0xFFE7EBF1);

        String tier = nation.tier().displayName().toUpperCase(Locale.US);
        WnUI.Tone tone = WnUI.tierTone(nation.tier());
        // The badge width is the text width plus 16 px of padding, anchored so its right edge sits
        // PAD in from the panel's.
        int tw = font.width(tier) + 16;
        WnUI.badge(graphics, font, x + w - PAD - tw, cy, tier, tone);

        // Level + XP bar + founded date, second header line.
        int cy2 = cy + 12;
        int level = nation.level();
        String levelLabel = "Lv " + level;
        WnUI.label(graphics, font, levelLabel, x + PAD, cy2 + 1, 0xFF94A0B0);

        int barX = x + PAD + font.width(levelLabel) + 6;
        // At least 20 px wide, whatever room the level label leaves.
        int barW = Math.max(20, (x + w - PAD) - barX);
        // Progress within the current level: level L spans (L-1)^2*100 .. L^2*100 XP.
        int levelStartXp = (level - 1) * (level - 1) * 100;
        int levelEndXp = level * level * 100;
        float progress = levelEndXp > levelStartXp
                ? Math.min(1f, Math.max(0f, (float) (nation.xp() - levelStartXp) / (levelEndXp - levelStartXp)))
                : 1f;
        WnUI.fill(graphics, barX, cy2 + 2, barW, 5, 0xFF0F1318);
        // Truncated to whole pixels; a width of 0 skips the fill.
        int filledW = (int) (barW * progress);
        if (filledW > 0) WnUI.fill(graphics, barX, cy2 + 2, filledW, 5, 0xFF3B72C9);
        WnUI.stroke(graphics, barX, cy2 + 2, barW, 5, 0xFF2E3744);

        // A zero or negative timestamp is treated as unknown.
        String founded = nation.foundedAt() > 0
                ? "Founded " + FOUNDED_FMT.format(Instant.ofEpochMilli(nation.foundedAt()))
                : "Founded date unknown";
        WnUI.label(graphics, font, founded, x + PAD, cy2 + 10, 0xFF6C7787);
    }

    /** Members / claims / allies on one line, enemies and war record on the second.
     *  Returns the y below the stats block. */
    private int drawStats(GuiGraphics graphics, Font font, int x, int y, int w,
                          WnClientState state, WnClientState.NationEntry nation) {
        // The ally and enemy counts come from the relation cache, not from the nation entry.
        String line1 = "Members " + nation.memberCount()
                + "   Claims " + nation.claimCount() + "/" + nation.claimCap()
                + "   Allies " + cachedAllies;
        String line2 = "Enemies " + cachedEnemies + "   Wars " + nation.warsWon() + "-" + nation.warsLost();
        WnUI.label(graphics, font, line1, x + PAD, y + 2, 0xFF94A0B0);
        WnUI.label(graphics, font, line2, x + PAD, y + 2 + 11, 0xFF94A0B0);
        // The result includes the divider gap, so the caller draws its divider at statsEnd - 1,
        // inside that gap.
        return y + STATS_H + DIVIDER_GAP;
    }

    /**
     * Writes the header with the full war count, then up to MAX_WARS_SHOWN rows. Starting at 80,
     * it returns 109 when at peace or 157 with two rows.
     */
    private int drawWars(GuiGraphics g, Font font, int x, int y, int w, WnClientState state) {
        List<WnClientState.WarEntry> wars = state.activeWars();
        WnUI.label(g, font, "ACTIVE WARS (" + wars.size() + ")", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;
        int shown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (shown == 0) {
            WnUI.label(g, font, "At peace. (/war declare <nation> to start one)", x + PAD, y + 1, 0xFF6C7787);
            return y + NO_WAR_H + DIVIDER_GAP;
        }
        UUID own = state.ownNationId().orElse(null);
        // Bar width leaves room for the right-aligned score text.
        int scoreColW = 60;
        // Capped at 80 px; on a 220 px panel, w - 8 - 60 = 152, so the cap applies.
        int barW = Math.min(80, w - PAD * 2 - scoreColW);
        for (int i = 0; i < shown; i++) {
            WnClientState.WarEntry war = wars.get(i);
            // Rows where this nation attacks use the reddish color, and all other rows the yellow
            // one.
            boolean youAttacker = own != null && own.equals(war.attacker());
            WnUI.label(g, font, war.attackerName() + " vs " + war.defenderName(), x + PAD, y + 1,
                    youAttacker ? 0xFFEF8A7D : 0xFFEFD180);
            String score = war.attackerScore() + " - " + war.defenderScore();
            g.drawString(font, score, x + w - PAD - font.width(score), y + 1, 0xFF94A0B0, false);
            int barY = y + 10;
            g.fill(x + PAD, barY, x + PAD + barW, barY + 5, 0xFF111111);
            // Taking the max with 1 avoids division by zero when both scores are 0, leaving only
            // the dark track. With barW 80 and scores 3 and 1, the attacker fills 60 px from the
            // left and the defender 20 px from the right.
            int total = Math.max(1, war.attackerScore() + war.defenderScore());
            int aw = barW * war.attackerScore() / total;
            if (aw > 0) g.fill(x + PAD, barY, x + PAD + aw, barY + 5, 0xFFCC2222);
            int dw = barW * war.defenderScore() / total;
            if (dw > 0) g.fill(x + PAD + barW - dw, barY, x + PAD + barW, barY + 5, 0xFF2244CC);
            // Status line: war model, capitalized phase, pending peace marker.
            String rawPhase = war.phase() == null ? "" : war.phase();
            // Capitalizes only the first letter, so "ACTIVE" or "active" becomes "Active"; a null
            // phase yields an empty string.
            String phaseText = rawPhase.isEmpty() ? "" : rawPhase.substring(0, 1).toUpperCase(Locale.US)
                    + rawPhase.substring(1).toLowerCase(Locale.US);
            // The middle-dot separator appears only when there is a phase; with no war model, the
            // line begins with the separator.
            String prog = (war.warModel() == null ? "" : war.warModel())
                    + (phaseText.isEmpty() ? "" : " \u00b7 " + phaseText);
            if (war.hasPendingPeace()) {
                prog += "  \u2708 PEACE PENDING";
            }
            // The last shown row notes how many wars are not listed.
            if (i == shown - 1 && wars.size() > shown) {
                prog += (prog.isEmpty() ? "" : "  ") + "(+" + (wars.size() - shown) + " more)";
            }
            WnUI.label(g, font, prog, x + PAD, y + 18,
                    war.hasPendingPeace() ? 0xFFEFD180 : 0xFF6C7787);
            y += WAR_ROW_H;
        }
        return y + DIVIDER_GAP;
    }

    /**
     * Writes the allies summary and one line per shown war. The returned y also reserves the
     * action-button row.
     */
    private int drawDiplomacy(GuiGraphics g, Font font, int x, int y, int w, WnClientState state) {
        WnUI.label(g, font, "DIPLOMACY", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        List<String> allyNames = cachedAllyNames;
        String alliesLine;
        if (allyNames.isEmpty()) {
            alliesLine = "Allies: none (/nation ally request <nation> to propose one)";
        } else {
            // At most three names are listed, and the count comes from the name list. Five named
            // allies give "Allies (5): a, b, c (+2 more)".
            int preview = Math.min(3, allyNames.size());
            StringBuilder sb = new StringBuilder("Allies (" + allyNames.size() + "): ");
            sb.append(String.join(", ", allyNames.subList(0, preview)));
            if (allyNames.size() > preview) sb.append(" (+").append(allyNames.size() - preview).append(" more)");
            alliesLine = sb.toString();
        }
        WnUI.label(g, font, alliesLine, x + PAD, y + 1, 0xFF8AC77D);
        y += RELATION_ROW_H;

        // One line per shown war; the peace buttons added in addWarsDiplomacyWidgets sit beside these.
        List<WnClientState.WarEntry> wars = state.activeWars();
        int shown = Math.min(wars.size(), MAX_WARS_SHOWN);
        if (shown == 0) {
            WnUI.label(g, font, "No active wars.", x + PAD, y + 1, 0xFF6C7787);
            // The literal 15 equals RELATION_ROW_H, which the widget pass uses for the same rows.
            y += 15;
        } else {
            for (int i = 0; i < shown; i++) {
                WnClientState.WarEntry war = wars.get(i);
                String status = war.hasPendingPeace() ? " (peace pending)" : "";
                WnUI.label(g, font, "\u2694 " + otherName(state, war) + status, x + PAD, y + 1, 0xFFEF8A7D);
                y += 15;
            }
        }
        // Room for the Request Ally / Declare War buttons.
        return y + DIPLO_ACTION_ROW_H + DIVIDER_GAP;
    }

    /** Home location and claim usage. */
    private int drawTerritory(GuiGraphics g, Font font, int x, int y, int w,
                               WnClientState state, WnClientState.NationEntry nation) {
        WnUI.label(g, font, "TERRITORY", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        String homeLine;
        if (nation.hasHome()) {
            // Shows the home as a dimension path and chunk coordinates, not block coordinates.
            homeLine = "Home: " + shortDim(nation.homeDimension()) + " ("
                    + nation.homeChunkX() + ", " + nation.homeChunkZ() + ")";
        } else {
            homeLine = "No home set.";
        }
        WnUI.label(g, font, homeLine, x + PAD, y + 2, 0xFF94A0B0);
        y += TERRITORY_ROW_H;
        // Leaves an empty row where the Set Home and Go Home buttons sit.
        y += TERRITORY_BUTTON_ROW_H;

        WnUI.label(g, font, "Claims: " + nation.claimCount() + " / " + nation.claimCap(), x + PAD, y + 1, 0xFF6C7787);
        y += CLAIMS_ROW_H;

        // Returns start + 60, that is 140 from a contentY of 80, where the widget pass also places
        // the ROLES header.
        return y + DIVIDER_GAP;
    }

    /** The player's own role and the nation's role count. */
    private void drawRoles(GuiGraphics g, Font font, int x, int y, int w,
                            WnClientState state, WnClientState.NationEntry nation) {
        WnUI.label(g, font, "ROLES", x + PAD, y + 1, 0xFF6C7787);
        y += SECTION_HEADER_H;

        WnUI.label(g, font, "Your role: " + state.ownRoleName(), x + PAD, y + 2, 0xFF94A0B0);
        int roleCount = nation.roles().size();
        // Uses the singular only for exactly one role.
        String rightInfo = roleCount + (roleCount == 1 ? " role" : " roles");
        // Right-aligned by subtracting the text width from the panel's inner right edge.
        g.drawString(font, rightInfo, x + w - PAD - font.width(rightInfo), y + 2, 0xFF6C7787, false);
    }

    /** "minecraft:overworld" -> "overworld": drops the namespace; "?" when null. */
    private static String shortDim(String dimId) {
        if (dimId == null) return "?";
        int colon = dimId.indexOf(':');
        // Splits at the first colon only; an id without a colon is returned unchanged.
        return colon >= 0 ? dimId.substring(colon + 1) : dimId;
    }

    /**
     * Returns the defender when this nation is the attacker. In every other case, including an
     * unknown own id, it returns the attacker.
     */
    private static String otherName(WnClientState state, WnClientState.WarEntry war) {
        UUID own = state.ownNationId().orElse(null);
        if (own != null && own.equals(war.attacker())) return war.defenderName();
        return war.attackerName();
    }

    private static void send(String command) {
        // The single path for every command string this panel sends.
        WnClientCommand.send(command);
    }

    /**
     * A normal button when {@code allowed}; otherwise a disabled button that ignores clicks
     * and shows {@code deniedTooltip}.
     */
    private SimpleTextButton permButton(Component label, Icon icon, boolean allowed,
                                        Consumer<MouseButton> onClick,
                                        Component activeTooltip, Component deniedTooltip) {
        if (allowed) return SimpleTextButton.create(this, label, icon, onClick, activeTooltip);
        // The anonymous subclass discards onClick and activeTooltip, ignores clicks and reports
        // DISABLED to the theme.
        return new SimpleTextButton(this, label, icon) {
            @Override
            public void onClicked(MouseButton button) {}
            @Override
            public WidgetType getWidgetType() {
                return WidgetType.DISABLED;
            }
            @Override
            public void addMouseOverText(TooltipList list) {
                // super is not called, so the denial message is the only hover line listed.
                list.add(deniedTooltip);
            }
        };
    }

    private static Component permDeniedTooltip(NationPermission perm) {
        // The permission name becomes the message argument, so DECLARE_WAR is passed as "declare
        // war".
        return Component.translatable("warringnations.msg.cmd.your_role_lacks_permission_s",
                perm.name().toLowerCase(Locale.US).replace('_', ' '));
    }
}
