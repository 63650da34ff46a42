package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.composable.script.ParsedScript;
import dev.zendenex.warringnations.war.composable.script.ScriptParseException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

/**
 * Records which nation owns which procedure and holds each procedure's
 * hook <b>source text</b>. The runtime {@link GovProcedureRegistry} entry
 * for a stored procedure is rebuilt from that source on every define
 * ({@link #reapply(String)}) and on {@link #reapplyAll()}.
 */
public final class NationGovProcedureStore {

    /** Hard cap on procedures owned per nation. */
    public static final int MAX_PROCEDURES_PER_NATION = 50;

    /** {@code procedureId} → owning nation. */
    private final Map<String, NationId> owners = new LinkedHashMap<>();
    /** {@code procedureId} → (hookName → script source text). */
    private final Map<String, Map<String, String>> hookSources = new LinkedHashMap<>();

    public enum DefineResult { OK, OWNED_BY_ANOTHER, CAP_REACHED, PARSE_ERROR }

    public record DefineOutcome(DefineResult result, String detail) {
        public boolean ok() {
            return result == DefineResult.OK;
        }
    }

    /**
     * Defines (or redefines) {@code hookName} of procedure
     * {@code procedureId} as owned by {@code owner}. Rejects another
     * owner's existing procedure, enforces the per-nation cap on first
     * claim, syntax-checks the script before storing anything, and
     * recompiles the runtime registry entry so the new source takes
     * effect immediately.
     */
    public DefineOutcome defineHook(NationId owner, String procedureId, String hookName, String scriptText) {
        Objects.requireNonNull(owner, "owner");
        Objects.requireNonNull(procedureId, "procedureId");
        Objects.requireNonNull(hookName, "hookName");
        Objects.requireNonNull(scriptText, "scriptText");
        // When the caller already owns the procedure, the registry-collision and cap checks are
        // skipped. Redefining it does not count a second time toward the cap.
        NationId current = owners.get(procedureId);
        if (current != null && !current.equals(owner)) {
            return new DefineOutcome(DefineResult.OWNED_BY_ANOTHER,
                    "'" + procedureId + "' is already owned by another nation's government.");
        }
        if (current == null) {
            // A new nation-owned procedure must never overwrite a procedure
            // already registered from elsewhere under the same id.
            if (GovProcedureRegistry.get(procedureId).isPresent()) {
                return new DefineOutcome(DefineResult.OWNED_BY_ANOTHER,
                        "'" + procedureId + "' is already defined outside your nation's government "
                        + "(an admin or addon procedure).");
            }
            // The cap applies only when a new id is claimed. With 49 owned, a 50th is allowed and
            // a 51st is refused.
            if (ownedCountBy(owner) >= MAX_PROCEDURES_PER_NATION) {
                return new DefineOutcome(DefineResult.CAP_REACHED,
                        "Your nation already owns " + MAX_PROCEDURES_PER_NATION
                        + " procedures, the maximum allowed.");
            }
        }
        try {
            // The script is parsed before anything is stored, so a parse error leaves owners,
            // sources and the runtime registry unchanged.
            ParsedScript.parse(scriptText);
        } catch (ScriptParseException e) {
            return new DefineOutcome(DefineResult.PARSE_ERROR, e.getMessage());
        }
        owners.put(procedureId, owner);
        // Only this hook's source is replaced. Other hooks already stored for the procedure are
        // kept.
        hookSources.computeIfAbsent(procedureId, k -> new LinkedHashMap<>()).put(hookName, scriptText);
        // The runtime entry is rebuilt from every stored hook of this procedure, not just the one
        // changed.
        reapply(procedureId);
        return new DefineOutcome(DefineResult.OK, null);
    }

    /**
     * Removes a procedure by authority of its owner. Returns false when
     * {@code owner} doesn't own it.
     */
    public boolean removeProcedure(NationId owner, String procedureId) {
        // An unknown id yields null, so the call returns false. A null owner throws
        // NullPointerException.
        if (!owner.equals(owners.get(procedureId))) {
            return false;
        }
        owners.remove(procedureId);
        hookSources.remove(procedureId);
        // The runtime entry is removed along with the stored source.
        GovProcedureRegistry.unregister(procedureId);
        return true;
    }

    public Optional<NationId> ownerOf(String procedureId) {
        return Optional.ofNullable(owners.get(procedureId));
    }

    /** Procedure ids owned by {@code owner}, in definition order. */
    public List<String> proceduresOwnedBy(NationId owner) {
        return owners.entrySet().stream()
                .filter(e -> e.getValue().equals(owner))
                .map(Map.Entry::getKey)
                .toList();
    }

    /** Hook names stored for a procedure — empty for ids this store doesn't hold. */
    public Set<String> hooksOf(String procedureId) {
        // For a known id this is a live view of the stored hook map, so it reflects later defines.
        return hookSources.getOrDefault(procedureId, Map.of()).keySet();
    }

    private int ownedCountBy(NationId owner) {
        // This is a linear scan over every owned procedure.
        return (int) owners.values().stream().filter(owner::equals).count();
    }

    /**
     * Recompiles one procedure from stored source and registers it in the
     * runtime registry; does nothing when no hooks are stored for it.
     */
    private void reapply(String procedureId) {
        Map<String, String> sources = hookSources.get(procedureId);
        if (sources == null || sources.isEmpty()) {
            return;
        }
        Map<String, ParsedScript> hooks = new LinkedHashMap<>();
        for (Map.Entry<String, String> e : sources.entrySet()) {
            hooks.put(e.getKey(), ParsedScript.parse(e.getValue()));
        }
        GovProcedureRegistry.register(new GovProcedureDefinition(procedureId, hooks));
    }

    // ── persistence ──────────────────────────────────────────────────

    /** Recompiles every stored procedure into the runtime registry. */
    public void reapplyAll() {
        for (String procedureId : hookSources.keySet()) {
            reapply(procedureId);
        }
    }

    /** Snapshot of all stored sources: procedureId → hookName → source. */
    public Map<String, Map<String, String>> allHookSourcesForSave() {
        Map<String, Map<String, String>> out = new LinkedHashMap<>();
        // Map.copyOf gives immutable snapshots that don't follow later changes, but their
        // iteration order is unspecified. Definition order is not kept.
        hookSources.forEach((proc, hooks) -> out.put(proc, Map.copyOf(hooks)));
        return Map.copyOf(out);
    }

    /** Load-path restore — populates without recompiling;
     * {@link #reapplyAll()} does that separately. */
    public void restore(String procedureId, NationId owner, Map<String, String> hooks) {
        // Restore skips the ownership, cap and parse checks, and replaces any hooks already stored
        // under this id.
        owners.put(procedureId, owner);
        hookSources.put(procedureId, new LinkedHashMap<>(hooks));
    }

    /** Drops all owners and stored sources. */
    public void clear() {
        // Runtime registry entries are left as they are.
        owners.clear();
        hookSources.clear();
    }
}
