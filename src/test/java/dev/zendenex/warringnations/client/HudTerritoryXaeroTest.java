package dev.zendenex.warringnations.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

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
    static void avalonAtWarWithBregaWhichClaimedChunk2x2() throws Exception {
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
        host.run(alice, "war declare Brega");
        host.console("war approve Avalon");
        for (int i = 0; i < 2400; i++) host.tick(); // the war starts
    }

    @BeforeEach
    void aliceLogsIn() {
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
        assertFalse(hud.contains("\u2708 PEACE PENDING: /war accept-peace"), hud::toString);
        host.run(bob, "war propose-peace Avalon");
        host.tick();
        assertTrue(hud().contains("\u2708 PEACE PENDING: /war accept-peace"), hud()::toString);
    }

    /** Moves the client's player to (x, z) and lets five client ticks pass (the border check runs every fifth). */
    private static void walkTo(double x, double z) {
        host.mc.player.moveTo(x, 64, z, 0, 0);
        for (int i = 0; i < 5; i++) host.mc.tick();
    }

    @Test
    void walkingUpToIntoAndOutOfEnemyLandShowsWarningAndTerritoryOnTheActionBar() {
        LocalPlayer player = host.mc.player;
        walkTo(8, 8); // wild chunk 0, 0
        player.shownMessages().clear();
        walkTo(30, 40); // wild chunk 1, 2, two blocks from Brega's chunk 2, 2
        walkTo(40, 40); // into it
        walkTo(8, 8);
        List<String> actionBar = player.shownMessages().stream()
                .filter(LocalPlayer.Shown::actionBar).map(s -> s.message().getString()).toList();
        assertEquals(List.of("\u26a0 Enemy territory ahead", "\u2691 Brega  (Enemy)", "Wilderness"), actionBar);
    }

    @Test
    void captureInTheMinimapsDimensionBecomesAWaypointUntilItEnds() {
        MinimapSession session = new MinimapSession();
        MinimapWorld world = new MinimapWorld(Level.OVERWORLD);
        session.getWorldManager().setCurrentWorld(world);
        BuiltInHudModules.MINIMAP.setCurrentSession(session);
        ThirdPartyWaypoints ours = world.getContainer().getThirdPartyWaypointManager()
                .get(ResourceLocation.fromNamespaceAndPath("warringnations", "war_targets"));

        // The server's capture store is filled by no running war engine here, so the client state
        // carries the captures itself: one in the minimap's dimension, one elsewhere.
        WnClientState synced = WnClientState.get();
        UUID avalon = synced.ownNationId().orElseThrow();
        WnClientState.update(WnClientState.build(true, avalon, "Avalon", true, null, "", 0, 0, List.of(),
                synced.knownNations(), List.of(), List.of(), List.of(), List.of(), List.of(), List.of(),
                "", 0, false, 0, List.of(), Map.of(), List.of(
                        new WnClientState.CaptureEntry("minecraft:overworld", 2, 2, avalon, 0.25f),
                        new WnClientState.CaptureEntry("minecraft:the_nether", 5, 5, avalon, 0.5f)),
                Map.of(), List.of(), Set.of(), "", List.of(), List.of(), List.of(), List.of()));
        for (int i = 0; i < 20; i++) host.mc.tick(); // refreshed every 20 client ticks

        assertEquals(Set.of("minecraft:overworld:2:2"), ours.getWaypoints().keySet());
        Waypoint waypoint = ours.get("minecraft:overworld:2:2");
        assertEquals(List.of(40, 40, "Capturing: Avalon", WaypointColor.BLUE),
                List.of(waypoint.getX(), waypoint.getZ(), waypoint.getName(), waypoint.getWaypointColor()));

        WnClientState.update(synced); // the capture is over
        for (int i = 0; i < 20; i++) host.mc.tick();
        assertTrue(ours.getWaypoints().isEmpty());
    }
}
