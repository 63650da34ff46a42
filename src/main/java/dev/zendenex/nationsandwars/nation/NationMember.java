package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * A nation membership record.
 *
 * <p>The role is a {@link NationRoleId} into the nation's custom-role catalog; a
 * {@code null} role marks the member as the leader.
 *
 * @param joinedAt millis epoch when the player joined
 */
public record NationMember(
        UUID playerId,
        NationRoleId roleId,
        long joinedAt
) {

    public NationMember {
        // Only the player is required; a null roleId is allowed and marks the leader.
        Objects.requireNonNull(playerId);
    }

    public NationMember(UUID playerId, NationRoleId roleId) {
        // Stamps the join time with the current wall-clock millis.
        this(playerId, roleId, System.currentTimeMillis());
    }

    public NationMember withRoleId(NationRoleId newRoleId) {
        // Keeps the original join time. Passing null makes the member the leader.
        return new NationMember(playerId, newRoleId, joinedAt);
    }

    public boolean isLeader() {
        return roleId == null;
    }
}
