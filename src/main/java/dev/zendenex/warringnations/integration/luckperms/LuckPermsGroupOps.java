package dev.zendenex.warringnations.integration.luckperms;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/** Small surface over the LuckPerms group operations the nation mirroring needs. */
public interface LuckPermsGroupOps {
    boolean available();

    CompletableFuture<?> createGroup(String groupName);

    void setPrefix(String groupName, String prefix);

    void addMember(String groupName, UUID playerId);

    void removeMember(String groupName, UUID playerId);
}
