/*
 * Checks that a player reads as vanished when either Vanishmod or SEF has hidden them, with both
 * mods present on the test classpath. Two players are placed on a test server's player list, and
 * each is hidden through a different mod's own VanishUtil. The API and WnVanishIntegration are
 * then asked about them by UUID and by player. A UUID with no online player reads as not vanished.
 */
package dev.zendenex.warringnations.integration.vanish;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.zendenex.warringnations.WnApiImpl;
import dev.zendenex.warringnations.integration.sef.WnSefPresence;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Vanishmod and SEF: vanished players read as not present; SEF is detected by its main class. */
class VanishPresenceTest {

    @Test
    void aPlayerVanishedByEitherModIsVanished(@TempDir Path world) {
        MinecraftServer server = new MinecraftServer(world);
        ServerPlayer alice = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Alice"));
        ServerPlayer bob = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Bob"));
        server.getPlayerList().placeNewPlayer(alice);
        server.getPlayerList().placeNewPlayer(bob);
        // Only a server is supplied here; the world-state supplier yields null.
        WnApiImpl api = new WnApiImpl(() -> null, () -> server);

        // Both providers are listed, with Vanishmod first.
        assertEquals(List.of("Vanishmod", "SEF"), api.activeVanishProviders());
        // Before any vanish call, Alice reads as visible.
        assertFalse(api.isVanished(alice.getUUID()));
        redstonedubstep.mods.vanishmod.VanishUtil.setVanished(alice, true);
        com.enviouse.sef.vanish.VanishUtil.setVanished(bob, true);
        assertTrue(api.isVanished(alice.getUUID()));
        // WnVanishIntegration answers for a ServerPlayer directly; here that is Bob, hidden by
        // SEF.
        assertTrue(WnVanishIntegration.isVanished(bob));
        assertFalse(api.isVanished(UUID.randomUUID()), "not online");
    }

    @Test
    void sefIsDetected() {
        // Passes only when SEF's classes are on the test classpath.
        assertTrue(WnSefPresence.isInstalled());
    }
}
