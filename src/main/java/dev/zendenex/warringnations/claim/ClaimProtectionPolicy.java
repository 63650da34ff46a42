package dev.zendenex.warringnations.claim;

import dev.zendenex.warringnations.diplomacy.DiplomacyStore;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.hierarchy.SubordinationRegistry;
import dev.zendenex.warringnations.protection.ProtectionPolicy;
import dev.zendenex.warringnations.war.composable.ComposableWarRegistry;

import java.util.Optional;
import java.util.UUID;

/**
 * Pure decision logic for claimed-land protection. Composes the per-chunk owner lookup with the
 * {@link ProtectionPolicy} rules. Stores in, decisions out.
 */
public final class ClaimProtectionPolicy {
    /**
     * Outcome of mayModify; DENY blocks the action.
     */
    public enum Decision {
        ALLOW,
        DENY
    }

    private ClaimProtectionPolicy() {
    }

    /** Player-attributable build/break/container decision. */
    public static Decision mayModify(
            ClaimKey key,
            UUID player,
            ClaimStore claims,
            NationDirectory nations,
            ComposableWarRegistry components,
            DiplomacyStore diplomacy,
            boolean containerInteraction
    ) {
        // Passes a null access store, so no per-player grant is honored.
        return mayModify(key, player, claims, nations, components, diplomacy, null, containerInteraction);
    }

    /**
     * Player-attributable build/break/container decision, honoring a per-chunk access grant
     * ({@link ClaimAccessStore}). {@code claimAccess} may be {@code null}, in which case no
     * player-specific grant is honored.
     */
    public static Decision mayModify(
            ClaimKey key,
            UUID player,
            ClaimStore claims,
            NationDirectory nations,
            ComposableWarRegistry components,
            DiplomacyStore diplomacy,
            ClaimAccessStore claimAccess,
            boolean containerInteraction
    ) {
        // No subordination registry is passed on to the war check.
        return mayModify(key, player, claims, nations, components, diplomacy, claimAccess, null, containerInteraction);
    }

    /** As above, with subordination considered when checking for war. */
    public static Decision mayModify(
            ClaimKey key,
            UUID player,
            ClaimStore claims,
            NationDirectory nations,
            ComposableWarRegistry components,
            DiplomacyStore diplomacy,
            ClaimAccessStore claimAccess,
            SubordinationRegistry subordination,
            boolean containerInteraction
    ) {
        Optional<NationId> ownerOpt = claims.owner(key);
        // Unclaimed land is allowed at once, before any grant or nation lookup.
        if (ownerOpt.isEmpty()) {
            return Decision.ALLOW;
        }
        // A player holding an in-effect access grant on this chunk may modify it.
        if (claimAccess != null && claimAccess.hasAccess(key, player, claims)) {
            return Decision.ALLOW;
        }
        NationId owner = ownerOpt.get();
        // A player in no nation gets an empty actorNation, which counts as not at war and NEUTRAL
        // below.
        Optional<NationId> actorNation = nations.findByPlayer(player).map(Nation::id);
        boolean hostileContested = actorNation
                .map(attacker -> WarExposureResolver.areAtWar(attacker, owner, components, subordination))
                .orElse(false);
        // If the owner is missing from the directory, allowAllyBuild defaults to true.
        boolean blocked = ProtectionPolicy.isProtected(
                owner,
                actorNation,
                actorNation
                        .map(attacker -> diplomacy.relation(attacker, owner))
                        .orElse(RelationState.NEUTRAL),
                hostileContested,
                containerInteraction,
                nations.findById(owner)
                        .map(Nation::allowAllyBuild)
                        .orElse(true)
        );
        return blocked ? Decision.DENY : Decision.ALLOW;
    }

    public static boolean isClaimed(ClaimKey key, ClaimStore claims) {
        return claims.owner(key).isPresent();
    }

    /** A piston may not move into a claimed chunk owned by anyone other than the source chunk's owner. */
    public static boolean pistonBlocked(ClaimKey source, ClaimKey destination, ClaimStore claims) {
        // An unclaimed destination never blocks.
        Optional<NationId> destinationOwner = claims.owner(destination);
        if (destinationOwner.isEmpty()) {
            return false;
        }
        // Compares Optionals, so an unclaimed source against a claimed destination is blocked, and
        // the same owner on both sides passes.
        return !destinationOwner.equals(claims.owner(source));
    }

    /** Whether an environmental change from {@code attacker}'s side may affect {@code owner}'s land. */
    public static boolean environmentalException(
            NationId owner,
            Optional<NationId> attacker,
            NationDirectory nations,
            ComposableWarRegistry components,
            DiplomacyStore diplomacy
    ) {
        return environmentalException(owner, attacker, nations, components, diplomacy, null);
    }

    /** As above, with subordination considered when checking for war. */
    public static boolean environmentalException(
            NationId owner,
            Optional<NationId> attacker,
            NationDirectory nations,
            ComposableWarRegistry components,
            DiplomacyStore diplomacy,
            SubordinationRegistry subordination
    ) {
        // No attacker means no war and a NEUTRAL relation.
        boolean atWar = attacker
                .map(nation -> WarExposureResolver.areAtWar(nation, owner, components, subordination))
                .orElse(false);
        // Inverts isProtected, so true means the change may proceed; it is never treated as a
        // container interaction.
        return !ProtectionPolicy.isProtected(
                owner,
                attacker,
                attacker.map(nation -> diplomacy.relation(nation, owner))
                        .orElse(RelationState.NEUTRAL),
                atWar,
                false,
                nations.findById(owner)
                        .map(Nation::allowAllyBuild)
                        .orElse(true)
        );
    }
}
