package dev.zendenex.warringnations.integration.tab;

import dev.zendenex.warringnations.WnWorldState;
import dev.zendenex.warringnations.integration.rank.WnRankProvider;
import dev.zendenex.warringnations.nation.Nation;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import me.neznamy.tab.api.TabAPI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Optional integration with the TAB tablist/nametag plugin: exposes the nation tag as a placeholder. */
public final class WnTabIntegration {
    private static final Logger LOGGER = LoggerFactory.getLogger("WarringNations/TAB");

    /**
     * The identifier that TAB formats reference.
     */
    private static final String PLACEHOLDER = "%warringnations_tag%";
    /** TAB recompute throttle for the placeholder value, in milliseconds. The cache makes the fetch cheap. */
    private static final int REFRESH_MS = 500;

    /** Pre-colored, pre-bracketed nation tag per uuid, read by the placeholder. */
    private static final Map<UUID, String> CACHE = new ConcurrentHashMap<>();

    private WnTabIntegration() {}

    /** True when the TAB API is loaded. Touching {@link TabAPI} is what could throw if TAB is absent. */
    public static boolean available() {
        try {
            // A null instance means TAB is loaded but not initialized, which also counts as
            // unavailable.
            return TabAPI.getInstance() != null;
        } catch (LinkageError noTab) {
            return false;
        }
    }

    /** Registers the placeholder with TAB so any tablist/nametag format can reference it. */
    public static void register() {
        if (!available()) return;
        // The callback reads only the cache, so each recompute is a map lookup. Uncached players
        // resolve to "".
        TabAPI.getInstance().getPlaceholderManager().registerPlayerPlaceholder(PLACEHOLDER, REFRESH_MS,
            player -> CACHE.getOrDefault(player.getUniqueId(), ""));
        LOGGER.info("TAB detected: nation tag exposed as {}. Add it to tagprefix/tabprefix in TAB's groups.yml (or users.yml) to show it in nametags/tab list.", PLACEHOLDER);
    }

    /**
     * Recomputes and caches the player's nation tag; no-op when TAB isn't present. A player without a
     * nation, or whose nation has an empty tag, is dropped from the cache.
     */
    public static void refresh(WnWorldState state, UUID uuid) {
        if (!available()) return;
        // Empty tags are filtered before render, so such a nation shows nothing, not even a rank
        // prefix.
        String rendered = state.nations().findByPlayer(uuid)
            .filter(nation -> !nation.tag().isEmpty())
            .map(nation -> render(state, uuid, nation))
            .orElse("");
        // "" marks "no tag", so the entry is removed rather than stored. The map then holds only
        // tagged players.
        if (rendered.isEmpty()) {
            CACHE.remove(uuid);
        } else {
            CACHE.put(uuid, rendered);
        }
    }

    public static void remove(UUID uuid) {
        // After removal the placeholder resolves to "" until refresh caches a tag again.
        CACHE.remove(uuid);
    }

    /**
     * Builds the cached tag: an optional player-rank prefix like {@code [Admin] } followed by the
     * nation tag in the nation's colour — e.g. {@code [Admin] [&#rrggbbFACT&r]}. The rank prefix is
     * gated by {@code showRankTag} and is absent — leaving just {@code [&#rrggbbTAG&r]} — for a player
     * with no rank. The colour is emitted as a standalone legacy {@code &#RRGGBB} run.
     */
    private static String render(WnWorldState state, UUID uuid, Nation nation) {
        StringBuilder out = new StringBuilder();
        if (state.config().showRankTag()) {
            WnRankProvider.rankLabel(uuid).ifPresent(rank -> out.append("[").append(rank).append("] "));
        }
        out.append("[").append(hexColor(nation.color().argb())).append(nation.tag()).append("&r]");
        return out.toString();
    }

    private static String hexColor(int argb) {
        // Alpha is dropped and the hex is padded to six lowercase digits. For example, 0xFF3366CC
        // gives "&#3366cc" and 0xFF0000FF gives "&#0000ff".
        return "&#" + String.format("%06x", argb & 0xFFFFFF);
    }
}
