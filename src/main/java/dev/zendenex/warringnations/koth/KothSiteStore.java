/*
 * Keeps the KOTH sites in memory, keyed by lower-cased id, so lookups ignore case while each
 * stored site keeps its id as given; create and delete return the matching domain event, or an
 * empty list when nothing changed.
 */
package dev.zendenex.warringnations.koth;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

/** KOTH sites (ids are case-insensitive). */
public final class KothSiteStore {
    private final Map<String, KothSite> sites = new HashMap<>();

    /**
     * An id already present in any casing is refused: after "Hill", creating "hill" returns an
     * empty list and the first site stays.
     */
    public List<DomainEvent> create(String siteId, ClaimKey chunk, int intervalTicks, int durationTicks) {
        String key = siteId.toLowerCase();
        if (sites.containsKey(key)) return List.of();
        sites.put(key, new KothSite(siteId, chunk, intervalTicks, durationTicks));
        return List.of(new KothEvents.SiteCreated(siteId));
    }

    public List<DomainEvent> delete(String siteId) {
        // Returns an empty list when no site matched.
        if (sites.remove(siteId.toLowerCase()) == null) return List.of();
        return List.of(new KothEvents.SiteDeleted(siteId));
    }

    public Optional<KothSite> find(String siteId) {
        return Optional.ofNullable(sites.get(siteId.toLowerCase()));
    }

    public Map<String, KothSite> all() {
        // Read-only view; it reflects later changes made through this store.
        return Collections.unmodifiableMap(sites);
    }

    /** Plant a site without emitting an event. */
    public void restore(KothSite site) {
        // Replaces any site whose id matches ignoring case.
        sites.put(site.id().toLowerCase(), site);
    }

    /** Wipe all sites. */
    public void clear() {
        sites.clear();
    }
}
