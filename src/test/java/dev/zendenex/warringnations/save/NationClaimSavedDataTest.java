/*
 * Checks that nation and claim state survives a trip through saved NBT. The first test registers a
 * NationSavedData and a ClaimSavedData on one server's overworld, fills the directory and claim
 * store, flags both dirty and saves. It then builds a second server on the same folder with fresh,
 * empty stores, so every later assertion can only pass if the data came back from disk. The second
 * test builds the NBT by hand: it joins the nation tags written from two separate directories
 * under one "nations" list and loads that, to check how a player present in both is resolved.
 */
package dev.zendenex.warringnations.save;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.claim.ClaimStore;
import dev.zendenex.warringnations.nation.Nation;
import dev.zendenex.warringnations.nation.NationCustomRole;
import dev.zendenex.warringnations.nation.NationDirectory;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.nation.NationPermission;
import dev.zendenex.warringnations.nation.NationRoleId;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Nations and claims written to the world folder through the mod's SavedData bridge and read back. */
class NationClaimSavedDataTest {

    /**
     * JUnit makes a new test instance per method by default, so each test gets its own random
     * players.
     */
    private final UUID leader = UUID.randomUUID();
    private final UUID recruit = UUID.randomUUID();
    private final ClaimKey chunk = ClaimKey.of("minecraft:overworld", 3, -4);

    /** Registers both stores on the overworld as WarringNations.onServerStarting registers its other stores. */
    private static SavedData[] register(MinecraftServer server, NationDirectory nations, ClaimStore claims) {
        // Both registrations below go through WnSavedDataIO; install runs on every call to
        // register, once per server in the first test.
        WnSavedDataIOImpl.install();
        // The supplier wraps the given store and the loader reads a tag into it; both close over
        // the stores passed in, which is how the second server's registration fills
        // reloadedNations and reloadedClaims.
        return new SavedData[] {
            WnSavedDataIO.computeIfAbsent(server.overworld(), NationSavedData.ID,
                    () -> new NationSavedData(nations), tag -> NationSavedData.load(tag, nations)),
            WnSavedDataIO.computeIfAbsent(server.overworld(), ClaimSavedData.ID,
                    () -> new ClaimSavedData(claims), tag -> ClaimSavedData.load(tag, claims))
        };
    }

    @Test
    void aNationWithMembersRolesAndClaimsSurvivesARestart(@TempDir Path world) {
        MinecraftServer first = new MinecraftServer(world);
        NationDirectory nations = new NationDirectory();
        ClaimStore claims = new ClaimStore();
        // The array is kept only so the data objects can be flagged dirty before saving.
        SavedData[] data = register(first, nations, claims);

        NationId id = NationId.random();
        Nation.create(nations, id, "New Avalon", leader);
        Nation avalon = nations.findById(id).orElseThrow();
        avalon.addMember(nations, recruit);
        avalon.createRole("Marshal", Set.of(NationPermission.DECLARE_WAR, NationPermission.CLAIM_LAND));
        NationRoleId marshal = avalon.roles().byName("Marshal").orElseThrow().id();
        avalon.moveRoleUp(marshal); // above the default Member rank, so no fallback can give it back
        avalon.setRole(nations, recruit, marshal);
        claims.claim(chunk, id);
        // Minecraft's SavedData writes only when dirty, so both are flagged here whether or not
        // the changes above flagged them.
        for (SavedData d : data) {
            d.setDirty();
        }
        first.saveAll();
        // The nation data lands at data/<ID>.dat under the world folder.
        assertTrue(Files.exists(world.resolve("data").resolve(NationSavedData.ID + ".dat")));

        // The second server shares only the folder with the first; the new directory and claim
        // store start empty.
        MinecraftServer second = new MinecraftServer(world);
        NationDirectory reloadedNations = new NationDirectory();
        ClaimStore reloadedClaims = new ClaimStore();
        register(second, reloadedNations, reloadedClaims);

        // Looking the nation up by the recruit, not by id, checks that membership is indexed again
        // on load.
        Nation back = reloadedNations.findByPlayer(recruit).orElseThrow();
        assertEquals(id, back.id());
        assertEquals("New Avalon", back.name());
        assertTrue(back.isLeader(leader));
        assertEquals(back, reloadedNations.findByPlayer(leader).orElseThrow());
        // This is the order after one moveRoleUp on Marshal; the reload must keep it, not just the
        // set of names.
        assertEquals(List.of("Officer", "Marshal", "Member"),
                back.roles().list().stream().map(NationCustomRole::name).toList());
        assertEquals("Marshal", back.customRoleOf(recruit).map(NationCustomRole::name).orElseThrow());
        assertTrue(back.can(recruit, NationPermission.DECLARE_WAR));
        // Marshal was created without MANAGE_ROLES, so false here shows the reload did not widen
        // its permissions.
        assertFalse(back.can(recruit, NationPermission.MANAGE_ROLES));
        assertEquals(Optional.of(id), reloadedClaims.owner(chunk));
        // Exactly one claim, so nothing was duplicated when the claim list was read.
        assertEquals(1, reloadedClaims.totalClaims());
    }

    @Test
    void aPlayerSavedInTwoNationsStaysInTheFirstAndTheOtherIsDropped() {
        // Avalon (leader + recruit) and Brega (led by the same recruit), saved from two worlds.
        NationDirectory one = new NationDirectory();
        // Avalon holds the leader and the recruit; the recruit leads Brega in a separate
        // directory, so neither creation sees the other.
        Nation.create(one, NationId.random(), "Avalon", leader);
        one.findByPlayer(leader).orElseThrow().addMember(one, recruit);
        NationDirectory two = new NationDirectory();
        Nation.create(two, NationId.random(), "Brega", recruit);

        ListTag both = new ListTag();
        // Type 10 is the NBT compound tag, and index 0 takes the only nation each directory wrote;
        // Avalon goes first in the list.
        both.add(new NationSavedData(one).writeNbt(new CompoundTag()).getList("nations", 10).getCompound(0));
        both.add(new NationSavedData(two).writeNbt(new CompoundTag()).getList("nations", 10).getCompound(0));
        CompoundTag merged = new CompoundTag();
        merged.put("nations", both);

        NationDirectory loaded = new NationDirectory();
        NationSavedData.load(merged, loaded);
        // One nation loaded and the recruit is in Avalon: the earlier entry wins and Brega is
        // dropped whole, not kept without its leader.
        assertEquals(1, loaded.count());
        assertEquals("Avalon", loaded.findByPlayer(recruit).orElseThrow().name());
    }
}
