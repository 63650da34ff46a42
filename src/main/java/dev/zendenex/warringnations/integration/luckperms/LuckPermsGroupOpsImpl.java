/*
 * Applies nation group changes through the LuckPerms API, fetching the provider again on every
 * call instead of keeping it. Each operation wraps its work in a catch-all that logs a warning
 * rather than throwing, and asynchronous failures are logged through exceptionally. Only
 * createGroup hands back its future, so callers can chain follow-up work such as setting a prefix.
 * The only shared state is the logger and the single instance.
 */
package dev.zendenex.warringnations.integration.luckperms;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.node.NodeType;
import net.luckperms.api.node.types.InheritanceNode;
import net.luckperms.api.node.types.PrefixNode;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Real {@link LuckPermsGroupOps} backed by the LuckPerms API; every call is safe when LuckPerms is absent. */
public final class LuckPermsGroupOpsImpl implements LuckPermsGroupOps {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/LuckPermsSync");

    /**
     * Single shared instance; the private constructor prevents any others.
     */
    public static final LuckPermsGroupOpsImpl INSTANCE = new LuckPermsGroupOpsImpl();

    private LuckPermsGroupOpsImpl() {}

    @Override
    public boolean available() {
        // LuckPermsProvider.get throws IllegalStateException before the API is loaded, and
        // LinkageError surfaces when the LuckPerms classes are missing at runtime.
        try {
            LuckPermsProvider.get();
            return true;
        } catch (IllegalStateException | LinkageError e) {
            return false;
        }
    }

    @Override
    public CompletableFuture<?> createGroup(String groupName) {
        try {
            LuckPerms luckPerms = LuckPermsProvider.get();
            // Turning a failure into a null result makes the future complete normally, so a
            // caller's thenRun still fires after a failed create.
            return luckPerms.getGroupManager().createAndLoadGroup(groupName)
                .exceptionally(error -> {
                    LOGGER.warn("Failed to create/load LuckPerms group '{}'", groupName, error);
                    return null;
                });
        } catch (Throwable error) {
            LOGGER.warn("createGroup('{}') threw", groupName, error);
            // Returning an already-completed future lets chained continuations run at once, even
            // when the lookup itself failed.
            return CompletableFuture.completedFuture(null);
        }
    }

    @Override
    public void setPrefix(String groupName, String prefix) {
        try {
            LuckPerms luckPerms = LuckPermsProvider.get();
            luckPerms.getGroupManager().modifyGroup(groupName, group -> {
                // Clearing every existing prefix node first means a rename replaces the old prefix
                // instead of stacking a second one beside it; the new one gets weight 100.
                group.data().clear(NodeType.PREFIX.predicate());
                group.data().add(PrefixNode.builder(prefix, 100).build());
            }).exceptionally(error -> {
                LOGGER.warn("Failed to set prefix on LuckPerms group '{}'", groupName, error);
                return null;
            });
        } catch (Throwable error) {
            LOGGER.warn("setPrefix('{}') threw", groupName, error);
        }
    }

    @Override
    public void addMember(String groupName, UUID playerId) {
        try {
            LuckPerms luckPerms = LuckPermsProvider.get();
            // Group membership is stored as an inheritance node on the user, so adding that node
            // places the player in the group.
            luckPerms.getUserManager().modifyUser(playerId, user ->
                user.data().add(InheritanceNode.builder(groupName).build())
            ).exceptionally(error -> {
                LOGGER.warn("Failed to add {} to LuckPerms group '{}'", playerId, groupName, error);
                return null;
            });
        } catch (Throwable error) {
            LOGGER.warn("addMember({}, '{}') threw", playerId, groupName, error);
        }
    }

    @Override
    public void removeMember(String groupName, UUID playerId) {
        try {
            LuckPerms luckPerms = LuckPermsProvider.get();
            luckPerms.getUserManager().modifyUser(playerId, user ->
                user.data().remove(InheritanceNode.builder(groupName).build())
            ).exceptionally(error -> {
                LOGGER.warn("Failed to remove {} from LuckPerms group '{}'", playerId, groupName, error);
                return null;
            });
        } catch (Throwable error) {
            LOGGER.warn("removeMember({}, '{}') threw", playerId, groupName, error);
        }
    }
}
