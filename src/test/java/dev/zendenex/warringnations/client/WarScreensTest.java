/*
 * Drives the war screens on a client test host against one world built once for the class, where
 * Avalon (Alice), Brega (Bob) and Corvia (Dana) are approved and Avalon's war on Brega is
 * approved. Before every test Alice reconnects and the comma key is pressed and ticked, so each
 * test starts on the dashboard. Tests click buttons by their label, then check the open screen
 * type, the visible texts and the commands collected in host.sent.
 */
package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.client.screen.PeaceManagementScreen;
import dev.zendenex.warringnations.client.screen.WarDashboardScreen;
import dev.zendenex.warringnations.client.screen.WarDeclarationScreen;
import dev.zendenex.warringnations.client.ui.WnConfirmScreen;

import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The war dashboard (key ','), peace management, war declaration and its confirm dialog. */
class WarScreensTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;

    @BeforeAll
    static void avalonAtWarWithBrega() throws Exception {
        host = ClientTestHost.start();
        alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer dana = host.join("Dana");
        host.run(alice, "nation create Avalon");
        host.run(bob, "nation create Brega");
        host.run(dana, "nation create Corvia");
        host.console("nation approve Alice");
        host.console("nation approve Bob");
        host.console("nation approve Dana");
        host.run(alice, "war declare Brega");
        host.console("war approve Avalon");
    }

    @BeforeEach
    void aliceLogsIn() {
        host.connect(alice);
        // The tick after the click lets the key press be handled, so the dashboard is already open
        // when a test body starts.
        KeyMapping.click(44); // ','
        host.mc.tick();
    }

    @Test
    void commaOpensTheDashboardAndItsWarRowProposesPeace() {
        assertInstanceOf(WarDashboardScreen.class, host.mc.screen);
        assertTrue(host.texts().containsAll(List.of("Wars (1)", "Avalon", "vs", "Brega")), host.texts()::toString);
        host.click("Propose Peace");
        // Comparing the whole list shows the click sent exactly one command, naming the opposing
        // nation.
        assertEquals(List.of("war propose-peace Brega"), host.sent);
    }

    @Test
    void peaceScreenProposesPeaceToTheOtherSide() {
        host.click("Peace");
        assertInstanceOf(PeaceManagementScreen.class, host.mc.screen);
        assertTrue(host.texts().contains("Avalon  vs  Brega"), host.texts()::toString);
        host.click("Propose Peace");
        assertEquals(List.of("war propose-peace Brega"), host.sent);
        // After proposing, the peace screen hands control back to the dashboard.
        assertInstanceOf(WarDashboardScreen.class, host.mc.screen);
    }

    @Test
    void declaringWarSendsOnlyAfterConfirming() {
        host.click("Declare War");
        assertInstanceOf(WarDeclarationScreen.class, host.mc.screen);
        assertTrue(host.texts().containsAll(List.of("Brega", "Corvia")), host.texts()::toString);
        host.click("Corvia");
        assertInstanceOf(WnConfirmScreen.class, host.mc.screen);
        // No command may leave while the confirm dialog is open; only Confirm sends it, and then
        // the declaration screen is shown again.
        assertTrue(host.sent.isEmpty());
        host.click("Confirm");
        assertEquals(List.of("war declare Corvia"), host.sent);
        assertInstanceOf(WarDeclarationScreen.class, host.mc.screen);
    }
}
