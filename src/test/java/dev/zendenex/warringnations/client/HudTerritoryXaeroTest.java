/*
 * Builds one shared world in which Avalon holds chunk (2, 1) beside Brega's (2, 2) and is at war
 * with Brega, and also at war with Cyra under the objectives kind. The tests check what Alice's
 * client draws on the HUD, shows on the action bar and hands to Xaero's Minimap as waypoints. HUD
 * text is captured by firing Architectury's render event into a recording GuiGraphics. The walking
 * test advances client ticks only. The capture test advances full host ticks, so that server-side
 * capture progress syncs to the client.
 */
package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.event.events.client.ClientGuiEvent;

import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import xaero.common.minimap.waypoints.Waypoint;
import xaero.hud.minimap.BuiltInHudModules;
import xaero.hud.minimap.module.MinimapSession;
import xaero.hud.minimap.waypoint.WaypointColor;
import xaero.hud.minimap.waypoint.thirdparty.ThirdPartyWaypoints;
import xaero.hud.minimap.world.MinimapWorld;

/**
 * What a player at war sees outside screens: the HUD overlay, the territory and border messages on the
 * action bar, and (with Xaero's Minimap present) the war-target waypoints.
 */
class HudTerritoryXaeroTest {

    private static ClientTestHost host;
    private static ServerPlayer alice;
    private static ServerPlayer bob;

    @BeforeAll
    static void avalonAtWarWithBregaWhichClaimedChunk2x2AndWithCyraOverItsObjectives() throws Exception {
        ModList.get().add(new ModContainer("xaerominimap", "1.0.0")); // present before the mod is constructed
        host = ClientTestHost.start();
        alice = host.join("Alice");
        bob = host.join("Bob");
        host.run(alice, "nation create Avalon");
        host.run(bob, "nation create Brega");
        host.console("nation approve Alice");
        host.console("nation approve Bob");
        bob.teleportTo(host.server.overworld(), 40, 64, 40, 0, 0); // chunk 2, 2
        host.run(bob, "claim");
        // Block z 24 falls in chunk 1, so Alice claims (2, 1), next to Brega's chunk; the capture
        // test later steps back onto it.
        alice.teleportTo(host.server.overworld(), 40, 64, 24, 0, 0); // chunk 2, 1, next to it
        host.run(alice, "claim");
        host.run(alice, "war declare Brega");
        host.console("war approve Avalon");
        ServerPlayer carol = host.join("Carol");
        host.run(carol, "nation create Cyra");
        host.console("nation approve Carol");
        // Block -40 divided by 16, rounded down, gives -3 on both axes, so Cyra's claim is chunk
        // (-3, -3).
        carol.teleportTo(host.server.overworld(), -40, 64, -40, 0, 0); // chunk -3, -3
        host.run(carol, "claim");
        host.run(alice, "war declare-as objectives Cyra");
        host.console("war approve Avalon");
        // Each host tick runs one server tick and one client tick, so both wars are active and
        // synced before any test starts.
        for (int i = 0; i < 2400; i++) host.tick(); // the wars start
    }

    @BeforeEach
    void aliceLogsIn() {
        // Reconnecting sends a fresh sync, so each test begins from the server's current state.
        host.connect(alice);
    }

    /** What the HUD draws this frame, through Architectury's HUD render event. */
    private static List<String> hud() {
        GuiGraphics graphics = new GuiGraphics();
        ClientGuiEvent.RENDER_HUD.invoker().renderHud(graphics, 0f);
        return graphics.drawnTexts().stream().map(GuiGraphics.DrawnText::text).toList();
    }

    @Test
    void hudShowsTheNationItsWarAndAPendingPeace() {
        List<String> hud = hud();
        assertTrue(hud.containsAll(List.of("Avalon", "\u2694 Avalon vs Brega", "0 - 0")), hud::toString);
        // Bob has not proposed peace yet, so the pending line appears only after his proposal and
        // the tick that syncs it.
        assertFalse(hud.contains("\u2708 PEACE PENDING: /war accept-peace"), hud::toString);
        host.run(bob, "war propose-peace Avalon");
        host.tick();
        assertTrue(hud().contains("\u2708 PEACE PENDING: /war accept-peace"), hud()::toString);
    }

    /** Moves the client's player to (x, z) and lets five client ticks pass (the border check runs every fifth). */
    private static void walkTo(double x, double z) {
        host.mc.player.moveTo(x, 64, z, 0, 0);
        // Five consecutive ticks include exactly one border check, whatever point the
        // every-fifth-tick counter has reached.
        for (int i = 0; i < 5; i++) host.mc.tick();
    }

    @Test
    void walkingUpToIntoAndOutOfEnemyLandShowsWarningAndTerritoryOnTheActionBar() {
        LocalPlayer player = host.mc.player;
        walkTo(8, 8); // wild chunk 0, 0
        player.shownMessages().clear();
        // Block 30 is in chunk 1, two blocks short of block 32 where Brega's chunk 2 begins, so
        // this step triggers only the approach warning.
        walkTo(30, 40); // wild chunk 1, 2, two blocks from Brega's chunk 2, 2
        walkTo(40, 40); // into it
        walkTo(8, 8);
        List<String> actionBar = player.shownMessages().stream()
                .filter(LocalPlayer.Shown::actionBar).map(s -> s.message().getString()).toList();
        // The messages come in walk order: the warning near the border, Brega's name as an enemy
        // on entering, and Wilderness on leaving. The first walk's messages were cleared, so they
        // add nothing.
        assertEquals(List.of("\u26a0 Enemy territory ahead", "\u2691 Brega  (Enemy)", "Wilderness"), actionBar);
    }

    @Test
    void liveCaptureAndObjectiveSitesReachTheHudAndTheMinimapUntilTheCaptureIsPushedBack() {
        // A minimap session with an overworld world is made current, so the mod's waypoint set
        // under warringnations:war_targets can be fetched from it.
        MinimapSession session = new MinimapSession();
        MinimapWorld world = new MinimapWorld(Level.OVERWORLD);
        session.getWorldManager().setCurrentWorld(world);
        BuiltInHudModules.MINIMAP.setCurrentSession(session);
        ThirdPartyWaypoints ours = world.getContainer().getThirdPartyWaypointManager()
                .get(ResourceLocation.fromNamespaceAndPath("warringnations", "war_targets"));

        // Bob is sent far away, so he is not in chunk (2, 2) while Alice stands in it.
        bob.teleportTo(host.server.overworld(), 300, 64, 300, 0, 0);
        alice.teleportTo(host.server.overworld(), 40, 64, 40, 0, 0); // into Brega's chunk 2, 2
        for (int i = 0; i < 60; i++) host.tick(); // the waypoints refresh every 20 client ticks
        assertTrue(hud().containsAll(List.of("Capturing: Avalon (2,2)", "objectives \u00b7 Active \u00b7 \u25c83")),
                hud()::toString);
        // Waypoint keys are dimension:chunkX:chunkZ, one for the live capture and one for Cyra's
        // objective site.
        assertEquals(Set.of("minecraft:overworld:2:2", "minecraft:overworld:-3:-3"), ours.getWaypoints().keySet());
        Waypoint capture = ours.get("minecraft:overworld:2:2");
        Waypoint objective = ours.get("minecraft:overworld:-3:-3");
        // Waypoints sit 8 blocks into their chunk: 2 × 16 + 8 = 40 for the capture, and -3 × 16 +
        // 8 = -40 for the objective. The capture is blue under the capturing nation's name; the
        // objective is red under the war's name.
        assertEquals(List.of(40, 40, "Capturing: Avalon", WaypointColor.BLUE, -40, "Avalon vs Cyra", WaypointColor.RED),
                List.of(capture.getX(), capture.getZ(), capture.getName(), capture.getWaypointColor(),
                        objective.getZ(), objective.getName(), objective.getWaypointColor()));

        alice.teleportTo(host.server.overworld(), 40, 64, 24, 0, 0);
        // Alice steps back to her own chunk (2, 1) while Bob enters (2, 2), and the 80 ticks let
        // him reverse the progress.
        bob.teleportTo(host.server.overworld(), 40, 64, 40, 0, 0); // Bob pushes the capture back to nothing
        for (int i = 0; i < 80; i++) host.tick();
        assertFalse(hud().stream().anyMatch(text -> text.startsWith("Capturing:")), hud()::toString);
        // Once the capture ends, only the objective waypoint remains.
        assertEquals(Set.of("minecraft:overworld:-3:-3"), ours.getWaypoints().keySet());
    }
}
