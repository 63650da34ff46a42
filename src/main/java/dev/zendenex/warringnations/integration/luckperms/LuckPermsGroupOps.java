package dev.zendenex.warringnations.integration.luckperms;

import java.util.UUID;

/** Small surface over the LuckPerms group operations the nation mirroring needs. */
public interface LuckPermsGroupOps {
    /**
     * Checked before every sync event; false makes the listener skip that event entirely.
     */
    boolean available();

    void createGroup(String groupName);

    void setPrefix(String groupName, String prefix);

    void addMember(String groupName, UUID playerId);

    void removeMember(String groupName, UUID playerId);
}
