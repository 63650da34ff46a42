package dev.zendenex.warringnations.client.ui;

import net.minecraft.resources.ResourceLocation;

/**
 * Catalog of the bundled Charges (heraldic emblems) and picks one
 * deterministically from a name so a given name always renders the same
 * design.
 */
public final class WnCharges {

    private WnCharges() {}

    public static final String[] NAMES = {
            "anchor", "axe", "bird", "castle", "compass", "cross", "crown", "eye",
            "feather", "flame", "gem", "hammer", "heart", "key", "lock", "moon",
            "mountain", "shield", "skull", "star", "sun", "swords", "trees", "wheat",
    };

    public static ResourceLocation of(String name) {
        return ResourceLocation.fromNamespaceAndPath("warringnations", "textures/gui/charge/" + name + ".png");
    }

    /**
     * Picks a stable charge for {@code name}. Uses {@link Math#floorMod} so a
     * negative {@link String#hashCode()} can never index negatively.
     */
    public static ResourceLocation forName(String name) {
        // A null name hashes as 0, so it always maps to the first entry, "anchor".
        int h = name == null ? 0 : name.hashCode();
        // floorMod keeps the index in 0..23. A hash of -7 gives 17, where % would give -7.
        int idx = Math.floorMod(h, NAMES.length);
        return of(NAMES[idx]);
    }
}
