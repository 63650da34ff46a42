package dev.zendenex.nationsandwars.koth;

import dev.zendenex.nationsandwars.claim.ClaimKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/** Registry of King-of-the-Hill sites, keyed by lowercase id. Pure: no IO, no Level. */
public final class KothSiteStore {
    private final Map<String, KothSite> sites = new HashMap<>();

    /**
     * Adds a site. Returns false if the id is taken.
     */
    public boolean create(String id, ClaimKey chunk, int intervalTicks, int durationTicks) {
        // Lookups ignore case, but the record keeps the id as given.
        String key = id.toLowerCase();
        // "Alpha" and "alpha" are the same site.
        if (sites.containsKey(key)) return false;
        sites.put(key, new KothSite(id, chunk, intervalTicks, durationTicks));
        return true;
    }

    /**
     * Removes a site. Returns false if it didn't exist.
     */
    public boolean delete(String id) {
        return sites.remove(id.toLowerCase()) != null;
    }

    /**
     * Finds a site by id (case-insensitive).
     */
    public Optional<KothSite> find(String id) {
        return Optional.ofNullable(sites.get(id.toLowerCase()));
    }

    /**
     * All sites keyed by lowercase id, unmodifiable, for iteration.
     */
    public Map<String, KothSite> all() {
        // A live read-only view, not a copy. Changing the store while iterating it throws
        // ConcurrentModificationException.
        return Collections.unmodifiableMap(sites);
    }

    /**
     * Adds a site verbatim from persistence, replacing any site with the same id.
     */
    public void restore(KothSite site) {
        // Unlike create, there is no duplicate check: the last restore for a key wins.
        sites.put(site.id().toLowerCase(), site);
    }

    /**
     * Removes all sites.
     */
    public void clear() {
        sites.clear();
    }
}
