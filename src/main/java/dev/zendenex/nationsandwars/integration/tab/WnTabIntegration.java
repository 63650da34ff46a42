package dev.zendenex.nationsandwars.integration.tab;

import dev.zendenex.nationsandwars.WnWorldState;
import dev.zendenex.nationsandwars.integration.rank.WnRankProvider;
import dev.zendenex.nationsandwars.nation.Nation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.neznamy.tab.api.TabAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TAB bridge: exposes the nation tag as the placeholder {@code %warringnations_tag%}
 * so it can be added to a group's tagprefix/tabprefix and shown in the tab list and
 * nametags.
 *
 * <p>TAB calls live inside methods guarded by {@link #available()}. The placeholder
 * reads a cached value per player, refreshed from the player's own nation.
 */
public final class WnTabIntegration {
	private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/TAB");

	/**
	 * Admins must write this exact string into TAB's config for the tag to appear.
	 */
	private static final String PLACEHOLDER = "%warringnations_tag%";

	/** Refresh interval in milliseconds passed to TAB for the placeholder. */
	private static final int REFRESH_MS = 500;

	/** Player UUID to rendered tag. Written by {@link #refresh}, read by the placeholder fetch. */
	private static final Map<UUID, String> CACHE = new ConcurrentHashMap<>();

	private WnTabIntegration() {
	}

	/** True only if the TAB API is present on this server. */
	public static boolean available() {
		try {
			// A null instance also counts as unavailable.
			return TabAPI.getInstance() != null;
		} catch (LinkageError ignored) {
			return false;
		}
	}

	/** Registers the placeholder with TAB. Safe to call unconditionally; no-op without TAB. */
	public static void register() {
		if (!available()) return;
		// The fetch only reads CACHE and never world state. A player with no cached entry renders
		// as an empty string.
		TabAPI.getInstance().getPlaceholderManager().registerPlayerPlaceholder(
				PLACEHOLDER, REFRESH_MS, player -> CACHE.getOrDefault(player.getUniqueId(), ""));
		LOGGER.info("TAB detected: nation tag exposed as {}. Add it to tagprefix/tabprefix in "
				+ "TAB's groups.yml (or users.yml) to show it in nametags/tab list.", PLACEHOLDER);
	}

	/**
	 * Recomputes a player's cached tag from the world state. Call whenever the
	 * player's nation membership may have changed. No-op without TAB.
	 */
	public static void refresh(WnWorldState state, UUID player) {
		if (!available()) return;
		// No nation, or a nation with an empty tag, yields "".
		String tag = state.nations().findByPlayer(player)
				.filter(nation -> !nation.tag().isEmpty())
				.map(nation -> render(state, player, nation))
				.orElse("");
		// Removing rather than storing "" keeps CACHE limited to tagged players. Both cases read
		// as "" through getOrDefault.
		if (tag.isEmpty()) CACHE.remove(player);
		else CACHE.put(player, tag);
	}

	/** Drops a player's cached tag. */
	public static void remove(UUID player) {
		// No TAB check is needed; without TAB, refresh never fills CACHE.
		CACHE.remove(player);
	}

	/** Player rank (optional) then nation tag in the nation's tag color. */
	private static String render(WnWorldState state, UUID player, Nation nation) {
		StringBuilder tag = new StringBuilder();
		if (state.config().showRankTag()) {
			// A rank prefix appears only when the config enables it and a label exists.
			WnRankProvider.rankLabel(player).ifPresent(label -> tag.append("[").append(label).append("] "));
		}
		// Tag "ABC" with color 0xFF3366CC renders "[&#3366ccABC&r]". The &r ends the color before
		// the closing bracket.
		tag.append("[").append(hexColor(nation.color().argb())).append(nation.tag()).append("&r]");
		return tag.toString();
	}

	/** A nation color as a TAB inline {@code &#RRGGBB} hex code (alpha dropped). */
	private static String hexColor(int argb) {
		// The mask drops alpha and %06x zero-pads: 0xFF0000FF gives "&#0000ff".
		return "&#" + String.format("%06x", argb & 0xFFFFFF);
	}
}
