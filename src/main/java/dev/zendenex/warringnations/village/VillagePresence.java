package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Map;

/**
 * What's standing inside a village's claimed chunks — the roster the siege
 * model ({@link VillageSiegeService}) needs, kept behind a port so the capture
 * rule is independent of a live server. The Minecraft-coupled implementation is
 * {@link ServerVillagePresence}.
 */
public interface VillagePresence {
	/**
	 * Attacker nations currently in the village's territory, mapped to their player
	 * count there. The village's own members and its owning nation are not attackers.
	 * Empty for a territory-less village.
	 */
	Map<NationId, Integer> attackersIn(Village village);

	/** Defenders currently in the village's territory (its members and/or owner). */
	int defendersIn(Village village);
}
