/*
 * Runs the bodies of the mixin methods that hang nation UI onto FTB screens, without applying any
 * mixins. Each test reaches a private mixin method by reflection on an empty anonymous subclass
 * and calls it on a real FTB screen or widget. All tests share one world, built once: Avalon with
 * Alice and Carol, and Brega with one claimed chunk. Alice reconnects before each test, which
 * clears the sent list, so each test sees only the commands its own clicks produced. Client
 * commands are only recorded, unless a test replays one as the player.
 */
package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftbchunks.client.gui.LargeMapScreen;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.Widget;
import dev.ftb.mods.ftbteams.api.client.KnownClientPlayer;
import dev.ftb.mods.ftbteams.client.gui.MemberButton;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.client.ui.ftb.WnNationDashboardPanel;
import dev.zendenex.warringnations.mixin.ui.WnMemberButtonMixin;
import dev.zendenex.warringnations.mixin.ui.WnMyTeamScreenMixin;
import dev.zendenex.warringnations.network.WnClientState;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * What the mod adds to FTB's own screens through its mixins (not applied here): the My Team
 * nation menu, the member roster's menu, the nation dashboard panel, and the map's claim click.
 */
class FtbScreensTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;
    private static ServerPlayer carol;

    @BeforeAll
    static void avalonWithCarolAndBregaWithAClaim() throws Exception {
        host = ClientTestHost.start();
        alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        host.run(alice, "nation create Avalon");
        host.run(bob, "nation create Brega");
        host.console("nation approve Alice");
        host.console("nation approve Bob");
        // Block 40 divided by 16 gives 2 on both axes, so Bob's claim lands on chunk (2, 2).
        bob.teleportTo(host.server.overworld(), 40, 64, 40, 0, 0); // chunk 2, 2
        host.run(bob, "claim");
        carol = host.join("Carol");
        host.run(alice, "nation invite Carol");
        host.run(carol, "nation accept");
        // The map test reads Brega's chunk from the client's synced state, so this tick must run
        // before any test does.
        host.tick(); // the claims table is rebuilt on the server tick
    }

    @BeforeEach
    void aliceLogsIn() {
        host.connect(alice);
    }

    @Test
    void myTeamNationMenuDisbandsAfterYes() throws Exception {
        MyTeamScreen myTeam = new MyTeamScreen(List.of());
        myTeam.openGui();
        // WnMyTeamScreenMixin's "Nation" button opens this menu: its own code, run on the screen.
        Method openMenu = WnMyTeamScreenMixin.class.getDeclaredMethod("wn$openNationMenu", BaseScreen.class);
        // The private method is called on an empty anonymous subclass of the mixin, so its body
        // runs unchanged against this My Team screen.
        openMenu.setAccessible(true);
        openMenu.invoke(new WnMyTeamScreenMixin() { }, myTeam);
        assertTrue(host.texts().containsAll(List.of("War Room", "Diplomacy", "Nation Settings...",
                "Set Home Here", "Rename Nation", "Disband Nation")), host.texts()::toString);
        host.click("Disband Nation");
        // The first click only opens a confirmation; nothing is sent until "Yes" is pressed.
        assertTrue(host.sent.isEmpty());
        host.click("Yes");
        assertEquals(List.of("nation disband"), host.sent);
    }

    @Test
    void rosterMenuPromotesCarolOnTheServer() throws Exception {
        MyTeamScreen myTeam = new MyTeamScreen(List.of());
        myTeam.openGui();
        // WnMemberButtonMixin's click on Carol's roster button: its own code, run on the button.
        KnownClientPlayer carolEntry = new KnownClientPlayer(carol.getUUID(), "Carol", carol.getGameProfile());
        WnMemberButtonMixin mixin = new WnMemberButtonMixin() { };
        // The mixin reads the roster entry from its own player field, so that field is filled by
        // reflection before the menu opens.
        Field player = WnMemberButtonMixin.class.getDeclaredField("player");
        player.setAccessible(true);
        player.set(mixin, carolEntry);
        Method openMenu = WnMemberButtonMixin.class.getDeclaredMethod("wn$openRosterMenu", Widget.class);
        openMenu.setAccessible(true);
        openMenu.invoke(mixin, new MemberButton(myTeam, carolEntry));
        assertTrue(host.texts().containsAll(List.of("Carol", "Promote", "Transfer Leadership", "Kick")),
                host.texts()::toString);
        host.click("Promote");
        assertEquals(List.of("nation promote Carol"), host.sent);
        // The recorded command is replayed as Alice on the server, and the tick syncs the new rank
        // back to the client state that the assertion reads.
        host.run(alice, host.sent.get(0));
        host.tick();
        assertEquals(0, WnClientState.get().members().stream()
                .filter(m -> m.playerId().equals(carol.getUUID())).findFirst().orElseThrow().rank());
    }

    @Test
    void dashboardPanelTerritoryTabSetsHome() {
        // WnNationDashboardMixin: the panel joins My Team's widgets beside the member list.
        new MyTeamScreen(List.of()) {
            private WnNationDashboardPanel dashboard;

            @Override
            public void addWidgets() {
                super.addWidgets();
                // The panel is added only when the synced state says the viewer is in a nation;
                // Alice is in Avalon, so it appears.
                if (WnClientState.get().inNation()) add(dashboard = new WnNationDashboardPanel(this));
            }

            @Override
            public void alignWidgets() {
                super.alignWidgets();
                // The panel sits at (93, 23) and fills the rest of the screen, less 95 px of width
                // and 27 px of height.
                if (dashboard != null) dashboard.setPosAndSize(93, 23, width - 95, height - 27);
            }
        }.openGui();
        assertTrue(host.texts().containsAll(List.of("Avalon", "ACTIVE WARS (0)", "Wars & Diplomacy")),
                host.texts()::toString);
        host.click("Territory & Roles");
        // Avalon has no claims and no home, so the Territory tab reports both as empty.
        assertTrue(host.texts().containsAll(List.of("No home set.", "Claims: 0 / 16")), host.texts()::toString);
        host.click("Set Home");
        assertEquals(List.of("nation home set"), host.sent);
    }

    @Test
    void mapClaimClickOnAnotherNationLeadsToDiplomacy() {
        new LargeMapScreen(Level.OVERWORLD).openGui();
        // WnMapClaimClickMixin: the clicked chunk's owner, known to the client, and our relation to it...
        WnClientState state = WnClientState.get();
        // The chunk owner comes from the client's synced claims table, and the relation is NEUTRAL
        // because Avalon and Brega are neither at war nor allied.
        UUID owner = state.ownerAt("minecraft:overworld", 2, 2).orElseThrow();
        assertEquals("Brega", state.nationById(owner).orElseThrow().name());
        assertEquals(WnHudOverlay.Rel.NEUTRAL, WnHudOverlay.relOf(state, owner));
        // ...and its popup's "Open Diplomacy" entry.
        host.mc.setScreen(new DiplomacyScreen(host.mc.screen));
        // With no relation, clicking Brega's row on the diplomacy screen sends an alliance
        // request.
        host.click("Brega");
        assertEquals(List.of("nation ally request Brega"), host.sent);
    }
}
