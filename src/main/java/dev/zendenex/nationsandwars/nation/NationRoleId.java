package dev.zendenex.nationsandwars.nation;

import java.util.Objects;
import java.util.UUID;

/**
 * Strongly-typed identifier for a {@link NationCustomRole}. A {@link NationMember}
 * points at one of these.
 */
public record NationRoleId(UUID value) {

    /**
     * A null UUID is rejected; toString prints the bare UUID text.
     */
    public NationRoleId {
        Objects.requireNonNull(value);
    }

    public static NationRoleId random() {
        return new NationRoleId(UUID.randomUUID());
    }

    public static NationRoleId of(UUID uuid) {
        return new NationRoleId(uuid);
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
