package dev.zendenex.warringnations.integration.rank;

import java.util.Optional;
import java.util.UUID;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.group.Group;
import net.luckperms.api.model.user.User;

/**
 * The player's rank from the external rank-provider mod (LuckPerms), shown as its own bracketed
 * segment next to the nation tag: the player's LuckPerms primary group, by its display name when
 * the group has one. Every call is safe when LuckPerms is absent.
 */
public final class WnRankProvider {
    /** LuckPerms' group every player is in: a player whose primary group it is has no rank. */
    private static final String DEFAULT_GROUP = "default";

    private WnRankProvider() {}

    /** True when LuckPerms is loaded. */
    public static boolean available() {
        try {
            LuckPermsProvider.get();
            return true;
        } catch (IllegalStateException | LinkageError e) {
            return false;
        }
    }

    /**
     * The rank label of a player: empty when LuckPerms is absent, the player isn't loaded in it,
     * or the player's primary group is the default one.
     */
    public static Optional<String> rankLabel(UUID playerId) {
        try {
            LuckPerms luckPerms = LuckPermsProvider.get();
            User user = luckPerms.getUserManager().getUser(playerId);
            if (user == null) return Optional.empty();
            String primary = user.getPrimaryGroup();
            if (primary == null || primary.isEmpty() || primary.equalsIgnoreCase(DEFAULT_GROUP)) return Optional.empty();
            Group group = luckPerms.getGroupManager().getGroup(primary);
            String display = group == null ? null : group.getDisplayName();
            return Optional.of(display == null || display.isEmpty() ? primary : display);
        } catch (IllegalStateException | LinkageError e) {
            return Optional.empty();
        }
    }
}
