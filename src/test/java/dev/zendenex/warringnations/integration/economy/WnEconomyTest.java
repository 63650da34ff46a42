/*
 * Checks which wallet bridge the economy installation puts in the holder and that the bridge moves
 * player money. Impactor wins even when SG Economy is also up. Lightman's Currency and SG Economy
 * reach only the wallets of online players, and with no economy API up the no-op bridge stays. The
 * bridge holder, the economy APIs and the current server are all static, so the after-each step
 * returns each of them to its empty state.
 */
package dev.zendenex.warringnations.integration.economy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.zendenex.warringnations.api.WnEconomyBridge;
import io.github.lightman314.lightmanscurrency.api.money.MoneyAPI;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;
import io.github.lightman314.lightmanscurrency.api.money.value.holder.MoneyStorage;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.UUID;
import net.impactdev.impactor.api.economy.EconomyService;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.server.ServerLifecycleHooks;
import net.sirgrantd.sg_economy.api.SGEconomyApi;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Player wallets: the bridge WnEconomy installs for Impactor, Lightman's Currency or SG Economy. */
class WnEconomyTest {

    private final UUID alice = UUID.randomUUID();
    @TempDir
    Path world;

    @AfterEach
    void economyModsAbsentAgain() {
        EconomyService.stop();
        MoneyAPI.uninstall();
        SGEconomyApi.uninstall();
        // Putting NONE back in the holder keeps one test's bridge from being seen by the next.
        WnEconomyBridge.Holder.install(WnEconomyBridge.NONE);
        ServerLifecycleHooks.setCurrentServer(null);
    }

    private ServerPlayer online(UUID id) {
        MinecraftServer server = new MinecraftServer(world);
        // The server is made current so that bridges which find players through the running server
        // can see this one.
        ServerLifecycleHooks.setCurrentServer(server);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(id, "Alice"));
        // Placing the player in the player list is what makes them count as online.
        server.getPlayerList().placeNewPlayer(player);
        return player;
    }

    /** 100 in, an overdraft of 150 refused, 40 out. */
    private static void depositOverdraftWithdraw(WnEconomyBridge bridge, UUID player) {
        assertTrue(bridge.available());
        // Wallet calls complete asynchronously and join waits for each result; 100 in, 150 refused
        // and 40 out leave 60.
        assertTrue(bridge.depositToWallet(player, 100).join());
        assertFalse(bridge.tryWithdrawFromWallet(player, 150).join());
        assertTrue(bridge.tryWithdrawFromWallet(player, 40).join());
    }

    @Test
    void withoutAnEconomyModTheBridgeStaysTheNoOp() {
        WnEconomy.installIfAvailable();
        // No economy API is up, so the holder must still hold the very NONE instance.
        assertSame(WnEconomyBridge.NONE, WnEconomyBridge.Holder.get());
    }

    @Test
    void impactorComesFirstAndKeepsTheBalance() {
        EconomyService impactor = EconomyService.start();
        SGEconomyApi.install();
        WnEconomy.installIfAvailable();
        depositOverdraftWithdraw(WnEconomyBridge.Holder.get(), alice);
        // compareTo is used because BigDecimal.equals also compares scale, which would tell 60
        // from 60.00.
        assertEquals(0, BigDecimal.valueOf(60).compareTo(impactor.account(alice).join().balance()));
    }

    @Test
    void lightmansWalletOfAnOnlinePlayer() {
        MoneyAPI lightmans = MoneyAPI.install();
        SGEconomyApi.install();
        WnEconomy.installIfAvailable();
        WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
        // Before the player is online, the deposit must fail.
        assertFalse(bridge.depositToWallet(alice, 100).join(), "offline players have no reachable wallet");
        ServerPlayer player = online(alice);
        depositOverdraftWithdraw(bridge, alice);
        MoneyStorage wallet = (MoneyStorage) lightmans.GetPlayersMoneyHandler(player);
        // The wallet must hold 100 − 40 = 60 in the main coin's core value.
        assertEquals(60, wallet.getStoredMoney().valueOf(CoinValue.fromNumber("main", 0).getUniqueName()).getCoreValue());
    }

    @Test
    void sgEconomyWalletOfAnOnlinePlayer() {
        var sg = SGEconomyApi.install();
        WnEconomy.installIfAvailable();
        WnEconomyBridge bridge = WnEconomyBridge.Holder.get();
        // Even a withdrawal of 1 must fail while the player is offline.
        assertFalse(bridge.tryWithdrawFromWallet(alice, 1).join(), "offline players have no reachable wallet");
        ServerPlayer player = online(alice);
        depositOverdraftWithdraw(bridge, alice);
        assertEquals(60, sg.getBalance(player));
    }
}
