// Stand-in for FTB Teams' AbstractTeamBase (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbteams.data;

import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.api.property.TeamProperty;
import dev.ftb.mods.ftbteams.api.property.TeamPropertyCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** A team's id, members with ranks, properties and extra data. */
public abstract class AbstractTeamBase implements Team {
    protected final TeamManager manager;
    private final UUID id;
    protected final Map<UUID, TeamRank> ranks = new LinkedHashMap<>();
    private final TeamPropertyCollection properties = new TeamPropertyCollectionImpl();
    private final CompoundTag extraData = new CompoundTag();
    private boolean dirty;

    protected AbstractTeamBase(TeamManager manager, UUID id) {
        this.manager = manager;
        this.id = id;
    }

    @Override
    public UUID getId() {
        return id;
    }

    @Override
    public Component getName() {
        return Component.literal(getProperty(TeamProperties.DISPLAY_NAME));
    }

    @Override
    public String getShortName() {
        String s = getProperty(TeamProperties.DISPLAY_NAME).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_]", "_");
        return s.isEmpty() ? id.toString().substring(0, 8) : s;
    }

    @Override
    public <T> T getProperty(TeamProperty<T> property) {
        return properties.get(property);
    }

    @Override
    public <T> void setProperty(TeamProperty<T> property, T value) {
        properties.set(property, value);
        markDirty();
    }

    @Override
    public TeamPropertyCollection getProperties() {
        return properties;
    }

    @Override
    public CompoundTag getExtraData() {
        return extraData;
    }

    /**
     * The dirty flag is only set here and never read, so this stub saves nothing because of it. In
     * FTB Teams, markDirty marks the team to be saved.
     */
    @Override
    public void markDirty() {
        dirty = true;
    }

    /** Sets (adds or changes) a member's rank. */
    public void addMember(UUID playerId, TeamRank rank) {
        ranks.put(playerId, rank);
        markDirty();
    }

    /** All members with their ranks. */
    public Map<UUID, TeamRank> getMembers() {
        // This stub returns a read-only map of ranks, while FTB Teams' getMembers returns a set of
        // member ids.
        return Collections.unmodifiableMap(ranks);
    }

    @Override
    public Map<UUID, TeamRank> getPlayersByRank(TeamRank minRank) {
        Map<UUID, TeamRank> out = new LinkedHashMap<>();
        ranks.forEach((player, rank) -> {
            if (rank.compareTo(minRank) >= 0) out.put(player, rank);
        });
        return out;
    }

    @Override
    public Collection<ServerPlayer> getOnlineMembers() {
        MinecraftServer server = manager.getServer();
        List<ServerPlayer> out = new ArrayList<>();
        if (server == null) return out;
        for (UUID member : ranks.keySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(member);
            if (player != null) out.add(player);
        }
        return out;
    }

    @Override
    public String toString() {
        return getShortName() + "#" + id;
    }
}
