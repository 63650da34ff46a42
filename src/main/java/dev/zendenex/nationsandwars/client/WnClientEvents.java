/*
 * Tracks which chunk owner the local player stands in, draws particle borders toward differently
 * owned neighbouring chunks, and opens the War Dashboard on a keybind, all from the synced client
 * snapshot. register wires a post-tick handler and the HUD renderer. Each tick, onTick polls the
 * key, then runs the territory check, and every 40th tick the particle pass. The static fields
 * lastOwner and lastDim carry the previous chunk owner and dimension between ticks, and onLogout
 * must reset them along with the client state.
 */
package dev.zendenex.nationsandwars.client;

import dev.architectury.event.events.client.ClientGuiEvent;
import dev.architectury.event.events.client.ClientTickEvent;
import dev.architectury.registry.client.keymappings.KeyMappingRegistry;
import dev.zendenex.nationsandwars.client.hud.WnHudOverlay;
import dev.zendenex.nationsandwars.client.screen.WarDashboardScreen;
import dev.zendenex.nationsandwars.diplomacy.RelationState;
import dev.zendenex.nationsandwars.network.WnClientState;

import java.util.Objects;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;

import org.joml.Vector3f;

/** Client tick hook: keybind register, dynamic border particles, territory change HUD message. */
public final class WnClientEvents {

    /** Opens the War Dashboard (key code 44 = comma). */
    public static final KeyMapping KEY_WAR_DASHBOARD = new KeyMapping(
            "key.nationsandwars.war_dashboard", 44,
            "key.categories.nationsandwars");


    /**
     * Counts only ticks that get past the screen and null-player checks, so particles appear every
     * 40 of those ticks.
     */
    private static int borderTick = 0;

    // last chunk-owner the player stood in — for the territory change HUD message
    private static boolean territoryInit = false;
    /**
     * A null owner here means wilderness; lastDim stays null until the first sample, so that
     * sample counts as a dimension change.
     */
    private static java.util.UUID lastOwner = null;
    private static String lastDim = null;

    private WnClientEvents() {}

    public static void register() {
        KeyMappingRegistry.register(KEY_WAR_DASHBOARD);
        ClientTickEvent.CLIENT_POST.register(WnClientEvents::onTick);
        ClientGuiEvent.RENDER_HUD.register((graphics, partialTick) ->
                WnHudOverlay.render(graphics));
    }

    private static void onTick(Minecraft mc) {
        // While any screen is open, the whole tick is skipped: key polling, territory tracking and
        // particles.
        if (mc.screen != null) return;

        if (KEY_WAR_DASHBOARD.consumeClick()) {
            mc.setScreen(new WarDashboardScreen());
        }

        // Player and level are null before a world is joined; both later steps dereference them.
        if (mc.player == null || mc.level == null) return;

        checkTerritoryChange(mc);

        if (++borderTick % 40 != 0) return;
        spawnBorderParticles(mc);
    }

    /** Message the player when their chunk's ownership changes. */
    private static void checkTerritoryChange(Minecraft mc) {
        WnClientState state = WnClientState.get();
        // Flooring before the shift keeps negative positions correct: x = -0.5 floors to -1, and
        // -1 >> 4 gives chunk -1, where a plain cast would give 0 and chunk 0.
        int cx = (int) Math.floor(mc.player.getX()) >> 4;
        int cz = (int) Math.floor(mc.player.getZ()) >> 4;
        String dim = String.valueOf(mc.level.dimension().location());
        UUID owner = state.ownerAt(dim, cx, cz).orElse(null);

        boolean dimChanged = !dim.equals(lastDim);
        // Nothing to do when the dimension and owner match the last sample.
        if (territoryInit && !dimChanged && Objects.equals(owner, lastOwner)) return;

        // The first sample after login and any dimension change only record state, so spawning or
        // changing dimension shows no message.
        boolean showMsg = territoryInit && !dimChanged;
        territoryInit = true;
        lastOwner = owner;
        lastDim = dim;
        if (!showMsg) return;

        Component msg;
        if (owner == null) {
            msg = Component.literal("Wilderness")
                    .withStyle(s -> s.withColor(0x888888));
        } else {
            Optional<WnClientState.NationEntry> nation = state.nationById(owner);
            String name = nation.map(WnClientState.NationEntry::name).orElse("Unknown");
            int color = nation.map(WnClientState.NationEntry::color)
                    .map(c -> c & 0xFFFFFF).orElse(0xAAAAAA);
            // A colour of zero after masking falls back to the same grey as an unknown nation.
            if (color == 0) color = 0xAAAAAA;
            int nameColor = color;

            String relLabel;
            int relColor;
            java.util.UUID own = state.ownNationId().orElse(null);
            // Standing in your own nation's land overrides any relation lookup.
            if (own != null && own.equals(owner)) {
                relLabel = "Home Territory";
                relColor = 0x55FF55;
            } else {
                RelationState rel = relationTo(state, owner);
                relLabel = switch (rel) {
                    case ALLY -> "Allied";
                    case ENEMY -> "Enemy";
                    default -> "Neutral";
                };
                relColor = switch (rel) {
                    case ALLY -> 0x55FF55;
                    case ENEMY -> 0xFF5555;
                    default -> 0xCCCCCC;
                };
            }

            msg = Component.literal("⚑ " + name)
                    .withStyle(s -> s.withColor(nameColor))
                    .append(Component.literal("  ").withStyle(s -> s.withColor(0xCCCCCC)))
                    .append(Component.literal("(" + relLabel + ")")
                            .withStyle(s -> s.withColor(relColor)));
        }
        // Passing true puts the message on the action bar instead of in chat.
        mc.player.displayClientMessage(msg, true);
    }

    /** Client-side relation classification: ENEMY if both nations are on opposite or same
     *  sides of an active war involving them; otherwise the state from the relations list;
     *  else NEUTRAL. */
    private static RelationState relationTo(WnClientState state, java.util.UUID target) {
        if (target == null) return RelationState.NEUTRAL;
        java.util.UUID own = state.ownNationId().orElse(null);
        if (own != null) {
            // Any active war listing both nations yields ENEMY, whichever side each is on.
            for (WnClientState.WarEntry w : state.activeWars()) {
                boolean ourAtt = own.equals(w.attacker()) || own.equals(w.defender());
                boolean theirAtt = target.equals(w.attacker()) || target.equals(w.defender());
                if (ourAtt && theirAtt) return RelationState.ENEMY;
            }
        }
        // The first relation entry for the target wins.
        for (WnClientState.RelationEntry r : state.relations()) {
            if (r.nationId().equals(target)) return r.state();
        }
        return RelationState.NEUTRAL;
    }

    /** Spawn colored dust particles at borders facing different owners. */
    private static void spawnBorderParticles(Minecraft mc) {
        WnClientState state = WnClientState.get();
        double px = mc.player.getX();
        double py = mc.player.getY();
        double pz = mc.player.getZ();
        int cx = (int) Math.floor(px) >> 4;
        int cz = (int) Math.floor(pz) >> 4;
        String dim = String.valueOf(mc.level.dimension().location());
        // Optional.equals compares the contained UUIDs, so wilderness next to wilderness is
        // skipped like same-nation land.
        Optional<UUID> mine = state.ownerAt(dim, cx, cz);

        int[][] neigh = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}};
        for (int[] n : neigh) {
            Optional<UUID> adj = state.ownerAt(dim, cx + n[0], cz + n[1]);
            if (mine.equals(adj)) continue;

            int color = adj.flatMap(state::nationById)
                    .map(e -> e.color() | 0xFF000000).orElse(0xFF666666);

            Vector3f rgb = new Vector3f(
                    ((color >> 16) & 0xFF) / 255f,
                    ((color >> 8) & 0xFF) / 255f,
                    (color & 0xFF) / 255f);
            DustParticleOptions dust = new DustParticleOptions(rgb, 1.2f);

            // These are offsets inside the chunk, from 0 to 16: px = -3.2 gives cx = -1 and lx =
            // 12.8.
            double lx = px - (cx << 4);
            double lz = pz - (cz << 4);
            boolean facingE = n[0] ==  1 && lx > 8;
            boolean facingW = n[0] == -1 && lx < 8;
            boolean facingS = n[1] ==  1 && lz > 8;
            boolean facingN = n[1] == -1 && lz < 8;

            // Only the border on the half of the chunk the player stands in is drawn: with lx =
            // 12, an east neighbour qualifies but a west one does not.
            if (!(facingE || facingW || facingS || facingN)) continue;

            if (n[0] != 0) {
                // An east border lies at the start of the next chunk and a west border at this
                // chunk's start: cx = 2 gives bx = 48 or 32.
                double bx = (cx + (n[0] > 0 ? 1 : 0)) * 16.0;
                double startZ = cz * 16.0, endZ = startZ + 16.0;
                // With 2-block steps and an inclusive end there are 9 columns, each 5 particles
                // high from py-1 to py+3, for 45 particles per border.
                for (double z = startZ; z <= endZ; z += 2.0) {
                    for (int h = 0; h < 5; h++) {
                        mc.level.addParticle(dust, bx, py + h - 1, z, 0, 0, 0);
                    }
                }
            } else {
                double bz = (cz + (n[1] > 0 ? 1 : 0)) * 16.0;
                double startX = cx * 16.0, endX = startX + 16.0;
                for (double x = startX; x <= endX; x += 2.0) {
                    for (int h = 0; h < 5; h++) {
                        mc.level.addParticle(dust, x, py + h - 1, bz, 0, 0, 0);
                    }
                }
            }
        }
    }

    /**
     * Clearing the tracking fields makes the next world's first sample silent, as on first login.
     */
    public static void onLogout() {
        WnClientState.clear();
        territoryInit = false;
        lastOwner = null;
        lastDim = null;
    }
}
