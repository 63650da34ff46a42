package dev.zendenex.warringnations.client;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.zendenex.warringnations.client.hud.WnHudOverlay;
import dev.zendenex.warringnations.client.screen.WarDashboardScreen;
import dev.zendenex.warringnations.diplomacy.RelationState;
import dev.zendenex.warringnations.network.WnClientConfigState;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

/**
 * Client-side event registrar: the War Dashboard keybind, the per-tick territory handling and
 * the HUD renderer.
 */
public final class WnClientEvents {

    /** War Dashboard keybind (default: comma, GLFW key code 44). */
    public static final KeyMapping KEY_WAR_DASHBOARD =
            new KeyMapping("key.warringnations.war_dashboard",
                    44, "key.categories.warringnations");

    // Client-owned tick counter for the proximity check and border particles.
    private static int borderTick = 0;

    // Territory-boundary tracking.
    private static boolean territoryInit = false;
    private static UUID lastOwner = null;
    private static String lastDim = null;
    private static final double PROXIMITY_WARN_BLOCKS = 6.0;
    // De-dup: the warning we last showed, so it fires once per approaching enemy chunk.
    private static String lastProximityWarnKey = null;

    private WnClientEvents() {
    }

    /** Registers the War Dashboard keybind, the per-tick handler, and the HUD renderer. */
    public static void register() {
        KeyMappingRegistry.register(KEY_WAR_DASHBOARD);

        ClientTickEvent.CLIENT_POST.register(WnClientEvents::onTick);
        ClientGuiEvent.RENDER_HUD.register((graphics, tickDelta) -> WnHudOverlay.render(graphics));
    }

    private static void onTick(Minecraft mc) {
        // Don't consume the keybind (or run territory checks) while a screen is already open.
        if (mc.screen != null) return;
        if (KEY_WAR_DASHBOARD.consumeClick()) {
            mc.setScreen(new WarDashboardScreen(null));
        }

        if (mc.player == null || mc.level == null) return;

        checkTerritoryChange(mc);

        // Every 5 ticks, check if the player is near an enemy border and warn them.
        borderTick++;
        // borderTick only advances on ticks with no screen open and a player in a level. The
        // 5-tick and 40-tick cadences count only those ticks.
        if (borderTick % 5 == 0) {
            checkEnemyProximity(mc);
        }

        // Every 2 s, spawn coloured border particles at nearby chunk edges.
        if (borderTick % 40 == 0) {
            // 40 ticks is 2 s at the standard 20 ticks per second.
            spawnBorderParticles(mc);
        }
    }

// ── territory-boundary events ──────────────────────────────────────────────

    /**
     * Fires an action-bar message when the owner of the chunk under the player changes —
     * wilderness, or the owning nation coloured by our relation (home / allied / enemy / neutral).
     * Nothing is announced on the first tick after login or after a dimension change.
     */
    private static void checkTerritoryChange(Minecraft mc) {
        WnClientState state = WnClientState.get();
        // Floor before the cast, then an arithmetic shift, gives the true chunk for negative
        // coordinates. For x = -0.5, floor gives -1, and -1 >> 4 = -1. A plain (int) cast would
        // give 0, which is the wrong chunk.
        int chunkX = (int) Math.floor(mc.player.getX()) >> 4;
        int chunkZ = (int) Math.floor(mc.player.getZ()) >> 4;
        String dim = mc.level.dimension().location().toString();

        UUID owner = state.ownerAt(dim, chunkX, chunkZ).orElse(null);

        boolean dimChanged = !dim.equals(lastDim);
        // Three conditions must all hold to announce: a baseline already exists, the dimension is
        // unchanged, and the owner differs. Both sides being null (wilderness to wilderness) never
        // announces.
        boolean announce = territoryInit && !dimChanged && !Objects.equals(owner, lastOwner);
        // The baseline is updated even when nothing is announced. This is what silently re-seeds
        // it on the first tick and after a dimension change.
        territoryInit = true;
        lastOwner = owner;
        lastDim = dim;
        if (!announce) return;

        Component msg;
        if (owner == null) {
            msg = Component.literal("Wilderness").withStyle(s -> s.withColor(0x888888));
        } else {
            Optional<WnClientState.NationEntry> entry = state.nationById(owner);
            String name = entry.map(WnClientState.NationEntry::name).orElse("Unknown");
            int colour = entry.map(WnClientState.NationEntry::color)
                    .map(c -> c & 0xFFFFFF).orElse(0xAAAAAA);
            // A zero RGB is treated as unset and shown grey, so a nation coloured pure black also
            // shows grey here.
            if (colour == 0) colour = 0xAAAAAA;
            // Lambdas can only capture effectively final locals, and colour is reassigned above.
            final int color = colour;
            UUID ownNation = state.ownNationId().orElse(null);
            String relation;
            int relationColor;
            if (ownNation != null && ownNation.equals(owner)) {
                relation = "Home Territory";
                relationColor = 0x55FF55;
            } else {
                RelationState rel = relationTo(state, owner);
                switch (rel) {
                    case ALLY -> { relation = "Allied"; relationColor = 0x55FF55; }
                    case ENEMY -> { relation = "Enemy"; relationColor = 0xFF5555; }
                    // Default covers NEUTRAL and any other RelationState value.
                    default -> { relation = "Neutral"; relationColor = 0xCCCCCC; }
                }
            }
            msg = Component.literal("\u2691 " + name)
                    .withStyle(s -> s.withColor(color))
                    .append(Component.literal("  ").withStyle(s -> s.withColor(0xCCCCCC)))
                    .append(Component.literal("(" + relation + ")").withStyle(s -> s.withColor(relationColor)));
        }
        mc.player.displayClientMessage(msg, true); // action bar
    }

    // ── enemy-border proximity warning ──────────────────────────────────────────

    /**
     * Checks whether the player stands within {@value PROXIMITY_WARN_BLOCKS} blocks of an edge of
     * their chunk whose neighbouring chunk is owned by an enemy nation, and if so shows a warning
     * in the action bar. Fires once per approach — de-duplicated on the enemy chunk — so it
     * doesn't spam every time checkEnemyProximity runs.
     */
    private static void checkEnemyProximity(Minecraft mc) {
        WnClientState state = WnClientState.get();
        double px = mc.player.getX();
        double pz = mc.player.getZ();
        int chunkX = (int) Math.floor(px) >> 4;
        int chunkZ = (int) Math.floor(pz) >> 4;
        String dim = mc.level.dimension().location().toString();

        // No warning when already inside enemy land.
        UUID currentOwner = state.ownerAt(dim, chunkX, chunkZ).orElse(null);
        // Own, allied and neutral land fall through, so a warning can still fire when standing in
        // them.
        if (currentOwner != null) {
            RelationState rel = relationTo(state, currentOwner);
            if (rel == RelationState.ENEMY) {
                // Already inside enemy land: reset so the next move triggers fresh.
                lastProximityWarnKey = null;
                return;
            }
        }

        // Check each of the four adjacent chunks.
        double subX = px - chunkX * 16.0; // 0..16 within-chunk coordinate
        double subZ = pz - chunkZ * 16.0;
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        String warnKey = null;
        for (int[] d : dirs) {
            // Both z-directions have d[0] == 0, so the default branch tells south from north using
            // d[1].
            boolean nearEdge = switch (d[0]) {
                case 1 -> subX > (16.0 - PROXIMITY_WARN_BLOCKS);  // east wall
                case -1 -> subX < PROXIMITY_WARN_BLOCKS;            // west wall
                default -> {
                    if (d[1] == 1) yield subZ > (16.0 - PROXIMITY_WARN_BLOCKS);  // south wall
                    else           yield subZ < PROXIMITY_WARN_BLOCKS;            // north wall
                }
            };
            if (!nearEdge) continue;
            int adjChunkX = chunkX + d[0];
            int adjChunkZ = chunkZ + d[1];
            UUID adjOwner = state.ownerAt(dim, adjChunkX, adjChunkZ).orElse(null);
            if (adjOwner == null) continue;
            RelationState rel = relationTo(state, adjOwner);
            if (rel != RelationState.ENEMY) continue;
            // The key includes the dimension, so the same chunk coordinates in another dimension
            // count as a new warning. Near a corner, the first enemy in dirs order (east, west,
            // south, north) wins.
            warnKey = dim + ":" + adjChunkX + "," + adjChunkZ;
            break;
        }

        // Clearing the key when no enemy edge is near lets a later approach to the same chunk warn
        // again.
        if (warnKey == null) {
            lastProximityWarnKey = null;
            return;
        }
        if (warnKey.equals(lastProximityWarnKey)) return; // already showing this warning
        lastProximityWarnKey = warnKey;

        Component msg = Component.literal("\u26a0 Enemy territory ahead")
                .withStyle(s -> s.withColor(0xFF8800));
        mc.player.displayClientMessage(msg, true);
    }

    /** Returns the diplomatic relation between the player's nation and the given owner nation. */
    private static RelationState relationTo(WnClientState state, UUID ownerNationId) {
        // The player's nation id is null when they have none, and relationBetween receives that
        // null.
        return WnHudOverlay.relationBetween(state, state.ownNationId().orElse(null), ownerNationId);
    }

    // ── border particle renderer ────────────────────────────────────────────────

    /**
     * Spawns coloured dust particles along any chunk edges that border territory owned by a
     * different owner than the player's current chunk.
     *
     * <p>For each cardinal direction, look up the adjacent chunk. If its owner differs from the
     * current chunk's owner, pick a particle colour from the neighbouring nation's colour (or a
     * neutral grey if ownerless/unknown). When the player is in the half of the chunk facing that
     * edge, spawn particles every 2 blocks along the edge, in 5 rows starting one block below the
     * player's feet.
     */
    private static void spawnBorderParticles(Minecraft mc) {
        WnClientState state = WnClientState.get();
        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();
        int chunkX = (int) Math.floor(px) >> 4;
        int chunkZ = (int) Math.floor(pz) >> 4;
        String dim = mc.level.dimension().location().toString();

        Optional<UUID> currentOwner = state.ownerAt(dim, chunkX, chunkZ);

        // Check each of the four cardinal neighbours for a border.
        int[][] dirs = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] d : dirs) {
            int nx = chunkX + d[0];
            int nz = chunkZ + d[1];
            Optional<UUID> neighbourOwner = state.ownerAt(dim, nx, nz);
            // Optional.equals compares contents. Two empty owners (wilderness on both sides) or
            // the same nation mean no border.
            if (Objects.equals(currentOwner, neighbourOwner)) continue; // no border

            // Pick a particle colour from the neighbouring owner's nation colour.
            int colour = neighbourOwner
                    .flatMap(state::nationById)
                    .map(n -> n.color() | 0xFF000000)
                    .orElse(0xFF666666); // grey for wilderness / unknown nation
            // Dust colour takes 0..1 floats, so each byte is divided by 255. For example, 0x80
            // becomes about 0.50.
            Vector3f vecColour = new Vector3f(
                    ((colour >> 16) & 0xFF) / 255.0f,
                    ((colour >> 8)  & 0xFF) / 255.0f,
                    (colour          & 0xFF) / 255.0f);
            DustParticleOptions dust = new DustParticleOptions(vecColour, 1.2f);

            // Minimum corner of the current chunk in world coords.
            double cx = chunkX * 16.0;
            double cz = chunkZ * 16.0;
            double subX = px - cx; // 0..16 within-chunk coordinate
            double subZ = pz - cz;

            // Only spawn for neighbours whose edge is within 8 blocks of the player.
            boolean nearNeighbour =
                    (d[0] == 1 && subX > 8) ||
                    (d[0] == -1 && subX < 8) ||
                    (d[1] == 1 && subZ > 8) ||
                    (d[1] == -1 && subZ < 8);
            if (!nearNeighbour) continue;

            // Spawn a grid of particles along the border edge.
            // For E/W borders: vary along Z (16 blocks); for N/S borders: vary along X (16 blocks).
            if (d[0] != 0) {
                // East or West wall.
                double wallX = (chunkX + (d[0] > 0 ? 1 : 0)) * 16.0; // exact edge
                double minZ = chunkZ * 16.0;
                double maxZ = minZ + 16.0;
                // The inclusive bound covers both corners, giving 9 positions × 5 rows = 45
                // particles per edge.
                for (double z = minZ; z <= maxZ; z += 2.0) {
                    for (int yOff = 0; yOff < 5; yOff++) {
                        // Rows run from py - 1 to py + 3.
                        mc.level.addParticle(dust, wallX, py + yOff - 1.0, z, 0.0, 0.0, 0.0);
                    }
                }
            } else {
                // North or South wall.
                double wallZ = (chunkZ + (d[1] > 0 ? 1 : 0)) * 16.0; // exact edge
                double minX = chunkX * 16.0;
                double maxX = minX + 16.0;
                for (double x = minX; x <= maxX; x += 2.0) {
                    for (int yOff = 0; yOff < 5; yOff++) {
                        mc.level.addParticle(dust, x, py + yOff - 1.0, wallZ, 0.0, 0.0, 0.0);
                    }
                }
            }
        }
    }

    /** Clears client state on logout. */
    public static void onLogout() {
        WnClientState.clear();
        WnClientConfigState.clear();
        // Reset territory-boundary tracking so first tick after reconnect doesn't spam.
        territoryInit = false;
        lastOwner = null;
        lastDim = null;
        lastProximityWarnKey = null;
    }
}
