package dev.zendenex.warringnations.preset;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationColor;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationJoinPolicy;
import dev.zendenex.warringnations.nation.NationRoleId;
import dev.zendenex.warringnations.nation.NationTier;
import dev.zendenex.warringnations.nation.NationTreasuryService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Applies a {@link dev.zendenex.warringnations.preset.NationPresetDefinition} to one existing
 * nation, snapshot-per-field so the change can be undone.
 *
 * <p>A preset only <em>fills in blanks</em> on a nation that already exists — fields that look
 * deliberately set are left alone unless the caller forces them, either globally or by naming
 * the field.
 */
public final class PresetApplicationEngine {

    /**
     * Static methods only; no instances.
     */
    private PresetApplicationEngine() {}

    /** One field in a preset application: what changed (or would change), for the undo record. */
    public record FieldChange(String field, String before, String after, boolean applied, String note) {}

    public record ApplicationPlan(List<FieldChange> changes) {
        public boolean anyApplied() {
            return changes.stream().anyMatch(FieldChange::applied);
        }
    }

    /** Pure: report what {@link #apply} would do, without actually doing it. */
    public static ApplicationPlan plan(
        NationPresetDefinition definition,
        PresetRegistry registry,
        Nation nation,
        boolean force,
        Set<String> forcedFields
    ) {
        List<FieldChange> changes = new ArrayList<>();
        Optional<GovernmentPreset> government = registry.findGovernmentPreset(definition.governmentPresetId().orElse(""));

        // color
        definition.colorArgb().ifPresent(argb -> {
            // Only the RGB part is compared and stored. For example 0xFF3366CC becomes "3366CC",
            // and apply and undo put back an opaque alpha of 0xFF.
            String before = String.format(Locale.ROOT, "%06X", nation.color().argb() & 0xFFFFFF);
            String after = String.format(Locale.ROOT, "%06X", argb & 0xFFFFFF);
            // blankField is true when the field is left alone: not forced globally, not named in
            // forcedFields, and the current color counts as deliberate.
            boolean blankField = !force && !forcedFields.contains("color") && !looksUncustomizedColor(nation);
            // The change counts as applied only when the field may be filled and the hex actually
            // differs. A matching color is recorded with applied false and an empty note.
            changes.add(new FieldChange("color", before, after, !blankField && !before.equals(after),
                    blankField ? "nation already has a customized color; pass --force color to override" : ""));
        });

        // tier / join policy (government-level)
        if (government.isPresent()) {
            government.get().tier().ifPresent(tier -> {
                // Only PROVINCE counts as an unset tier. Any other tier is kept unless forced.
                boolean blankField = !force && !forcedFields.contains("tier") && nation.tier() != NationTier.PROVINCE;
                changes.add(new FieldChange("tier", nation.tier().name(), tier.name(),
                        !blankField && nation.tier() != tier,
                        blankField ? "nation already has an admin-set tier; pass --force tier to override" : ""));
            });
            government.get().joinPolicy().ifPresent(policy -> {
                // Only APPLICATION counts as an unset join policy.
                boolean blankField = !force && !forcedFields.contains("joinPolicy")
                        && nation.joinPolicy() != NationJoinPolicy.APPLICATION;
                changes.add(new FieldChange("joinPolicy", nation.joinPolicy().name(), policy.name(),
                        !blankField && nation.joinPolicy() != policy,
                        blankField ? "nation already has a customized join policy; pass --force joinPolicy to override" : ""));
            });

            // roles — add-only, additive, never overwrite an existing role with the same name
            Set<String> existingRoleNames = new HashSet<>();
            // Role names are compared lowercased with Locale.ROOT, so "Chancellor" and
            // "chancellor" clash regardless of the server's default locale.
            nation.roles().list().forEach(role -> existingRoleNames.add(role.name().toLowerCase(Locale.ROOT)));
            for (RolePreset rolePreset : government.get().roles()) {
                boolean alreadyExists = existingRoleNames.contains(rolePreset.name().toLowerCase(Locale.ROOT));
                // The after value holds the preset role name. Undo uses it to find the role again.
                changes.add(new FieldChange("role:" + rolePreset.name(),
                        alreadyExists ? "exists" : "absent",
                        rolePreset.name(),
                        !alreadyExists,
                        alreadyExists ? "a role named '" + rolePreset.name() + "' already exists; left untouched" : "will be created"));
            }
        } else if (definition.governmentPresetId().isPresent()) {
            // The preset references a government this server doesn't install; soft-skip and
            // carry on with whatever else is present.
            changes.add(new FieldChange("government", "", definition.governmentPresetId().get(), false,
                    "referenced government preset '" + definition.governmentPresetId().get() + "' is not installed on this server; skipped"));
        }

        // treasury (additive, always applied when present)
        Optional<EconomyPreset> economy = registry.findEconomyPreset(definition.economyPresetId().orElse(""));
        if (economy.isPresent()) {
            // The treasury entry is always planned as applied. The "+" prefix is stripped again by
            // undo, so "+500" means a credit of 500.
            economy.get().startingTreasury().ifPresent(amount -> changes.add(new FieldChange(
                    "treasury", "+0", "+" + amount, true, "additive; always applied when present")));
        } else if (definition.economyPresetId().isPresent()) {
            changes.add(new FieldChange("economy", "", definition.economyPresetId().get(), false,
                    "referenced economy preset '" + definition.economyPresetId().get() + "' is not installed on this server; skipped"));
        }

        // advisory-only fields — reported, never auto-applied
        definition.militaryDoctrinePresetId().ifPresent(id -> {
            Optional<MilitaryDoctrinePreset> doctrine = registry.findMilitaryDoctrinePreset(id);
            String hint = doctrine.flatMap(MilitaryDoctrinePreset::warTypeId).orElse("(none suggested)");
            changes.add(new FieldChange("militaryDoctrine", "", hint, false,
                    doctrine.isPresent()
                            ? "advisory only; declare wars with this war type manually"
                            : "referenced doctrine '" + id + "' not installed; skipped"));
        });
        definition.capitalName().ifPresent(capital -> changes.add(new FieldChange("capital", "", capital, false,
                "advisory only; designate a capital yourself once you've claimed land (/nation capital set)")));
        // NONE shapes are never reported. Only the first radius is shown, so a shape with radius 5
        // reads "<NAME> r5", and a shape with no radius shows just its name.
        definition.claimShape().filter(shape -> shape.shape() != ClaimShapePreset.Shape.NONE).ifPresent(shape ->
                changes.add(new FieldChange("claimShape", "",
                        shape.shape().name() + shape.radiusChunks().stream().mapToObj(r -> " r" + r).findFirst().orElse(""),
                        false, "advisory only; this server's world layout may not match, claim manually")));

        return new ApplicationPlan(changes);
    }

    /** What {@link #undo} did, and anything it couldn't safely reverse (see {@link #undo}). */
    public record UndoOutcome(List<DomainEvent> events, List<String> reverted, List<String> notReverted) {}

    public record ApplyResult(List<DomainEvent> events, ApplicationPlan plan) {}

    /**
     * Applies the preset to {@code nation} and returns the resulting domain events;
     * {@link #applyDetailed} additionally returns the {@linkplain ApplicationPlan plan} the
     * application was based on.
     */
    public static List<DomainEvent> apply(
        NationPresetDefinition definition,
        PresetRegistry registry,
        Nation nation,
        boolean force,
        Set<String> forcedFields,
        NationTreasuryService treasuryService
    ) {
        return applyDetailed(definition, registry, nation, force, forcedFields, treasuryService).events();
    }

    public static ApplyResult applyDetailed(
        NationPresetDefinition definition,
        PresetRegistry registry,
        Nation nation,
        boolean force,
        Set<String> forcedFields,
        NationTreasuryService treasuryService
    ) {
        List<DomainEvent> out = new ArrayList<>();
        // The plan is built before any mutation, so every before value is the pre-apply state that
        // undo restores.
        ApplicationPlan plan = plan(definition, registry, nation, force, forcedFields);
        List<String> applied = new ArrayList<>();
        List<String> appliedRoleNames = new ArrayList<>();

        for (FieldChange change : plan.changes()) {
            // Role entries reach the default branch and are only recorded here. Their creation
            // happens in applyRoles.
            if (!change.applied() || change.field().equals("treasury")) continue; // treasury handled separately below
            switch (change.field()) {
                case "color" -> out.addAll(nation.setColor(new NationColor(0xFF000000 | Integer.parseInt(change.after(), 16))));
                case "tier" -> out.addAll(nation.setTier(NationTier.valueOf(change.after())));
                case "joinPolicy" -> out.addAll(nation.setJoinPolicy(NationJoinPolicy.valueOf(change.after())));
                default -> {}
            }
            applied.add(change.field());
            if (change.field().startsWith("role:")) appliedRoleNames.add(change.after());
        }

        // roles — resolve by name after each createRole so parent/child links and flags can be
        // applied in a later pass (a child's parent may be created later in the list than the child).
        Optional<GovernmentPreset> government = registry.findGovernmentPreset(definition.governmentPresetId().orElse(""));
        // applyRoles re-reads the nation's roles rather than trusting the plan's exists/absent
        // flags.
        government.ifPresent(g -> applyRoles(g, nation, out));

        // treasury
        long startingTreasury = 0;
        if (treasuryService != null) {
            Optional<EconomyPreset> economy = registry.findEconomyPreset(definition.economyPresetId().orElse(""));
            if (economy.isPresent() && economy.get().startingTreasury().isPresent()) {
                long credit = economy.get().startingTreasury().getAsLong();
                // The reference depends only on the preset id and nation id, so it is the same
                // every time this preset is applied to this nation.
                String reference = "preset:" + definition.metadata().id() + ":" + nation.id();
                List<DomainEvent> credited = treasuryService.credit(nation, credit, reference, "preset applied: " + definition.metadata().displayName());
                // An empty event list is taken to mean nothing was credited. Treasury is then left
                // out of applied and startingTreasury stays 0.
                if (!credited.isEmpty()) {
                    startingTreasury = credit;
                    applied.add("treasury");
                }
                out.addAll(credited);
            }
        }

        // No Applied event is emitted when nothing changed and nothing was credited.
        if (!applied.isEmpty() || startingTreasury > 0) {
            out.add(new PresetEvents.Applied(nation.id(), definition.metadata().id(), definition.metadata().displayName(),
                    definition.metadata().collection(), definition.metadata().era().orElse(""),
                    List.copyOf(applied), startingTreasury, List.copyOf(appliedRoleNames)));
        }
        boolean treasuryApplied = applied.contains("treasury");
        // A treasury entry that was not credited is rewritten with applied false, so undo never
        // claws back money that never arrived.
        return new ApplyResult(out, new ApplicationPlan(plan.changes().stream()
                .map(c -> c.field().equals("treasury") && !treasuryApplied
                        ? new FieldChange(c.field(), c.before(), c.after(), false, "treasury was not credited; nothing to undo")
                        : c)
                .toList()));
    }

    private static void applyRoles(GovernmentPreset government, Nation nation, List<DomainEvent> out) {
        Set<String> existingNames = new HashSet<>();
        nation.roles().list().forEach(r -> existingNames.add(r.name().toLowerCase(Locale.ROOT)));

        // Pass 1: create roles that don't already exist, with base permissions
        Map<String, NationRoleId> createdRoleIds = new HashMap<>(); // preset role name -> created role id
        for (RolePreset rolePreset : government.roles()) {
            // Existing roles are skipped entirely. The later passes never touch their color, flags
            // or parent.
            if (existingNames.contains(rolePreset.name().toLowerCase(Locale.ROOT))) continue;
            out.addAll(nation.createRole(rolePreset.name(), rolePreset.permissions()));
            // createRole generates a fresh NationRoleId internally; find it back by name
            findRoleIdByName(nation, rolePreset.name()).ifPresent(id -> createdRoleIds.put(rolePreset.name().toLowerCase(Locale.ROOT), id));
        }

        // Pass 2: set color/supreme/custom-permission flags on the created roles
        for (RolePreset rolePreset : government.roles()) {
            NationRoleId roleId = createdRoleIds.get(rolePreset.name().toLowerCase(Locale.ROOT));
            // Only roles created in this run get colors, flags or parents.
            if (roleId == null) continue;
            // A role whose preset color is exactly this value keeps the color createRole gave it.
            if (rolePreset.color() != 0xFF9AA5B1) {
                out.addAll(nation.setRoleColor(roleId, rolePreset.color()));
            }
            if (rolePreset.supreme()) {
                out.addAll(nation.setRoleSupreme(roleId, true));
            }
            for (String customPermissionId : rolePreset.customPermissions()) {
                out.addAll(nation.setRoleCustomPermission(roleId, customPermissionId, true));
            }
        }
        // Pass 3: now that every role exists, wire parents
        for (RolePreset rolePreset : government.roles()) {
            NationRoleId roleId = createdRoleIds.get(rolePreset.name().toLowerCase(Locale.ROOT));
            // A parent is linked only when both roles were created in this run. A parent that
            // already existed on the nation is not linked.
            if (roleId == null || rolePreset.parentRoleName().isEmpty()) continue;
            NationRoleId parentId = createdRoleIds.get(rolePreset.parentRoleName().get().toLowerCase(Locale.ROOT));
            if (parentId != null) {
                out.addAll(nation.setRoleParent(roleId, parentId));
            }
        }
    }

    /**
     * Matching is case-insensitive and returns the first matching role in list order.
     */
    private static Optional<NationRoleId> findRoleIdByName(Nation nation, String name) {
        return nation.roles().list().stream()
                .filter(r -> r.name().equalsIgnoreCase(name))
                .map(NationCustomRole::id)
                .findFirst();
    }

    /**
     * Returns the events that reverse {@code changes} from a prior {@link #apply}, reconstructing
     * the pre-apply state from each change's {@code before} snapshot.
     *
     * <p>Roles added by the application are deleted only if nobody has been assigned them since
     * (checked via the live member roster). Whatever couldn't be fully reverted is returned in
     * {@link UndoOutcome#notReverted} with a reason; the treasury claw-back is capped at the
     * current balance, since money already spent can't be taken back.
     */
    public static UndoOutcome undo(
        List<FieldChange> changes,
        Nation nation,
        NationTreasuryService treasuryService,
        NationDirectory directory
    ) {
        List<DomainEvent> out = new ArrayList<>();
        List<String> reverted = new ArrayList<>();
        List<String> notReverted = new ArrayList<>();
        for (FieldChange change : changes) {
            // Entries with applied false are skipped. Pass the plan returned by applyDetailed so
            // an uncredited treasury entry is ignored.
            if (!change.applied()) continue;
            // Color, tier and join policy are restored from before, overwriting whatever the
            // nation holds now.
            if (change.field().equals("color")) {
                out.addAll(nation.setColor(new NationColor(0xFF000000 | Integer.parseInt(change.before(), 16))));
                reverted.add("color");
            } else if (change.field().equals("tier")) {
                out.addAll(nation.setTier(NationTier.valueOf(change.before())));
                reverted.add("tier");
            } else if (change.field().equals("joinPolicy")) {
                out.addAll(nation.setJoinPolicy(NationJoinPolicy.valueOf(change.before())));
                reverted.add("joinPolicy");
            } else if (change.field().startsWith("role:")) {
                String roleName = change.after();
                // The role is found by name at undo time, taking the first case-insensitive match.
                Optional<NationRoleId> roleId = findRoleIdByName(nation, roleName);
                if (roleId.isEmpty()) {
                    notReverted.add(roleName + " (role no longer exists)");
                } else if (nation.members().stream().anyMatch(member -> roleId.get().equals(member.roleId()))) {
                    notReverted.add(roleName + " (a member now holds this role; kept)");
                } else if (directory == null) {
                    notReverted.add(roleName + " (no directory available to delete it)");
                } else {
                    try {
                        out.addAll(nation.deleteRole(directory, roleId.get(), null));
                        reverted.add("role:" + roleName);
                    } catch (RuntimeException e) {
                        notReverted.add(roleName + " (" + e.getMessage() + ")");
                    }
                }
            } else if (change.field().equals("treasury")) {
                long credited = Long.parseLong(change.after().replace("+", ""));
                if (treasuryService == null) {
                    notReverted.add("treasury (no treasury service available)");
                    continue;
                }
                // A missing balance is treated as 0. For example, a credit of 1000 against a
                // balance of 400 debits 400 and reports the remaining 600 as not reverted.
                long balance = treasuryService.balanceOf(nation).orElse(0L);
                long clawable = Math.min(credited, balance);
                if (clawable <= 0) {
                    notReverted.add("treasury (already spent; nothing left to claw back)");
                    continue;
                }
                // System.nanoTime makes each undo debit carry its own reference, even when the
                // same application is undone twice.
                out.addAll(treasuryService.debit(nation, clawable, "preset-undo:" + nation.id() + ":" + System.nanoTime(), "preset application undone"));
                if (clawable < credited) {
                    notReverted.add("treasury (only " + clawable + " of " + credited + " could be clawed back; the rest was already spent)");
                } else {
                    reverted.add("treasury");
                }
            }
        }
        return new UndoOutcome(out, reverted, notReverted);
    }

    /**
     * Conservative: a nation whose color exactly matches {@link NationColor#defaultColor()} or the
     * color {@link NationColor#assignedFor} derives from its id is treated as a blank field a
     * preset may fill; any other color is assumed deliberate.
     */
    private static boolean looksUncustomizedColor(Nation nation) {
        // The default color and the id-derived color both count as unset.
        if (nation.color().equals(NationColor.defaultColor())) return true;
        return nation.color().equals(NationColor.assignedFor(nation.id()));
    }
}
