package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbchunks.data.ClaimedChunkManagerImpl;
import dev.ftb.mods.ftbchunks.net.SendGeneralDataPacket;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimProtectionPolicy;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.village.Village;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.piston.PistonStructureResolver;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridge between FTB's mechanics and WN's domain logic.
 *
 * <p>The static methods in this class let FTB-side code consult WN's state. WN supplies that
 * state via {@link #install(Supplier)}; until then every check sees no state.</p>
 */
public final class WnFtbHooks {

    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/ClaimProtection");

    /**
     * Until install runs, this yields null and every hook below takes its "no state" branch.
     */
    private static volatile Supplier<WnWorldState> worldState = () -> null;

    // The explosion currently being processed, set around it so the claim check can resolve its actor.
    private static volatile Level currentExplosionLevel;
    /**
     * A single slot shared by all threads: a nested beginExplosion overwrites the outer one, and
     * endExplosion clears both fields rather than restoring them.
     */
    private static volatile Explosion currentExplosion;

    private WnFtbHooks() {
    }

    /**
     * The supplier may still return null later; every hook re-reads it on each call and handles
     * that case.
     */
    public static void install(Supplier<WnWorldState> worldState) {
        WnFtbHooks.worldState = worldState;
    }

    /**
     * Whether WN's claim policy lets the player modify the claim at the position; logs when only
     * the operator bypass allowed it.
     */
    public static boolean allowsWarInteraction(Entity entity, BlockPos pos) {
        // Non-player entities never get a war interaction allowed.
        if (entity instanceof ServerPlayer player) {
            WnWorldState state = worldState.get();
            if (state == null) {
                return false;
            }
            // The arithmetic shift floors, so negative coordinates map correctly: x=-1 gives chunk
            // -1 and x=-17 gives chunk -2.
            ClaimKey key = ClaimKey.of(
                    player.serverLevel().dimension().location().toString(),
                    pos.getX() >> 4, pos.getZ() >> 4);
            boolean hasPermissions = player.hasPermissions(2);
            boolean allowed = ClaimProtectionPolicy.mayModify(key, player.getUUID(),
                    state.claims(), state.nations(), state.composableWars(), state.diplomacy(),
                    state.claimAccess(), state.subordination(), hasPermissions) == ClaimProtectionPolicy.Decision.ALLOW;
            // Re-evaluated with the bypass off only for permitted operators, to detect when the
            // operator bypass alone was decisive; the result returned is unchanged.
            if (allowed && hasPermissions
                    && ClaimProtectionPolicy.mayModify(key, player.getUUID(),
                    state.claims(), state.nations(), state.composableWars(), state.diplomacy(),
                    state.claimAccess(), state.subordination(), false) == ClaimProtectionPolicy.Decision.DENY) {
                LOGGER.warn("{} ({}) modified a claim at {} solely via the operator bypass (hasPermissions(2)=true, not a member/ally/war-belligerent there). If this player isn't actually a real server operator, check whether LuckPerms or another mod is granting vanilla op status.",
                        player.getName().getString(), player.getUUID(), pos);
            }
            return allowed;
        }
        return false;
    }

    /** Hard-lock: players who are neither village members nor operators cannot interact inside village-claimed chunks. */
    public static boolean villageDeniesInteraction(Entity entity, BlockPos pos) {
        if (entity instanceof ServerPlayer player) {
            WnWorldState state = worldState.get();
            if (state == null) {
                // Here false means "not denied", so a missing state leaves interaction to the
                // other checks.
                return false;
            }
            ClaimKey key = ClaimKey.of(
                    player.serverLevel().dimension().location().toString(),
                    pos.getX() >> 4, pos.getZ() >> 4);
            java.util.Optional<Village> village = state.villages().villageAt(key);
            if (village.isEmpty()) {
                return false;
            }
            // Checked after the village lookup: operators are never denied inside a village chunk.
            if (player.hasPermissions(2)) {
                return false;
            }
            // Inside a village chunk, anyone who isn't a member is denied.
            return !village.get().hasMember(player.getUUID());
        }
        return false;
    }

    public static boolean isVillageClaimed(ClaimKey key) {
        WnWorldState state = worldState.get();
        return state != null && state.villages().villageAt(key).isPresent();
    }

    /** Claim cap for an FTB team: nation claim cap, solo cap for player teams, empty otherwise. */
    public static OptionalInt claimCapFor(Team team) {
        WnWorldState state = worldState.get();
        if (state == null) {
            return OptionalInt.empty();
        }
        // Nation teams are tested first, so a nation never falls back to the solo cap.
        if (WnTeamMeta.isNation(team)) {
            return OptionalInt.of(WnTeamMeta.read(team).claimCap(state.config()));
        }
        if (team.isPlayerTeam()) {
            return OptionalInt.of(state.config().soloClaimCap());
        }
        // Empty means WN imposes no cap on this team.
        return OptionalInt.empty();
    }

    public static boolean isDimensionExcluded(String dimension) {
        WnWorldState state = worldState.get();
        return state != null && state.config().excludedDimensions().contains(dimension);
    }

    /** Pushes the team's current claim data, including its limits, to its online members. */
    public static void refreshClaimLimits(NationId id) {
        // An unknown team id sends nothing.
        FTBTeamsAPI.api().getManager().getTeamByID(id.value()).ifPresent(team ->
                SendGeneralDataPacket.send(ClaimedChunkManagerImpl.getInstance().getOrCreateData(team),
                        team.getOnlineMembers()));
    }

    public static void beginExplosion(Level level, Explosion explosion) {
        currentExplosionLevel = level;
        currentExplosion = explosion;
    }

    public static void endExplosion() {
        currentExplosionLevel = null;
        currentExplosion = null;
    }

    /**
     * Whether the explosion currently in progress may affect the claimed chunk: only when
     * environment protection is on, the chunk is claimed, and the claim policy grants an
     * environmental exception to the explosion's actor.
     */
    public static boolean allowsWarExplosion(ChunkDimPos pos) {
        // Each volatile is read once, so the rest of the method works on the same values even if
        // endExplosion runs concurrently.
        Level level = currentExplosionLevel;
        Explosion explosion = currentExplosion;
        if (level == null || explosion == null) {
            // Outside a beginExplosion/endExplosion window no exception is granted.
            return false;
        }
        WnWorldState state = worldState.get();
        if (state == null || !state.config().claimEnvironmentProtection()) {
            return false;
        }
        // ChunkDimPos already holds chunk coordinates, so no shift is applied, unlike with a
        // BlockPos.
        ClaimKey key = ClaimKey.of(pos.dimension().location().toString(), pos.x(), pos.z());
        Optional<NationId> owner = state.claims().owner(key);
        if (owner.isEmpty()) {
            return false;
        }
        Optional<NationId> actor = resolveExplosionActor(level, explosion, state);
        return ClaimProtectionPolicy.environmentalException(owner.get(), actor,
                state.nations(), state.composableWars(), state.diplomacy(), state.subordination());
    }

    /**
     * The nation of the player behind the explosion if there is one, otherwise the owner of the
     * claim at the explosion's centre.
     */
    private static Optional<NationId> resolveExplosionActor(Level level, Explosion explosion, WnWorldState state) {
        // A player without a nation falls through to the claim owner at the explosion's centre.
        if (explosion.getIndirectSourceEntity() instanceof ServerPlayer player) {
            Optional<NationId> byPlayer = state.nations().findByPlayer(player.getUUID()).map(Nation::id);
            if (byPlayer.isPresent()) {
                return byPlayer;
            }
        }
        // containing floors the double centre, so -0.5 lands in block -1.
        BlockPos center = BlockPos.containing(explosion.center());
        ClaimKey key = ClaimKey.of(level.dimension().location().toString(), center.getX() >> 4, center.getZ() >> 4);
        // May be empty when the centre is unclaimed; the policy receives that empty actor.
        return state.claims().owner(key);
    }

    /**
     * Whether a piston in a claimed chunk may move its structure: every block pushed or destroyed
     * must lie in unclaimed land, in the piston's own claim, or in a claim for which the policy
     * grants the piston owner an environmental exception.
     */
    public static boolean allowsWarPiston(Level level, BlockPos pos, PistonStructureResolver resolver) {
        WnWorldState state = worldState.get();
        if (state == null || !state.config().claimEnvironmentProtection()) {
            return false;
        }
        String dim = level.dimension().location().toString();
        ClaimKey actorKey = ClaimKey.of(dim, pos.getX() >> 4, pos.getZ() >> 4);
        Optional<NationId> actor = state.claims().owner(actorKey);
        if (actor.isEmpty()) {
            // A piston in unclaimed land has no actor nation and is never allowed here.
            return false;
        }
        // Copied into a new list so addAll doesn't alter the resolver's own push list.
        List<BlockPos> touched = new ArrayList<>(resolver.getToPush());
        touched.addAll(resolver.getToDestroy());
        for (BlockPos block : touched) {
            ClaimKey key = ClaimKey.of(dim, block.getX() >> 4, block.getZ() >> 4);
            Optional<NationId> owner = state.claims().owner(key);
            // Both sides are Optionals; actor is known present, so equality means the same owning
            // nation.
            if (owner.isEmpty() || owner.equals(actor)) {
                continue;
            }
            if (!ClaimProtectionPolicy.environmentalException(owner.get(), actor,
                    state.nations(), state.composableWars(), state.diplomacy(), state.subordination())) {
                // One protected block rejects the whole move.
                return false;
            }
        }
        // Nothing pushed or destroyed also counts as allowed.
        return true;
    }

    /** Rank-gates FTB party invites via INVITE_MEMBERS; empty when the player has no nation or no state is installed. */
    public static Optional<Boolean> canInvite(ServerPlayer player) {
        WnWorldState state = worldState.get();
        if (state == null) {
            return Optional.empty();
        }
        // Empty when the player belongs to no nation.
        return state.nations().findByPlayer(player.getUUID())
                .map(nation -> nation.can(player.getUUID(), NationPermission.INVITE_MEMBERS));
    }

    /**
     * Checks a nation permission for the player at the given chunk. Non-nation teams always
     * allow.
     */
    public static boolean canModifyClaim(ServerPlayer player, Team team, NationPermission permission, ChunkDimPos pos) {
        // Does not consult the installed state, so it works even before install.
        if (!WnTeamMeta.isNation(team)) {
            return true;
        }
        Nation nation = WnTeamMeta.read(team);
        ClaimKey key = ClaimKey.of(pos.dimension().location().toString(), pos.x(), pos.z());
        return nation.canModifyClaim(player.getUUID(), permission, key);
    }
}
