/*
 * Checks that the Curios hook, once its common set-up work has run, gives banner items a curio and
 * leaves other items without one. The banner curio must show an italic "Nation Insignia" slot
 * tooltip. When equipped, it must tell the wearer which nation's banner they raised. The world
 * state reaches the hook through a supplier, and the nation is created just before the equip, so
 * that nation is the one the message names.
 */
package dev.zendenex.warringnations.integration.curios;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.config.WnServerConfig;
import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.event.DomainEventBusImpl;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.CaptureStore;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.BannerItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.EventBus;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/** Curios: at common set-up every banner becomes a wearable nation insignia. */
class WnCuriosIntegrationTest {

    @Test
    void bannersBecomeNationInsignia(@TempDir Path world) {
        BannerItem banner = new BannerItem(new Block(BlockBehaviour.Properties.of()), new Item.Properties());
        Item stick = new Item(new Item.Properties());
        // Both items are registered before set-up runs, so set-up has one banner and one
        // non-banner item to sort.
        BuiltInRegistries.registerItem(banner);
        BuiltInRegistries.registerItem(stick);
        WnWorldState state = new WnWorldState(new NationDirectory(), new ClaimStore(), new CaptureStore(),
                new DiplomacyStore(), new DomainEventBusImpl(), WnServerConfig.get());

        EventBus modBus = new EventBus();
        WnCuriosIntegration.register(modBus, () -> state);
        // Posting the event is not enough on its own: work enqueued during it takes effect only
        // when runEnqueuedWork is called, so the curio lookups come after that call.
        FMLCommonSetupEvent setup = modBus.post(new FMLCommonSetupEvent());
        setup.runEnqueuedWork();
        assertTrue(CuriosApi.getCurio(stick).isEmpty());
        ICurioItem insignia = CuriosApi.getCurio(banner).orElseThrow();

        // The tooltip is built into an empty list, so its first entry is the insignia line itself.
        List<Component> tooltip = insignia.getSlotsTooltip(new ArrayList<>(), null, new ItemStack(banner, 1));
        assertEquals("Nation Insignia", tooltip.get(0).getString());
        assertTrue(tooltip.get(0).getStyle().isItalic());

        MinecraftServer server = new MinecraftServer(world);
        List<String> sent = new ArrayList<>();
        // The sink records each message as "receiver: text", which is the form the final assertion
        // compares against.
        server.setMessageSink((receiver, message) -> sent.add(receiver + ": " + message.getString()));
        UUID alice = UUID.randomUUID();
        // Alice leads Avalon, the nation the equip message must name.
        Nation.create(state.nations(), NationId.random(), "Avalon", alice);
        ServerPlayer player = new ServerPlayer(server, server.overworld(), new GameProfile(alice, "Alice"));
        // Equipping the banner into the head slot over an empty stack must send exactly one
        // message to Alice.
        insignia.onEquip(new SlotContext("head", player, 0), ItemStack.EMPTY, new ItemStack(banner, 1));
        assertEquals(List.of("Alice: You raise the banner of Avalon."), sent);
    }
}
