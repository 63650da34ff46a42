package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.client.render.WnPremadeBanners;
import dev.zendenex.warringnations.client.screen.BannerPainterScreen;
import dev.zendenex.warringnations.client.screen.WnPremadeBannerPickerScreen;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.network.WnClientConfigState;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The packets between the server and the client, through the mod's network code and Architectury's
 * NetworkManager: warringnations:sync into the client state; banner_open opening the banner painter
 * (and its premade picker) and banner_save reaching the server. The server here nests its commands
 * under /wn. The premade designs are the bundled sheets' (blank placeholders, one per sheet).
 */
class ClientNetworkTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;

    @BeforeAll
    static void avalonWithAnApplicant() throws Exception {
        // This config puts the commands under /wn, so every command here carries the prefix, and
        // the client is expected to add it too.
        host = ClientTestHost.start("[commands]\ncommandNamespacePrefixEnabled = true\n");
        alice = host.join("Alice");
        ServerPlayer bob = host.join("Bob");
        ServerPlayer carol = host.join("Carol");
        host.run(alice, "wn nation create Avalon");
        host.run(bob, "wn nation create Brega");
        host.console("wn nation approve Alice");
        host.console("wn nation approve Bob");
        // Carol's application is the one applicant Alice should see after the sync.
        host.run(carol, "wn nation apply Avalon");
    }

    @Test
    void syncCarriesTheViewersNationAndTheServerConfig() {
        host.connect(alice);
        WnClientState state = WnClientState.get();
        assertEquals(Optional.of("Avalon"), state.ownNationName());
        assertTrue(state.can(NationPermission.MANAGE_APPLICANTS));
        assertEquals(List.of("Carol"), state.ownApplicants().stream().map(WnClientState.ApplicantEntry::playerName).toList());
        assertTrue(WnClientConfigState.commandNamespacePrefixEnabled());
        // The synced prefix flag makes the client send "wn nation home set"; the host records the
        // command and does not run it.
        WnClientCommand.send("nation home set");
        assertEquals(List.of("wn nation home set"), host.sent);

        host.run(alice, "wn nation motd Hold the line");
        // The MOTD reaches the client only through the sync sent on the server tick, so the
        // assertion must come after it.
        host.tick();
        assertEquals("Hold the line", WnClientState.get().ownMotd());
    }

    /** What the server has for Avalon's banner once staff approve the submitted one and the sync is out. */
    private static int[] approvedBanner() {
        // The submitted banner reaches the synced state only after approval and a tick.
        host.console("wn banner approve Avalon");
        host.tick();
        return WnClientState.get().ownCustomBanner();
    }

    @Test
    void bannerCommandOpensThePainterWhoseSaveReachesTheServer() {
        host.connect(alice);
        host.run(alice, "wn nation banner"); // banner_open
        host.mc.tick();
        assertInstanceOf(BannerPainterScreen.class, host.mc.screen);
        // The button shows the eraser's current state, so this click turns it on and the canvas
        // click below clears one cell.
        host.click("Eraser: OFF");
        // Canvas cell (5, 10): the canvas is 16x32 cells of 8 px at (6, (height - 256) / 2).
        host.mc.screen.mouseClicked(6 + 5 * 8 + 4, (host.mc.screen.height - 256) / 2 + 10 * 8 + 4, 0);
        host.click("Save"); // banner_save
        assertTrue(host.messages.stream().anyMatch(m ->
                m.startsWith("Alice: [WN] Your banner has been submitted for staff approval.")), host.messages::toString);
        int[] banner = approvedBanner();
        // Pixels are row-major, 16 per row: cell (5, 10) is index 10 * 16 + 5 = 165; its
        // right-hand neighbour, 166, keeps its colour.
        assertEquals(0, banner[10 * 16 + 5]);
        assertTrue(banner[10 * 16 + 6] != 0);
    }

    @Test
    void premadePickerFillsTheCanvasWithTheDesign() {
        host.connect(alice);
        host.run(alice, "wn nation banner");
        host.mc.tick();
        host.click("Browse Premade...");
        assertInstanceOf(WnPremadeBannerPickerScreen.class, host.mc.screen);
        assertTrue(host.texts().get(0).startsWith("Choose a Banner (5 designs"), host.texts()::toString);
        // (10, 30) lands inside the first thumbnail.
        host.mc.screen.mouseClicked(10, 30, 0); // the first thumbnail, top left of the grid
        assertInstanceOf(BannerPainterScreen.class, host.mc.screen);
        host.click("Save");
        // Rows 0-1 are the pole, tinted with the nation colour; the rest is the picked design.
        int[] design = WnPremadeBanners.all().get(0).pixels();
        // The pole rows are 2 * 16 = 32 cells, and the whole banner is 16 * 32 = 512, so only
        // indices 32..511 must match the design.
        assertArrayEquals(Arrays.copyOfRange(design, 32, 512), Arrays.copyOfRange(approvedBanner(), 32, 512));
    }
}
