/*
 * Checks claim protections and the book and goat-horn triggers by posting the game's events on
 * NeoForge's bus inside Runnable steps during a run. Each check reads back whether the mod's
 * handlers cancelled the event or what they printed. One config file, written before the host is
 * built, turns on book applications, goat-horn war declarations and wither blocking for every test
 * in the class. For this reason, run here starts a server without writing a per-run config. The
 * protection tests reuse a script prefix in which Alpha claims chunk (0, 0) and then append their
 * own steps.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;
import net.minecraft.world.level.block.BannerBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDestroyBlockEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Claim protections (villagers, withers, mob griefing, trampling) and the written-book and goat-horn
 * immersion triggers, with the game's events posted in-process between console lines.
 */
class ProtectionAndImmersionTest {

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;

    @BeforeAll
    static void startHost() throws Exception {
        // Written in @BeforeAll and never deleted, so all servers in this class start with these
        // settings.
        Path config = gameDir.resolve("config/warring-nations/wn-core-server.toml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "[immersion]\n\tbookApplicationsEnabled = true\n"
                + "\tgoatHornWarDeclarationEnabled = true\n[witherBlocking]\n\tblockWitherSpawns = true\n");
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    private static String run(String world, Object... script) throws IOException {
        // Cleared before the server starts, so the returned text holds only this run's output.
        buffer.reset();
        host.run(gameDir.resolve(world), new HostScript(script));
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static ServerPlayer player(String name) {
        return ServerLifecycleHooks.getCurrentServer().getPlayerList().getPlayerByName(name);
    }

    /**
     * Only x and z decide which chunk, and so which claim, the entity is in; y is fixed at 64.
     */
    private static <E extends LivingEntity> E at(E entity, int x, int z) {
        entity.moveTo(x, 64, z, 0f, 0f);
        return entity;
    }

    private static <E extends Event & ICancellableEvent> boolean cancelled(E event) {
        // post returns the event after every listener has seen it, so the flag reflects whether
        // any handler cancelled it.
        return NeoForge.EVENT_BUS.post(event).isCanceled();
    }

    private static boolean hurt(LivingEntity victim, Entity attacker) {
        // The attacker is given as the damage source, so the handler can tell an outsider, the
        // owner, an operator or a mob apart.
        return cancelled(new LivingIncomingDamageEvent(victim, new DamageSource(attacker)));
    }

    /** Alice's nation Alpha claims the chunk at 0..15, 0..15. */
    private static final List<String> ALPHA_CLAIMS_CHUNK_0_0 = List.of(
            "join Alice", "as Alice nation create Alpha", "nation approve Alice", "as Alice claim");

    @Test
    void villagersAndTradersInAClaimAreShieldedFromOutsidersAndMobs() throws IOException {
        List<Boolean> blocked = new ArrayList<>();
        List<Object> script = new ArrayList<>(ALPHA_CLAIMS_CHUNK_0_0);
        // Olga joins with the extra argument 2, which the comment on her check treats as operator
        // status; Bob is an outsider to Alpha.
        script.addAll(List.of("join Bob", "join Olga 2", (Runnable) () -> {
            ServerLevel level = player("Alice").serverLevel();
            Villager villager = at(new Villager(level), 8, 8);
            blocked.add(hurt(villager, player("Bob")));                            // outsider
            blocked.add(hurt(at(new WanderingTrader(level), 8, 8), player("Bob")));
            blocked.add(hurt(villager, new LivingEntity(level, UUID.randomUUID(), 20f)));  // a mob
            blocked.add(hurt(villager, player("Alice")));                          // the owner
            blocked.add(hurt(villager, player("Olga")));                           // an operator
            // Block x 40 lies in chunk x 2, outside Alpha's chunk (0, 0), so this villager has no
            // claim protecting it.
            blocked.add(hurt(at(new Villager(level), 40, 8), player("Bob")));       // unclaimed chunk
        }));
        run("villagers", script.toArray());
        // Expected results: the outsider and the mob are blocked for both villager and trader,
        // while the owner, the operator and any hit in unclaimed land go through.
        assertEquals(List.of(true, true, true, false, false, false), blocked);
    }

    @Test
    void freshWitherSpawnsAreCancelledWhenConfigured() throws IOException {
        List<Boolean> blocked = new ArrayList<>();
        run("wither", "join Alice", (Runnable) () -> {
            ServerLevel level = player("Alice").serverLevel();
            // The boolean is the event's loaded-from-disk flag. A fresh spawn at 500, 500 is
            // expected to be cancelled even though this world has no claims at all. The same
            // wither loaded from the save, and a fresh villager, pass.
            blocked.add(cancelled(new EntityJoinLevelEvent(at(new WitherBoss(level), 500, 500), false)));
            blocked.add(cancelled(new EntityJoinLevelEvent(new WitherBoss(level), true)));   // from the save
            blocked.add(cancelled(new EntityJoinLevelEvent(new Villager(level), false)));
        });
        assertEquals(List.of(true, false, false), blocked);
    }

    @Test
    void mobsNeitherBreakBlocksNorTrampleFarmlandInClaims() throws IOException {
        List<Boolean> blocked = new ArrayList<>();
        List<Object> script = new ArrayList<>(ALPHA_CLAIMS_CHUNK_0_0);
        script.add((Runnable) () -> {
            ServerPlayer alice = player("Alice");
            ServerLevel level = alice.serverLevel();
            LivingEntity mob = new LivingEntity(level, UUID.randomUUID(), 20f);
            // (5, 64, 5) is inside Alpha's chunk (0, 0); x 40 is in chunk 2, which is unclaimed.
            BlockPos claimed = new BlockPos(5, 64, 5);
            BlockPos wild = new BlockPos(40, 64, 5);
            blocked.add(cancelled(new LivingDestroyBlockEvent(mob, claimed)));
            blocked.add(cancelled(new LivingDestroyBlockEvent(mob, wild)));
            blocked.add(cancelled(new BlockEvent.FarmlandTrampleEvent(level, claimed, level.getBlockState(claimed), mob)));
            blocked.add(cancelled(new BlockEvent.FarmlandTrampleEvent(level, wild, level.getBlockState(wild), mob)));
            blocked.add(cancelled(new BlockEvent.FarmlandTrampleEvent(level, claimed, level.getBlockState(claimed), alice)));
        });
        run("griefing", script.toArray());
        // Mob block-breaking and trampling are blocked only inside the claim, and Alice trampling
        // her own claim is not blocked.
        assertEquals(List.of(true, false, true, false, false), blocked);
    }

    @Test
    void aWrittenBookTitledJoinNationSendsAnApplication() throws IOException {
        String[] aroundDiary = new String[2];
        String out = run("book",
                "join Alice", "as Alice nation create Alpha", "nation approve Alice",
                "join Bob",
                (Runnable) () -> {
                    ServerPlayer bob = player("Bob");
                    // Snapshots of the buffer before and after the "Diary" book: equal snapshots
                    // show that a book with any other title produced no output.
                    aroundDiary[0] = buffer.toString(StandardCharsets.UTF_8);
                    NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(
                            bob, InteractionHand.MAIN_HAND, book("Diary")));
                    aroundDiary[1] = buffer.toString(StandardCharsets.UTF_8);
                    NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickItem(
                            bob, InteractionHand.MAIN_HAND, book("join: Alpha")));
                });
        assertEquals(aroundDiary[0], aroundDiary[1]);
        assertTrue(out.contains("[Bob] Application sent to Alpha."), out);
    }

    private static ItemStack book(String title) {
        ItemStack stack = new ItemStack(Items.WRITTEN_BOOK, 1);
        // Only the title is set; the "join: Alpha" title alone is expected to make the
        // application.
        stack.set(DataComponents.WRITTEN_BOOK_CONTENT, new WrittenBookContent(new Filterable<>(title)));
        return stack;
    }

    @Test
    void aGoatHornOnABannerDeclaresWarOnTheNearestForeignClaim() throws IOException {
        String out = run("horn",
                "join Carol", "as Carol nation create Beta", "nation approve Carol",
                "tp Carol 40 0", "as Carol claim",                       // Beta: chunk (2, 0)
                "join Alice", "as Alice nation create Alpha", "nation approve Alice",
                "as Alice claim",                                        // Alpha: chunk (0, 0), under the banner
                (Runnable) () -> {
                    // The banner is at chunk x 12 (200 >> 4), more than 3 chunks from Beta's claim
                    // at chunk 2, so no target is found.
                    blowHorn(new BlockPos(200, 64, 0));                   // chunk (12, 0): Beta out of reach
                    // This banner is in Alpha's own chunk (0, 0); Beta's chunk 2 is within 3
                    // chunks and is the nearest foreign claim.
                    blowHorn(new BlockPos(3, 64, 3));
                });
        assertTrue(out.contains("[Alice] [WN] No enemy territory found within 3 chunks of this banner."), out);
        assertTrue(out.contains("[Alice] War declaration on Beta sent to staff for approval."), out);
    }

    private static void blowHorn(BlockPos banner) {
        ServerPlayer alice = player("Alice");
        // The banner is placed before the click event is posted, so the handler finds a banner at
        // the clicked position.
        alice.serverLevel().setBlock(banner, new BannerBlock(BlockBehaviour.Properties.of()).defaultBlockState(), 3);
        NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(
                alice, InteractionHand.MAIN_HAND, banner, new ItemStack(Items.GOAT_HORN, 1)));
    }
}
