/*
 * Loads government procedures from JSON files under a temporary game directory and checks both
 * accepted and refused files. A valid procedure's on_open script is run against a real proposal,
 * which it broadcasts for and resolves; two broken files, one with an unfinished script and one
 * without an id, must stay out of the registry and be reported by file name when the directory is
 * loaded directly. Setup follows a fixed order: set the game directory, register the built-in
 * effects, then load.
 */
package dev.zendenex.warringnations.gov;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.nation.NationId;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.neoforged.fml.loading.FMLPaths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Government procedures from config/warringnations/gov_procedures: loaded, broken ones refused, hooks run. */
class GovProcedureLoadingTest {

    @Test
    void aLoadedProcedureRunsItsHookAndBrokenFilesAreRefused(@TempDir Path game) throws IOException {
        Path dir = game.resolve("config/warringnations/gov_procedures");
        Files.createDirectories(dir);
        // The script broadcasts only while voteCount is 0, as it is for a freshly opened proposal,
        // then resolves the proposal with outcome passed.
        Files.writeString(dir.resolve("coronation.json"), """
                {"id": "coronation", "hooks": {"on_open":
                  "if (voteCount == 0) { broadcast_message(\\"Long live the king\\"); } resolve_proposal(passed);"}}""");
        // The script ends after resolve_proposal( and so cannot parse; its id, bad, must not reach
        // the registry.
        Files.writeString(dir.resolve("bad_script.json"), "{\"id\": \"bad\", \"hooks\": {\"on_open\": \"resolve_proposal(\"}}");
        // Valid JSON with a hooks object but no id.
        Files.writeString(dir.resolve("no_id.json"), "{\"hooks\": {}}");

        // As WarringNations.onServerStarting does.
        FMLPaths.setGameDir(game);
        GovBuiltinEffects.registerAll();
        GovProcedureSourceNeo.loadIntoRegistry();
        // Only coronation registers; both broken files are skipped.
        assertEquals(Set.of("coronation"), GovProcedureRegistry.ids());

        GovRegistry gov = new GovRegistry();
        GovEntityId crown = GovEntityId.random();
        // A council entity owned by a random nation hosts the proposal; the last argument is null.
        gov.createEntity(crown, NationId.random(), "council", "Crown Council", null);
        UUID proposalId = UUID.randomUUID();
        // The proposal names the coronation procedure and starts with an empty tag and time 0.
        gov.openProposal(proposalId, crown, GovSubject.player(UUID.randomUUID()), "coronation", new CompoundTag(), 0L);

        List<String> broadcasts = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        // Runs the on_open hook; broadcasts and problems are collected by method reference so the
        // test can check both.
        GovProcedureRunner.run("on_open", gov.proposal(proposalId).orElseThrow(), gov, null,
                broadcasts::add, 5L, problems::add);
        assertEquals(List.of(), problems);
        assertEquals(List.of("Long live the king"), broadcasts);
        // The resolution is written to the registry, so the proposal is fetched again by id to
        // read status and outcome.
        assertEquals(GovProposalStatus.RESOLVED, gov.proposal(proposalId).orElseThrow().status());
        assertEquals("passed", gov.proposal(proposalId).orElseThrow().outcome());

        TreeMap<String, String> errors = new TreeMap<>();
        // Loads the directory again with an error callback keyed by file name; the TreeMap keeps
        // the names sorted.
        GovProcedureLoader.loadDirectory(dir, errors::put);
        assertEquals(Set.of("bad_script.json", "no_id.json"), errors.keySet());
        // The unparsable script is reported with an Invalid script message.
        assertTrue(errors.get("bad_script.json").contains("Invalid script"), errors.toString());
    }
}
