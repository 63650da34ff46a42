/*
 * Builds one world of three approved nations with pending relations: Corvia has asked Avalon for
 * an alliance, and Carol has applied to Avalon and been invited by Brega. Each test logs a player
 * in and opens FTB's My Team screen. It then sets the nation screen that the matching mixin would
 * open, with My Team as its parent, reads the drawn texts and presses one button. Each press is
 * checked by the exact command it put in host.sent, which the login cleared first.
 */
package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.ftb.mods.ftblibrary.config.ConfigGroup;
import dev.ftb.mods.ftblibrary.config.ui.EditConfigScreen;
import dev.ftb.mods.ftbteams.client.gui.AllyScreen;
import dev.ftb.mods.ftbteams.client.gui.MyTeamScreen;
import dev.zendenex.warringnations.client.screen.DiplomacyScreen;
import dev.zendenex.warringnations.client.screen.WnApplicantsScreen;
import dev.zendenex.warringnations.client.screen.WnNationEntryScreen;
import dev.zendenex.warringnations.client.screen.WnNationLeaderboardScreen;
import dev.zendenex.warringnations.client.screen.WnNationRecordsScreen;
import dev.zendenex.warringnations.client.screen.WnNationRolesScreen;
import dev.zendenex.warringnations.client.screen.WnNationSettingsScreen;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The nation screens, opened as the mod opens them (FTB's screens reach them through the mod's
 * mixins, which are not applied here: each test does what its mixin does), drawn from the synced
 * state, one button pressed.
 */
class NationScreensTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;
    private static ServerPlayer carol;

    @BeforeAll
    static void threeNations() throws Exception {
        host = ClientTestHost.start();
        alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        carol = host.join("Carol");
        ServerPlayer dana = host.join("Dana");
        host.run(alice, "nation create Avalon");
        host.run(bob, "nation create Brega");
        host.run(dana, "nation create Corvia");
        host.console("nation approve Alice");
        host.console("nation approve Bob");
        host.console("nation approve Dana");
        host.run(dana, "nation ally request Avalon");
        host.run(carol, "nation apply Avalon");
        host.run(bob, "nation invite Carol");
    }

    /** Logs the player in and opens FTB's My Team screen, the screen the mixins hang off. */
    private static Screen openMyTeam(ServerPlayer player) {
        // Connecting clears the sent list and resyncs the client state, so each test starts from
        // the server's state with no recorded commands.
        host.connect(player);
        new MyTeamScreen(List.of()).openGui();
        // The opened screen is returned so a test can check that closing a child screen leads back
        // to this same instance.
        return host.mc.screen;
    }

    @Test
    void allyScreenRedirectOpensDiplomacyWhereAnIncomingRequestIsAccepted() {
        Screen myTeam = openMyTeam(alice);
        // The AllyScreen is built only to supply its parent screen, which becomes the diplomacy
        // screen's parent as the redirect would make it.
        AllyScreen ally = new AllyScreen();
        // WnAllyScreenRedirectMixin: AllyScreen.openGui() of a nation member opens diplomacy instead.
        assertTrue(WnClientState.get().inNation());
        host.mc.setScreen(new DiplomacyScreen(ally.getPrevScreen()));
        // Corvia shows as an incoming alliance request and Brega as neutral.
        assertTrue(host.texts().containsAll(List.of("Corvia", "INCOMING", "Brega", "NEUTRAL")), host.texts()::toString);
        host.click("Corvia");
        // Clicking an incoming request accepts it, naming the requesting nation.
        assertEquals(List.of("nation ally accept Corvia"), host.sent);
        host.click("Close");
        // Close goes back to the parent, the very My Team instance that was opened.
        assertSame(myTeam, host.mc.screen);
    }

    @Test
    void teamSettingsRedirectOpensNationSettingsWhoseToggleSendsItsCommand() {
        openMyTeam(alice);
        EditConfigScreen teamSettings = new EditConfigScreen(new ConfigGroup("ftbteamsconfig", accepted -> { }));
        // WnSettingsScreenRedirectMixin: FTB's team settings of a nation member open the nation settings.
        host.mc.setScreen(new WnNationSettingsScreen(teamSettings.getPrevScreen()));
        assertTrue(host.texts().containsAll(List.of("Ally Building", "None - /bloc help", "2 custom roles + Leader")),
                host.texts()::toString);
        // Clicking the only ON label sends the off command for Ally Building.
        host.click("ON"); // Ally Building, on by default; the other toggles are off
        assertEquals(List.of("nation allybuild off"), host.sent);
        // The label changes without any tick or sync, so the screen updates its own toggle as soon
        // as it is clicked.
        assertFalse(host.texts().contains("ON"));
    }

    @Test
    void rolesScreenFromSettingsSetsARoleParent() {
        openMyTeam(alice);
        host.mc.setScreen(new WnNationSettingsScreen(host.mc.screen));
        host.click("Manage Roles");
        assertInstanceOf(WnNationRolesScreen.class, host.mc.screen);
        assertTrue(host.texts().containsAll(List.of("Officer", "Member", "Parent: None >")), host.texts()::toString);
        // Officer has no parent role, and clicking the label sends a command that sets its parent
        // to Member.
        host.click("Parent: None >");
        assertEquals(List.of("nation role setparent Officer Member"), host.sent);
    }

    @Test
    void applicantsScreenRecruitsTheApplicant() {
        openMyTeam(alice);
        host.mc.setScreen(new WnApplicantsScreen(host.mc.screen));
        assertTrue(host.texts().containsAll(List.of("APPLICATIONS: AVALON", "Carol")), host.texts()::toString);
        // Accept on an applicant sends a recruit command, not an accept command.
        host.click("Accept");
        assertEquals(List.of("nation recruit Carol"), host.sent);
    }

    @Test
    void leaderboardRowOpensThatNationsRecords() {
        openMyTeam(alice);
        host.mc.setScreen(new WnNationLeaderboardScreen(host.mc.screen));
        // All three nations are ranked, so both #1 and #3 are drawn.
        assertTrue(host.texts().containsAll(List.of("#1", "#3", "Avalon", "Brega", "Corvia")), host.texts()::toString);
        host.click("Brega");
        assertInstanceOf(WnNationRecordsScreen.class, host.mc.screen);
        assertTrue(host.texts().containsAll(List.of("Nation: Brega >", "No recorded wars for Brega.")), host.texts()::toString);
        host.click("Activity Log");
        assertTrue(host.texts().stream().anyMatch(t -> t.startsWith("Corvia sent an alliance request")),
                host.texts()::toString);
        // Moving between the leaderboard, the records and the activity log only switches screens,
        // and sends no command.
        assertTrue(host.sent.isEmpty());
    }

    @Test
    void entryScreenAcceptsAnInviteForANationlessPlayer() {
        // Carol has no nation, an application to Avalon and an invite from Brega, so the entry
        // screen offers Withdraw for Avalon and Apply for Brega.
        openMyTeam(carol);
        host.mc.setScreen(new WnNationEntryScreen(host.mc.screen));
        assertTrue(host.texts().containsAll(List.of("Avalon", "Withdraw", "Brega", "Apply")), host.texts()::toString);
        // The two notifications are Carol's application and Brega's invite; the application is
        // listed as awaiting approval.
        host.click("Notifications (2)");
        assertTrue(host.texts().contains("Applied to: Avalon - awaiting approval"), host.texts()::toString);
        host.click("Accept");
        // Accepting the invite sends a command that names the inviting nation.
        assertEquals(List.of("nation accept Brega"), host.sent);
    }
}
