package dev.zendenex.warringnations.integration.ftb;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.api.TeamRank;
import dev.ftb.mods.ftbteams.api.property.TeamProperties;
import dev.ftb.mods.ftbteams.data.AbstractTeamBase;
import dev.ftb.mods.ftbteams.data.PartyTeam;
import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationEvents;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationNames;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * FTB Teams implementation of {@link NationDirectory}. Each nation IS an FTB {@code PartyTeam},
 * so it uses FTB Teams' id, owner, membership and persistence; WN-specific data rides along in
 * the team's properties (see {@link WnTeamMeta}). A nation's id is its team's id.
 */
public class FtbNations extends NationDirectory {

    private final Supplier<MinecraftServer> serverSupplier;

    /** Set while this directory itself joins or kicks a party member: the nation publishes that change itself. */
    static boolean membershipChange;

    public FtbNations(Supplier<MinecraftServer> serverSupplier) {
        this.serverSupplier = serverSupplier;
    }

    private TeamManager manager() {
        return FTBTeamsAPI.api().getManager();
    }

    /** Server console command source used for FTB team operations. */
    private CommandSourceStack consoleSource() {
        return serverSupplier.get().createCommandSourceStack();
    }

    // --- Read ---

    @Override
    public Optional<Nation> findById(NationId id) {
        // An existing FTB team that is not marked as a nation yields empty.
        return manager().getTeamByID(id.value())
                .filter(WnTeamMeta::isNation)
                .map(WnTeamMeta::read);
    }

    @Override
    public Optional<Nation> findByPlayer(UUID playerId) {
        // A player whose team is not a nation, such as a personal team, yields empty.
        return manager().getTeamForPlayerID(playerId)
                .filter(WnTeamMeta::isNation)
                .map(WnTeamMeta::read);
    }

    @Override
    public Optional<NationId> nationIdForPlayer(UUID playerId) {
        return manager().getTeamForPlayerID(playerId)
                .filter(WnTeamMeta::isNation)
                .map(t -> new NationId(t.getId()));
    }

    @Override
    public Collection<Nation> all() {
        List<Nation> out = new ArrayList<>();
        for (Team t : manager().getTeams()) {
            if (WnTeamMeta.isNation(t)) out.add(WnTeamMeta.read(t));
        }
        return out;
    }

    @Override
    public int count() {
        int n = 0;
        for (Team t : manager().getTeams()) {
            if (WnTeamMeta.isNation(t)) n++;
        }
        return n;
    }

    @Override
    public void clear() {
        // FTB persists its own team state; there is no adapter-side directory cache to wipe.
    }

    // --- Write ---

    @Override
    public void add(Nation nation) {
        // The team is created by mintNationId() before add() is called; here we only stamp the
        // WN metadata onto it.
        Team team = manager().getTeamByID(nation.id().value()).orElse(null);
        // add() never creates a team; a missing team means the mint step was skipped.
        if (team == null) {
            throw new IllegalStateException(
                    "No FTB team for new nation " + nation.id() + ": mintNationId() must create the team "
                            + "before Nation.create() calls add()");
        }
        WnTeamMeta.write(team, nation);
    }

    @Override
    public void remove(NationId id) {
        manager().getTeamByID(id.value()).ifPresent(t -> {
            // Teams that are not party teams are left untouched without error.
            if (t instanceof PartyTeam pt) {
                try {
                    // Disbanded via the console source, regardless of who is online.
                    pt.forceDisband(consoleSource());
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException("Failed to disband FTB team for nation " + id, e);
                }
            }
        });
    }

    // --- Membership (player -> nation) ---

    @Override
    public void indexPlayer(UUID playerId, NationId id) {
        // Uses the online player's profile when available, otherwise a profile built from the id
        // only (name unknown offline).
        manager().getTeamByID(id.value()).ifPresent(t -> {
            if (t instanceof PartyTeam pt) {
                ServerPlayer sp = serverSupplier.get().getPlayerList().getPlayer(playerId);
                // An offline player gets a profile with an empty name, and a null player is passed
                // to join.
                GameProfile profile = sp != null ? sp.getGameProfile() : new GameProfile(playerId, "");
                // Set only for the duration of join and cleared in finally, even when join throws.
                membershipChange = true;
                try {
                    pt.join(sp, profile);
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException("Failed to join FTB party for nation " + id, e);
                } finally {
                    membershipChange = false;
                }
            }
        });
    }

    @Override
    public void unindexPlayer(UUID playerId) {
        // Kicks the player from whatever party team they currently belong to.
        manager().getTeamForPlayerID(playerId).ifPresent(t -> {
            if (t instanceof PartyTeam pt) {
                membershipChange = true;
                try {
                    // The kick profile carries only the player id with an empty name.
                    pt.kick(consoleSource(), List.of(new GameProfile(playerId, "")));
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException("Failed to remove player " + playerId + " from FTB party", e);
                } finally {
                    membershipChange = false;
                }
            }
        });
    }

    // --- Roles (ord 0 == FTB OFFICER) ---

    @Override
    public void onRoleChanged(NationId id, UUID memberId, int lpOrdinal) {
        // Ordinal 0 becomes FTB OFFICER; anything else becomes a plain MEMBER. markDirty persists.
        manager().getTeamByID(id.value()).ifPresent(t -> {
            if (t instanceof AbstractTeamBase atb) {
                // For example, ordinals 1 and 2 both map to MEMBER.
                atb.addMember(memberId, lpOrdinal == 0 ? TeamRank.OFFICER : TeamRank.MEMBER);
                t.markDirty();
            }
        });
    }

    @Override
    public void onRenamed(NationId id, String newName) {
        // The new name is stored in the team's DISPLAY_NAME property in storage form.
        manager().getTeamByID(id.value())
                .ifPresent(t -> t.setProperty(TeamProperties.DISPLAY_NAME, NationNames.toStorage(newName)));
    }

    @Override
    public void onLeaderChanged(NationId id, UUID previousLeader, UUID newLeader) {
        // Ownership is transferred to a profile built from the new leader's id with a placeholder
        // name; previousLeader is not used here.
        manager().getTeamByID(id.value()).ifPresent(t -> {
            if (t instanceof PartyTeam pt) {
                try {
                    pt.transferOwnership(consoleSource(), new GameProfile(newLeader, "wn"));
                } catch (CommandSyntaxException e) {
                    throw new IllegalStateException("Failed to transfer FTB ownership for nation " + id, e);
                }
            }
        });
    }

    @Override
    public List<DomainEvent> adoptExternalParty(String name) {
        // The checks run before markAsNation, so a rejected party is never marked.
        Team team = manager().getTeamByName(name)
                .orElseThrow(() -> new IllegalStateException(
                        "No FTB party named '" + name + "'"));
        if (!team.isPartyTeam()) {
            throw new IllegalStateException(
                    "'" + name + "' is not a party team (it's a personal or server team)");
        }
        if (WnTeamMeta.isNation(team)) {
            throw new IllegalStateException("'" + name + "' is already a Warring Nations nation");
        }
        WnTeamMeta.markAsNation(team);
        NationId nid = new NationId(team.getId());
        // The event uses the team's current display name and its current owner.
        return List.of(new NationEvents.Created(nid, team.getName().getString(), team.getOwner()));
    }

    @Override
    public NationId mintNationId(UUID leaderId, String name) {
        // createPartyTeam requires a live owner ServerPlayer, so the founder must be online.
        ServerPlayer owner = serverSupplier.get().getPlayerList().getPlayer(leaderId);
        if (owner == null) {
            throw new IllegalStateException("Founder must be online to create a nation (FTB party creation requires it)");
        }
        // The guard flag marks this team creation as a nation mint; try/finally clears it even if
        // createPartyTeam throws. The new team's id is returned as the NationId.
        FtbMintGuard.begin();
        Team team;
        try {
            // The name is converted to storage form exactly as onRenamed does later.
            team = manager().createPartyTeam(owner, NationNames.toStorage(name), null, null);
        } catch (CommandSyntaxException e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            FtbMintGuard.end();
        }
        return new NationId(team.getId());
    }
}
