package dev.zendenex.warringnations.village;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.NationId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

/**
 * The village state. It owns the villages, their chunk claims, and the
 * player-to-village reverse index.
 *
 * <p>Mutators validate their input and hand back the {@link DomainEvent}s they
 * produced. Villages may only claim land that no nation has claimed, and each
 * chunk belongs to at most one village.
 */
public final class VillageStore {

    /** Minimum village name length, inclusive. */
    public static final int MIN_NAME_LENGTH = 2;

    /** Maximum village name length, inclusive. */
    public static final int MAX_NAME_LENGTH = 32;

    private final Map<VillageId, Village> byId = new LinkedHashMap<>();
    private final Map<ClaimKey, VillageId> chunkOwner = new HashMap<>();
    private final Map<VillageId, Set<ClaimKey>> chunksByVillage = new HashMap<>();
    private final Map<UUID, VillageId> playerIndex = new HashMap<>();

    // ---------------------------------------------------------------------
    // Queries
    // ---------------------------------------------------------------------

    public Optional<Village> findById(VillageId id) {
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    /** Case-insensitive lookup by name. */
    public Optional<Village> findByName(String name) {
        if (name == null) {
            return Optional.empty();
        }
        String needle = name.trim().replace('_', ' ');
        return byId.values().stream()
                .filter(v -> v.name().replace('_', ' ').equalsIgnoreCase(needle))
                .findFirst();
    }

    /** The village {@code playerId} belongs to, or empty. */
    public Optional<Village> findByPlayer(UUID playerId) {
        VillageId id = playerIndex.get(playerId);
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    /** The village owning {@code key}, or empty if unclaimed land. */
    public Optional<Village> villageAt(ClaimKey key) {
        VillageId id = key == null ? null : chunkOwner.get(key);
        return id == null ? Optional.empty() : Optional.ofNullable(byId.get(id));
    }

    public boolean isVillageClaim(ClaimKey key) {
        return key != null && chunkOwner.containsKey(key);
    }

    /** Number of chunks {@code id} holds (0 for an unknown village). */
    public int claimCountFor(VillageId id) {
        Set<ClaimKey> chunks = chunksByVillage.get(id);
        return chunks == null ? 0 : chunks.size();
    }

    /** Live, unmodifiable view of {@code id}'s claimed chunks. */
    public Set<ClaimKey> claimsFor(VillageId id) {
        return Collections.unmodifiableSet(chunksByVillage.getOrDefault(id, Set.of()));
    }

    public Collection<Village> all() {
        return Collections.unmodifiableCollection(byId.values());
    }

    public int count() {
        return byId.size();
    }

    /** The villages currently affiliated with {@code nation}. */
    public List<Village> villagesOf(NationId nation) {
        List<Village> result = new ArrayList<>();
        for (Village v : byId.values()) {
            if (nation.equals(v.owningNation().orElse(null))) {
                result.add(v);
            }
        }
        return result;
    }

    // ---------------------------------------------------------------------
    // Mutators
    // ---------------------------------------------------------------------

    /**
     * Founds a village named {@code name} under {@code id}, with {@code leader}
     * as its sole member. {@code nation} is the village's owning nation, or
     * {@code null} for an independent settlement. The starter claim
     * {@code initialClaim} must be free of nation claims and of other villages.
     * Throws if the name is taken/invalid, the leader already has a village, or
     * the chunk is occupied.
     *
     * @param claimStore the nation claim store
     * @param foundedAt  founding timestamp
     */
    public List<DomainEvent> found(VillageId id, String name, UUID leader,
                                   NationId nation, ClaimKey initialClaim,
                                   ClaimStore claimStore, long foundedAt) {
        String clean = validateName(name);
        if (findByName(clean).isPresent()) {
            throw new IllegalStateException("A village named '" + clean + "' already exists");
        }
        if (playerIndex.containsKey(leader)) {
            throw new IllegalStateException("You are already in a village");
        }
        requireFreeChunk(initialClaim, claimStore, null);
        Village v = new Village(id, clean, leader, nation, foundedAt);
        byId.put(id, v);
        playerIndex.put(leader, id);
        putChunk(initialClaim, id);
        return List.of(
                new VillageEvents.Founded(id, clean, leader, nation),
                new VillageEvents.Claimed(id, initialClaim));
    }

    /**
     * Disbands a village outright: frees every chunk, evicts every member, and
     * removes it from all indexes. No-op (no events) for an unknown village.
     */
    public List<DomainEvent> disband(VillageId id) {
        Village v = byId.remove(id);
        if (v == null) {
            return List.of();
        }
        Set<ClaimKey> chunks = chunksByVillage.remove(id);
        if (chunks == null) {
            chunks = Set.of();
        }
        for (ClaimKey key : chunks) {
            chunkOwner.remove(key);
        }
        Set<UUID> members = Set.copyOf(v.members());
        for (UUID member : members) {
            playerIndex.remove(member, id);
        }
        return List.of(new VillageEvents.Disbanded(id, v.name(), members, Set.copyOf(chunks)));
    }

    /** Renames. No-op (no event) when the name is unchanged; throws if taken. */
    public List<DomainEvent> rename(VillageId id, String newName) {
        Village v = require(id);
        String clean = validateName(newName);
        if (v.name().equals(clean)) {
            return List.of();
        }
        Optional<Village> existing = findByName(clean);
        if (existing.isPresent() && !existing.get().id().equals(id)) {
            throw new IllegalStateException("A village named '" + clean + "' already exists");
        }
        String old = v.name();
        v.setName(clean);
        return List.of(new VillageEvents.Renamed(id, old, clean));
    }

    /**
     * Claims {@code key} for the village. Throws unless the chunk belongs to no
     * nation and no other village, the village is under its {@code maxChunks}
     * cap, and — once the village holds any land — the chunk touches it. No-op
     * (no events) if the village already holds the chunk; pass a non-positive
     * cap for no limit.
     */
    public List<DomainEvent> claim(VillageId id, ClaimKey key, ClaimStore claimStore,
                                   int maxChunks) {
        require(id);
        Set<ClaimKey> current = chunksByVillage.getOrDefault(id, Set.of());
        if (current.contains(key)) {
            return List.of();
        }
        if (maxChunks > 0 && current.size() >= maxChunks) {
            throw new IllegalStateException(
                    "This village has reached its claim limit of " + maxChunks
                            + (maxChunks == 1 ? " chunk" : " chunks"));
        }
        requireFreeChunk(key, claimStore, id);
        if (!touches(key, current)) {
            throw new IllegalStateException(
                    "Village claims must border the village's existing land");
        }
        putChunk(key, id);
        return List.of(new VillageEvents.Claimed(id, key));
    }

    /**
     * Unclaims {@code key}. Throws if the village does not hold it, or if it is
     * the village's last chunk.
     */
    public List<DomainEvent> unclaim(VillageId id, ClaimKey key) {
        require(id);
        Set<ClaimKey> current = chunksByVillage.getOrDefault(id, Set.of());
        if (!current.contains(key)) {
            throw new IllegalStateException("This chunk does not belong to your village");
        }
        if (current.size() == 1) {
            throw new IllegalStateException(
                    "A village must keep at least one chunk; delete it instead");
        }
        chunkOwner.remove(key);
        chunksByVillage.get(id).remove(key);
        return List.of(new VillageEvents.Unclaimed(id, key));
    }

    /** Adds a member. Throws if they already belong to any village. */
    public List<DomainEvent> addMember(VillageId id, UUID uuid) {
        Village v = require(id);
        VillageId existing = playerIndex.get(uuid);
        if (id.equals(existing)) {
            throw new IllegalStateException("You are already in that village");
        }
        if (existing != null) {
            throw new IllegalStateException("You are already in a village");
        }
        v.addMember(uuid);
        playerIndex.put(uuid, id);
        return List.of(new VillageEvents.MemberJoined(id, uuid));
    }

    /**
     * Removes a member. The leader must hand over or delete first. A no-op
     * (empty events) when the player is not a member.
     */
    public List<DomainEvent> removeMember(VillageId id, UUID uuid) {
        Village v = require(id);
        if (v.leader().equals(uuid)) {
            throw new IllegalStateException(
                    "The village leader must hand the village over or delete it first");
        }
        if (!v.removeMember(uuid)) {
            return List.of();
        }
        playerIndex.remove(uuid, id);
        return List.of(new VillageEvents.MemberLeft(id, uuid));
    }

    /** Hands leadership to an existing member. No-op if already leader. */
    public List<DomainEvent> setLeader(VillageId id, UUID uuid) {
        Village v = require(id);
        if (!v.hasMember(uuid)) {
            throw new IllegalStateException("That player is not a member of this village");
        }
        UUID old = v.leader();
        if (old.equals(uuid)) {
            return List.of();
        }
        v.setLeader(uuid);
        return List.of(new VillageEvents.LeaderChanged(id, old, uuid));
    }

    /**
     * Affiliates the village with {@code nation}. A no-op when the village
     * already sits under that nation.
     */
    public List<DomainEvent> affiliate(VillageId id, NationId nation) {
        Objects.requireNonNull(nation, "nation");
        return setAllegiance(id, nation, false);
    }

    /**
     * Detaches the village from its nation. A no-op when the village is
     * already free.
     */
    public List<DomainEvent> secede(VillageId id) {
        return setAllegiance(id, null, false);
    }

    /**
     * A war captor takes a village: reassigns its allegiance to the
     * {@code attacker} nation and stamps the capture time. A no-op when the
     * village already sits under that nation.
     */
    public List<DomainEvent> capture(VillageId id, NationId attacker, long capturedAt) {
        Village v = require(id);
        Objects.requireNonNull(attacker, "attacker");
        v.setLastCapturedAt(capturedAt);
        return setAllegiance(id, attacker, true);
    }

    private List<DomainEvent> setAllegiance(VillageId id, NationId nation,
                                            boolean viaCapture) {
        Village v = require(id);
        NationId old = v.owningNation().orElse(null);
        if (java.util.Objects.equals(old, nation)) {
            return List.of();
        }
        v.setOwningNation(nation);
        return List.of(new VillageEvents.AffiliationChanged(id, old, nation, viaCapture));
    }

    /**
     * Detaches {@code nation} from every village it owns, making them free
     * villages. Returns the resulting affiliation-change events.
     */
    public List<DomainEvent> removeNation(NationId nation) {
        List<DomainEvent> out = new ArrayList<>();
        for (Village v : byId.values()) {
            if (nation.equals(v.owningNation().orElse(null))) {
                out.addAll(setAllegiance(v.id(), null, false));
            }
        }
        return out;
    }

    // ---------------------------------------------------------------------
    // Persistence hooks
    // ---------------------------------------------------------------------

    /** Restores a loaded village and its members. Bypasses events and checks. */
    public void restore(Village village, Set<UUID> members) {
        if (village == null) {
            return;
        }
        byId.put(village.id(), village);
        if (members != null) {
            for (UUID member : members) {
                village.addMember(member);
            }
        }
        // The village's authoritative member set is the index source.
        for (UUID member : village.members()) {
            playerIndex.put(member, village.id());
        }
    }

    /** Restores one persisted claim. Bypasses the contiguity/validity checks; a
     *  chunk already owned is skipped. */
    public void restoreClaim(VillageId id, ClaimKey key) {
        if (id == null || key == null || !byId.containsKey(id) || chunkOwner.containsKey(key)) {
            return;
        }
        putChunk(key, id);
    }

    /** Empties every index. */
    public void clear() {
        byId.clear();
        chunkOwner.clear();
        chunksByVillage.clear();
        playerIndex.clear();
    }

    // ---------------------------------------------------------------------
    // Internals
    // ---------------------------------------------------------------------

    private Village require(VillageId id) {
        Village v = byId.get(id);
        if (v == null) {
            throw new IllegalStateException("No such village");
        }
        return v;
    }

    private void putChunk(ClaimKey key, VillageId id) {
        chunkOwner.put(key, id);
        chunksByVillage.computeIfAbsent(id, ignored -> new LinkedHashSet<>()).add(key);
    }

    /**
     * Throws unless {@code key} may become a village chunk: unowned by any
     * nation, and unclaimed by any village other than {@code claimant}.
     */
    private void requireFreeChunk(ClaimKey key, ClaimStore claimStore, VillageId claimant) {
        if (claimStore != null && claimStore.isClaimed(key)) {
            throw new IllegalStateException(
                    "That chunk is claimed by a nation; villages can only be built "
                            + "on unclaimed land");
        }
        VillageId owner = chunkOwner.get(key);
        if (owner != null && !owner.equals(claimant)) {
            Optional<Village> v = findById(owner);
            throw new IllegalStateException(
                    "That chunk already belongs to the village of "
                            + v.map(Village::name).orElse("another settlement"));
        }
    }

    /** True when {@code key} borders anything in {@code claimed} (same dimension). */
    private static boolean touches(ClaimKey key, Set<ClaimKey> claimed) {
        if (claimed.isEmpty()) {
            return true; // the founding claim seeds the village — nothing to touch
        }
        Set<ClaimKey> ring = new HashSet<>(4);
        ring.add(new ClaimKey(key.dimension(), key.chunkX() + 1, key.chunkZ()));
        ring.add(new ClaimKey(key.dimension(), key.chunkX() - 1, key.chunkZ()));
        ring.add(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() + 1));
        ring.add(new ClaimKey(key.dimension(), key.chunkX(), key.chunkZ() - 1));
        for (ClaimKey neighbor : ring) {
            if (claimed.contains(neighbor)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sanitises and validates a village name: strips control characters and the
     * section sign, trims, and enforces {@link #MIN_NAME_LENGTH}..{@link #MAX_NAME_LENGTH}.
     *
     * @throws IllegalArgumentException when the name is missing, too short, or too long after cleaning
     */
    public static String validateName(String raw) {
        if (raw == null) {
            throw new IllegalArgumentException("A village needs a name");
        }
        String clean = raw.replaceAll("[\\u0000-\\u001F\\u007F\\u00A7]", "").trim();
        if (clean.length() < MIN_NAME_LENGTH) {
            throw new IllegalArgumentException(
                    "A village's name must be at least " + MIN_NAME_LENGTH + " characters");
        }
        if (clean.length() > MAX_NAME_LENGTH) {
            throw new IllegalArgumentException(
                    "A village's name must be at most " + MAX_NAME_LENGTH + " characters");
        }
        return clean;
    }

    /** Read-only view of the villages by id. */
    public Map<VillageId, Village> snapshot() {
        return Collections.unmodifiableMap(byId);
    }

    /** Read-only chunk-ownership view. */
    public Map<ClaimKey, VillageId> claimSnapshot() {
        return Collections.unmodifiableMap(chunkOwner);
    }
}
