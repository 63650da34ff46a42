/*
 * Assigns one of a nation's custom roles to a member, optionally with an expiry time. The
 * four-argument overload passes a null expiry. Each check returns its own result, and the nation
 * is re-added and its events published only when the role actually changes.
 */
package dev.zendenex.warringnations.command;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.api.NationActionResult;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationPermission;

import java.util.Optional;
import java.util.UUID;

/**
 * Role assignment flows.
 */
public final class NationRoleActions {
    private NationRoleActions() {
    }

    public static NationActionResult setRole(WnWorldState state, UUID actorId, UUID targetId, String roleName) {
        return setRole(state, actorId, targetId, roleName, null);
    }

    /**
     * Order of checks: actor in a nation, MANAGE_ROLES permission, target is a member, target not
     * the leader, role exists by name, actor outranks target, actor may grant the role's rank. The
     * role's rank is looked up before the outranks check.
     */
    public static NationActionResult setRole(WnWorldState state, UUID actorId, UUID targetId, String roleName, Long expiresAtEpochMillis) {
        Optional<Nation> own = state.nations().findByPlayer(actorId);
        if (own.isEmpty()) {
            return NationActionResult.ACTOR_NOT_IN_A_NATION;
        }
        Nation nation = own.get();
        if (!nation.can(actorId, NationPermission.MANAGE_ROLES)) {
            return NationActionResult.ACTOR_LACKS_PERMISSION;
        }
        if (!nation.hasMember(targetId)) {
            return NationActionResult.TARGET_NOT_FOUND;
        }
        if (targetId.equals(nation.leader())) {
            return NationActionResult.TARGET_IS_LEADER;
        }
        Optional<NationCustomRole> roleOpt = nation.roles().byName(roleName);
        if (roleOpt.isEmpty()) {
            return NationActionResult.ROLE_NOT_FOUND;
        }
        // orElseThrow means a role found by name but with no rank throws NoSuchElementException
        // rather than returning a result.
        int roleRank = nation.roles().rankOf(roleOpt.get().id()).orElseThrow();
        if (!nation.outranks(actorId, targetId)) {
            return NationActionResult.TARGET_OUTRANKED;
        }
        if (!nation.canGrantRank(actorId, roleRank)) {
            return NationActionResult.ROLE_TOO_SENIOR;
        }
        var events = nation.setRoleWithExpiry(
                state.nations(), targetId, roleOpt.get().id(), expiresAtEpochMillis);
        // An empty event list is reported as TARGET_ALREADY_HAS_ROLE, and the nation is then
        // neither re-added nor announced.
        if (events.isEmpty()) {
            return NationActionResult.TARGET_ALREADY_HAS_ROLE;
        }
        state.nations().add(nation);
        state.bus().publishAll(events);
        return NationActionResult.OK;
    }
}
