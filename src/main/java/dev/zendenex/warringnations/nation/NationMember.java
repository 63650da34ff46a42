/*
 * Immutable record of one player's membership: a required player id, a role, a join time in epoch
 * milliseconds, and an optional role expiry tick that is null when unset.
 */
package dev.zendenex.warringnations.nation;

import java.util.Objects;
import java.util.UUID;

public record NationMember(UUID playerId, NationRoleId roleId, long joinedAt, Long roleExpiresAtTick) {
    public NationMember {
        Objects.requireNonNull(playerId);
    }

    public NationMember(UUID playerId, NationRoleId roleId) {
        this(playerId, roleId, System.currentTimeMillis());
    }

    public NationMember(UUID playerId, NationRoleId roleId, long joinedAt) {
        this(playerId, roleId, joinedAt, null);
    }

    /**
     * Changing the role this way clears any expiry; the two-argument form sets a new one. Both
     * keep the player id and join time.
     */
    public NationMember withRoleId(NationRoleId newRoleId) {
        return new NationMember(playerId, newRoleId, joinedAt, null);
    }

    public NationMember withRoleId(NationRoleId newRoleId, Long expiresAtTick) {
        return new NationMember(playerId, newRoleId, joinedAt, expiresAtTick);
    }
}
