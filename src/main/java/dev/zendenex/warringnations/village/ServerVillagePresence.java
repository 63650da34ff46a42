/*
 * Counts online players standing in a village's claimed chunks: attackersIn tallies non-member
 * players per foreign nation, and defendersIn counts members plus owning-nation players. Both look
 * up the village's claim set first, return empty or zero when it has none, and then test each
 * player's current chunk from chunkOf against that set.
 */
package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * The real {@link VillagePresence}: derives who is standing in each village's
 * claimed chunks from the online players, and tags each player with their nation.
 */
public final class ServerVillagePresence implements VillagePresence {
	private final MinecraftServer server;
	private final WnWorldState state;

	public ServerVillagePresence(MinecraftServer server, WnWorldState state) {
		this.server = server;
		this.state = state;
	}

	@Override
	public Map<NationId, Integer> attackersIn(Village village) {
		Set<ClaimKey> claims = state.villages().claimsFor(village.id());
		if (claims.isEmpty()) {
			return Map.of();
		}
		// Null for a standalone village, so nation.equals(owner) below is never true and every
		// nation-affiliated non-member inside counts as an attacker.
		NationId owner = village.owningNation().orElse(null);
		Map<NationId, Integer> counts = new HashMap<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			// Members are skipped before the chunk test, even when their own nation differs from
			// the owner.
			if (village.hasMember(player.getUUID())) {
				continue; // residents are defenders, never attackers
			}
			if (!claims.contains(chunkOf(player))) {
				continue;
			}
			NationId nation = state.nations().nationIdForPlayer(player.getUUID()).orElse(null);
			if (nation == null || nation.equals(owner)) {
				continue; // only foreign-nation players besiege
			}
			// For example, two players of one nation in the claims yield a single entry for that
			// nation with value 2.
			counts.merge(nation, 1, Integer::sum);
		}
		return counts;
	}

	@Override
	public int defendersIn(Village village) {
		Set<ClaimKey> claims = state.villages().claimsFor(village.id());
		if (claims.isEmpty()) {
			return 0;
		}
		// With a null owner, only village members can count as defenders.
		NationId owner = village.owningNation().orElse(null);
		int defenders = 0;
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (!claims.contains(chunkOf(player))) {
				continue;
			}
			// Defended by its own residents or its owning nation's members.
			if (village.hasMember(player.getUUID())
					|| (owner != null && owner.equals(state.nations().nationIdForPlayer(player.getUUID()).orElse(null)))) {
				defenders++;
			}
		}
		return defenders;
	}

	private static ClaimKey chunkOf(ServerPlayer player) {
		// Builds the key from the dimension id string and chunk x/z, the form looked up in the
		// claim set.
		return ClaimKey.of(
				player.serverLevel().dimension().location().toString(),
				player.chunkPosition().x,
				player.chunkPosition().z
		);
	}
}
