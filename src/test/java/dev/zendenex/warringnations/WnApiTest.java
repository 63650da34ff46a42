/*
 * Exercises the mod's public API as another mod would: WnApi queries and actions, WnEvents, custom
 * data, and the claim, economy and government registries. Registrations happen before a run, calls
 * happen inside Runnable steps on the live server, and results are gathered into lists and checked
 * after the run. The host starts without the impactor module and with TestBank registered first,
 * so the nation treasury lives in that bank, whose balances the tests read straight from the bank
 * map.
 */
package dev.zendenex.warringnations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.api.ClaimView;
import dev.zendenex.warringnations.api.NationActionResult;
import dev.zendenex.warringnations.api.WarringNationsAPI;
import dev.zendenex.warringnations.api.WnApi;
import dev.zendenex.warringnations.api.WnEvents;
import dev.zendenex.warringnations.api.data.CustomDataOwner;
import dev.zendenex.warringnations.api.economy.EconomyAccountRef;
import dev.zendenex.warringnations.api.economy.EconomyCapability;
import dev.zendenex.warringnations.api.economy.EconomyProvider;
import dev.zendenex.warringnations.api.economy.EconomyProviderRegistry;
import dev.zendenex.warringnations.api.economy.EconomyResult;
import dev.zendenex.warringnations.gov.GovEffectHandlerRegistry;
import dev.zendenex.warringnations.gov.GovProcedureDefinition;
import dev.zendenex.warringnations.gov.GovProcedureRegistry;
import dev.zendenex.warringnations.gov.GovVote;
import dev.zendenex.warringnations.gov.VoteTallyPolicyRegistry;
import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import host.ConsoleHost;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The API other mods use (WnApi, WnEvents, custom data, the registries), while the mod runs on the console host. */
class WnApiTest {

    @TempDir
    static Path gameDir;
    private static final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private static ConsoleHost host;
    /** Balances kept by another mod's bank, registered as the treasury provider. */
    private static final Map<String, Long> bank = new ConcurrentHashMap<>();

    @BeforeAll
    static void startHost() throws Exception {
        // Another mod's bank registers itself before the server starts, as in its own set-up.
        EconomyProviderRegistry.register(new TestBank());
        // Unlike the other host tests, no impactor module is loaded here, so the treasury has only
        // TestBank to go through.
        host = new ConsoleHost(WarringNations.class.getName(), List.of(), gameDir,
                new PrintStream(buffer, true, StandardCharsets.UTF_8));
    }

    private static String run(String world, Object... script) throws IOException {
        buffer.reset();
        host.run(gameDir.resolve(world), new HostScript(script));
        return buffer.toString(StandardCharsets.UTF_8);
    }

    private static WarringNationsAPI api() {
        // Throws NoSuchElementException when no API is registered, so it belongs inside Runnable
        // steps.
        return WnApi.get().orElseThrow();
    }

    private static UUID uuid(String name) {
        // The offline-mode id Minecraft derives from a player name, matching the players the
        // script joins.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    private static UUID nationOf(String player) {
        // Throws when the player is in no nation.
        return api().nationOf(uuid(player)).orElseThrow().id();
    }

    @Test
    void queriesSeeNationsClaimsRelationsAndWarsAndAnInviteJoinsTheCommands() throws IOException {
        // Every query's result is appended in order and compared with one expected list, so
        // reordering the calls shifts every later entry.
        List<Object> seen = new ArrayList<>();
        // Dave is the only player left without a nation; Alpha claims the spawn chunk, allies with
        // Gamma and is at war with Beta once 2400 ticks have passed.
        String out = run("queries",
                "join Alice", "join Bob", "join Carol", "join Dave",
                "as Alice nation create Alpha", "nation approve Alice",
                "as Bob nation create Beta", "nation approve Bob",
                "as Carol nation create Gamma", "nation approve Carol",
                "as Alice claim",
                "as Alice nation ally request Gamma", "as Carol nation ally accept Alpha",
                "as Alice war declare-as attrition Beta", "war approve Alpha",
                "tick 2400",
                (Runnable) () -> {
                    UUID alpha = nationOf("Alice");
                    UUID beta = nationOf("Bob");
                    UUID gamma = nationOf("Carol");
                    seen.add(api().nationOf(uuid("Alice")).orElseThrow().name());
                    seen.add(api().nationOf(uuid("Dave")).isPresent());
                    seen.add(api().claimOwner("minecraft:overworld", 0, 0).orElseThrow().equals(alpha));
                    seen.add(api().claimsOf(alpha));
                    seen.add(api().areAllied(alpha, gamma));
                    seen.add(api().areAtWar(alpha, beta));
                    seen.add(api().areAtWar(alpha, gamma));
                    // The invite made through the API is taken up by Dave's accept command below,
                    // so both paths share the same pending invite.
                    seen.add(api().inviteMember(uuid("Alice"), "Dave"));
                    // Alice already belongs to Alpha, so Bob's invite to her is refused.
                    seen.add(api().inviteMember(uuid("Bob"), "Alice"));
                },
                "as Dave nation accept",
                (Runnable) () -> seen.add(api().nationOf(uuid("Dave")).orElseThrow().name()));
        assertEquals(List.of("Alpha", false, true, List.of(new ClaimView("minecraft:overworld", 0, 0)),
                true, true, false, NationActionResult.OK, NationActionResult.TARGET_ALREADY_IN_A_NATION, "Alpha"),
                seen, out);
    }

    @Test
    void anotherModsClaimPolicyCanRefuseAClaim() throws IOException {
        // Another mod refuses claims far east of spawn.
        dev.zendenex.warringnations.api.claim.ClaimEligibilityRegistry.register(ctx -> ctx.chunkX() >= 20
                ? Optional.of("The frontier is closed.") : Optional.empty());
        String out = run("claimpolicy",
                "join Alice", "as Alice nation create Alpha", "nation approve Alice",
                "as Alice claim",
                "tp Alice 400 0",
                "as Alice claim");
        assertTrue(out.contains("[Alice] Chunk claimed for Alpha."), out);
        assertTrue(out.contains("[Alice] The frontier is closed."), out);
    }

    @Test
    void commandsFireTheEventsOtherModsSubscribeTo() throws IOException {
        List<Object> events = new ArrayList<>();
        // A subscriber that throws doesn't keep the event from the ones after it.
        WnEvents.subscribe(WnEvents.NationCreated.class, e -> { throw new IllegalStateException("broken addon"); });
        WnEvents.subscribe(WnEvents.NationCreationPending.class, events::add);
        WnEvents.subscribe(WnEvents.NationCreated.class, events::add);
        WnEvents.subscribe(WnEvents.WarPendingApproval.class, events::add);
        WnEvents.subscribe(WnEvents.WarStarted.class, events::add);
        // Filled inside the script because the nation ids exist only once the nations are created.
        UUID[] ids = new UUID[2];
        run("events",
                "join Alice", "join Bob",
                "as Alice nation create Alpha",
                "nation approve Alice",
                "as Bob nation create Beta", "nation approve Bob",
                "as Alice war declare-as attrition Beta", "war approve Alpha",
                "tick 2400",
                (Runnable) () -> {
                    ids[0] = nationOf("Alice");
                    ids[1] = nationOf("Bob");
                });
        // Indices 0 and 1 are Alpha's pending and created events, which come before Beta's; the
        // war events are picked out by type because Beta's creation events sit between.
        assertEquals(new WnEvents.NationCreationPending(uuid("Alice"), "Alpha"), events.get(0));
        assertEquals(new WnEvents.NationCreated(ids[0], "Alpha", uuid("Alice")), events.get(1));
        List<Object> wars = events.stream()
                .filter(e -> e instanceof WnEvents.WarPendingApproval || e instanceof WnEvents.WarStarted).toList();
        assertEquals(2, wars.size(), events.toString());
        // The war id is known only from the pending event, so it is reused to build the expected
        // WarStarted, tying both events to the same war.
        WnEvents.WarPendingApproval pending = (WnEvents.WarPendingApproval) wars.get(0);
        assertEquals(List.of(ids[0], ids[1], "attrition"), List.of(pending.attacker(), pending.defender(), pending.model()));
        assertEquals(new WnEvents.WarStarted(pending.warId(), ids[0], ids[1], "attrition"), wars.get(1));
    }

    @Test
    void customDataSurvivesARestartAndGoesWithItsNation() throws IOException {
        CompoundTag[] read = new CompoundTag[2];
        UUID[] alpha = new UUID[1];
        List<Set<String>> namespaces = new ArrayList<>();
        // The first run stores the tag; the second starts on the same world, so reading it there
        // means it was saved and loaded.
        run("data",
                "join Alice",
                "as Alice nation create Alpha", "nation approve Alice",
                (Runnable) () -> {
                    CompoundTag tag = new CompoundTag();
                    tag.putInt("shrines", 3);
                    api().customData().set(CustomDataOwner.nation(nationOf("Alice")), "mymod", tag);
                    read[0] = api().customData().get(CustomDataOwner.nation(nationOf("Alice")), "mymod");
                });
        run("data",
                "join Alice",
                (Runnable) () -> {
                    // Kept before the disband so the disbanded nation's namespaces can still be
                    // asked for.
                    alpha[0] = nationOf("Alice");
                    read[1] = api().customData().get(CustomDataOwner.nation(alpha[0]), "mymod");
                    namespaces.add(api().customData().namespaces(CustomDataOwner.nation(alpha[0])));
                },
                "as Alice nation disband",
                (Runnable) () -> namespaces.add(api().customData().namespaces(CustomDataOwner.nation(alpha[0]))));
        assertEquals(3, read[0].getInt("shrines"));
        assertEquals(3, read[1].getInt("shrines"));
        // mymod is present before the disband and gone after it, so a nation's custom data goes
        // with the nation.
        assertEquals(List.of(Set.of("mymod"), Set.of()), namespaces);
    }

    @Test
    void anotherModsBankEffectAndTallyPolicyAreUsedByTheMod() throws IOException {
        // Another mod's government procedure, effect and tally rule, registered before the server starts.
        GovEffectHandlerRegistry.register("mymod_tribute", (ctx, args) -> ctx.actingNation()
                .ifPresent(nation -> ctx.api().adjustTreasury(nation.value(), ((Number) args.get(0)).longValue())));
        // Resolves to the shared choice only when every vote agrees; any disagreement yields
        // empty, which leaves the proposal open.
        VoteTallyPolicyRegistry.register("unanimous", (proposal, votes) ->
                votes.stream().map(GovVote::choice).distinct().count() == 1
                        ? Optional.of(votes.get(0).choice()) : Optional.empty());
        // on_close tallies with the unanimous policy, then runs the tribute effect with 250.
        GovProcedureRegistry.register(new GovProcedureDefinition("mymod_tithe",
                Map.of("on_close", ParsedScript.parse("tally_and_resolve(unanimous); mymod_tribute(250);"))));
        List<Object> seen = new ArrayList<>();
        String out = run("registries",
                "join Alice", "join Bob",
                "as Alice nation create Alpha", "nation approve Alice",
                "nation treasury add Alpha 500",
                (Runnable) () -> {
                    UUID alpha = nationOf("Alice");
                    // The admin's 500 is already in the bank under the nation's id.
                    seen.add(bank.get(alpha.toString()));
                    UUID council = api().createGovEntity(alpha, "council", "Tithe Council", null).orElseThrow();
                    UUID split = api().openGovProposal(council, uuid("Alice"), false, "mymod_tithe", 0).orElseThrow();
                    // One yes and one no: the unanimous tally sees two choices and leaves the
                    // proposal OPEN, while runGovProcedure still returns true.
                    api().castGovVote(split, uuid("Alice"), false, "yes", 1);
                    api().castGovVote(split, uuid("Bob"), false, "no", 1);
                    seen.add(api().runGovProcedure(split, "on_close"));
                    seen.add(api().govProposal(split).orElseThrow().status());
                    UUID agreed = api().openGovProposal(council, uuid("Alice"), false, "mymod_tithe", 0).orElseThrow();
                    api().castGovVote(agreed, uuid("Alice"), false, "yes", 1);
                    // Both votes are yes, so this proposal resolves with outcome yes.
                    api().castGovVote(agreed, uuid("Bob"), false, "yes", 1);
                    api().runGovProcedure(agreed, "on_close");
                    seen.add(api().govProposal(agreed).orElseThrow().status());
                    seen.add(api().govProposal(agreed).orElseThrow().outcome());
                    seen.add(bank.get(alpha.toString()));
                },
                "as Alice nation info");
        // 500 from the admin command, then 250 from each run of the tithe.
        assertEquals(List.of(500L, true, "OPEN", "RESOLVED", "yes", 1000L), seen, out);
        // The command output shows the same balance as the bank map, so nation info reads through
        // the provider.
        assertTrue(out.contains("Treasury: 1000\n"), out);
    }

    /** A bank another mod adds: institution accounts kept in {@link #bank}. */
    private static final class TestBank implements EconomyProvider {
        @Override public String id() { return "mymod_bank"; }
        @Override public boolean available() { return true; }
        @Override public Set<EconomyCapability> capabilities() { return Set.of(EconomyCapability.INSTITUTION_ACCOUNTS); }

        @Override
        public CompletableFuture<Optional<Long>> balanceOf(EconomyAccountRef account) {
            // An account never touched reads as 0.
            return CompletableFuture.completedFuture(Optional.of(bank.getOrDefault(account.externalId(), 0L)));
        }

        @Override
        public CompletableFuture<EconomyResult> deposit(EconomyAccountRef target, long amount, String id, String from) {
            // merge adds to the existing balance, or starts a new account at the amount, and the
            // result carries the new balance.
            return CompletableFuture.completedFuture(EconomyResult.success(bank.merge(target.externalId(), amount, Long::sum)));
        }

        @Override
        public CompletableFuture<EconomyResult> withdraw(EconomyAccountRef target, long amount, String id, String to) {
            long balance = bank.getOrDefault(target.externalId(), 0L);
            // A withdrawal above the balance fails without changing it; otherwise merge subtracts
            // and reports what is left.
            if (balance < amount) return CompletableFuture.completedFuture(EconomyResult.failure("insufficient funds"));
            return CompletableFuture.completedFuture(EconomyResult.success(bank.merge(target.externalId(), -amount, Long::sum)));
        }

        @Override
        public CompletableFuture<Optional<EconomyAccountRef>> primaryWalletOf(UUID player) {
            return CompletableFuture.completedFuture(Optional.empty());
        }
    }
}
