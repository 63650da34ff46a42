// Stand-in for FTB Teams' Team (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.api;

import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

import java.util.Collection;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A team: a player's personal team, or a party with an owner, officers and members. */
public interface Team {
    UUID getId();

    /** The display name. */
    Component getName();

    /** The display name in the team's colour. */
    default Component getColoredName() {
        return getName().copy().withColor(getProperty(TeamProperties.COLOR).rgb());
    }

    /** A name usable in commands (no spaces). */
    String getShortName();

    boolean isPartyTeam();

    boolean isPlayerTeam();

    UUID getOwner();

    <T> T getProperty(TeamProperty<T> property);

    <T> void setProperty(TeamProperty<T> property, T value);

    TeamPropertyCollection getProperties();

    /** Free-form data other mods keep on the team (saved with it). */
    CompoundTag getExtraData();

    void markDirty();

    /** Members whose rank is {@code minRank} or above, with their ranks. */
    Map<UUID, TeamRank> getPlayersByRank(TeamRank minRank);

    Collection<ServerPlayer> getOnlineMembers();
}
