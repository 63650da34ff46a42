package dev.zendenex.warringnations.integration.ftb;

import dev.ftb.mods.ftbchunks.api.client.event.MapIconEvent;
import dev.ftb.mods.ftbchunks.api.client.icon.MapIcon;
import dev.ftb.mods.ftbchunks.api.client.icon.MapType;
import dev.ftb.mods.ftblibrary.ui.BaseScreen;
import dev.ftb.mods.ftblibrary.ui.input.Key;
import dev.ftb.mods.ftblibrary.ui.input.MouseButton;
import dev.ftb.mods.ftblibrary.util.TooltipList;
import dev.zendenex.warringnations.network.WnClientState;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;

/**
 * Registers dynamic map icons with FTB Chunks so nation home points appear as labelled markers
 * on both the large map and the minimap, and chunks being captured appear as blinking icons.
 *
 * <p>Reads everything from {@link WnClientState}, so it never touches server-side claim/FTB
 * internals directly.</p>
 */
public final class FtbMapIcons {

    private static final int GOLD = 0xFFFFD700;

    private FtbMapIcons() {}

    /** Registers icon listeners with FTB Chunks' client events. */
    public static void register() {
        // One handler serves both map views; draw() branches on the map type.
        MapIconEvent.LARGE_MAP.register(FtbMapIcons::addIcons);
        MapIconEvent.MINIMAP.register(FtbMapIcons::addIcons);
    }

    private static void addIcons(MapIconEvent event) {
        String dim = event.getDimension().location().toString();
        WnClientState state = WnClientState.get();
        // Null when the player has no nation, and then no home counts as their own.
        UUID ownNation = state.ownNationId().orElse(null);

        for (WnClientState.NationEntry nation : state.knownNations()) {
            if (!nation.hasHome() || !nation.homeDimension().equals(dim)) continue;
            // Centre of the chunk in block coordinates: chunk 3 gives 56, chunk -2 gives -24. The
            // height is fixed at 64.
            double x = nation.homeChunkX() * 16 + 8;
            double z = nation.homeChunkZ() * 16 + 8;
            boolean own = nation.nationId().equals(ownNation);
            // Forces an opaque alpha byte. draw() replaces alpha with the zoom-derived value
            // anyway.
            event.add(new HomeIcon(new Vec3(x, 64, z), nation.name(), nation.color() | 0xFF000000, own));
        }

        // Blinking capture icons showing where a capture is in progress in this dimension.
        for (WnClientState.CaptureEntry cap : state.activeCaptures()) {
            if (!cap.dimension().equals(dim)) continue;
            double x = cap.chunkX() * 16 + 8;
            double z = cap.chunkZ() * 16 + 8;
            // Shows "?" when the capturer's nation is not known on the client.
            String name = state.nationById(cap.capturerNationId())
                    .map(WnClientState.NationEntry::name).orElse("?");
            event.add(new CaptureIcon(new Vec3(x, 64, z), name, cap.fraction()));
        }
    }

    // ── Home-point icon ───────────────────────────────────────────────────────

    /**
     * A single home-point marker. On the large map it draws a gold cross with a nation-colour
     * centre. On the minimap it draws a flat nation-colour square. The tooltip shows the nation name.
     */
    private static final class HomeIcon implements MapIcon {
        private final Vec3 pos;
        private final String nationName;
        private final int color;    // ARGB
        private final boolean own;

        HomeIcon(Vec3 pos, String nationName, int color, boolean own) {
            this.pos = pos;
            this.nationName = nationName;
            this.color = color;
            this.own = own;
        }

        @Override public Vec3 getPos(float partialTick) { return pos; }

        @Override
        public boolean isVisible(MapType type, double distance, boolean largeMap) {
            // In-world icons only for the player's own nation; map views always show it.
            if (type.isWorldIcon()) return own;
            return true;
        }

        @Override
        public void draw(MapType type, GuiGraphics gui, int x, int y, int w, int h, boolean focused, int zoom) {
            // Alpha is the low byte of zoom moved into ARGB's top byte, e.g. 0x80 gives
            // 0x80000000. The stored colour keeps only its RGB.
            int alpha = (zoom & 0xFF) << 24;
            if (type.isMinimap()) {
                // Minimap: flat nation-colour square.
                gui.fill(x, y, x + w, y + h, alpha | (color & 0x00FFFFFF));
                return;
            }
            // Large map: gold cross with a nation-colour centre.
            int sz = Math.max(2, Math.min(w, h) / 2);
            int cx = x + w / 2;
            int cy = y + h / 2;
            // Both bars are 2 pixels thick, spanning centre-1 to centre+1.
            gui.fill(cx - 1, cy - sz, cx + 1, cy + sz, alpha | 0xFFD700); // vertical gold bar
            gui.fill(cx - sz, cy - 1, cx + sz, cy + 1, alpha | 0xFFD700); // horizontal gold bar
            // Filled nation-colour centre dot.
            gui.fill(cx - 1, cy - 1, cx + 1, cy + 1, alpha | (color & 0x00FFFFFF));
        }

        @Override public void addTooltip(TooltipList tooltip) {
            tooltip.string(nationName + " (Home)");
        }

        @Override public boolean onMousePressed(BaseScreen screen, MouseButton button) { return false; }
        @Override public boolean onKeyPressed(BaseScreen screen, Key key) { return false; }
    }

    // ── Capture-in-progress icon ──────────────────────────────────────────────

    /**
     * A blinking marker for a chunk that is currently being captured. Alternates between bright
     * and dark amber every 350 ms. On the large map a white bar rising from the bottom shows the
     * capture fraction. Carries the capturer's name + capture fraction in the tooltip.
     */
    private static final class CaptureIcon implements MapIcon {
        private final Vec3 pos;
        private final String capturerName;
        private final float fraction;

        CaptureIcon(Vec3 pos, String capturerName, float fraction) {
            this.pos = pos;
            this.capturerName = capturerName;
            this.fraction = fraction;
        }

        @Override public Vec3 getPos(float partialTick) { return pos; }

        @Override
        public boolean isVisible(MapType type, double distance, boolean largeMap) {
            // Capture markers never render in the world, only on the two map views.
            return !type.isWorldIcon(); // large map and minimap only — not world render
        }

        @Override
        public void draw(MapType type, GuiGraphics gui, int x, int y, int w, int h, boolean focused, int zoom) {
            // Blink: colour toggles every 350 ms.
            long tick = System.currentTimeMillis() / 350L;
            boolean bright = tick % 2 == 0;
            int alpha = (zoom & 0xFF) << 24;
            int col = bright ? 0xFFCC00 : 0x886600; // bright amber / dark amber RGB
            if (type.isMinimap()) {
                gui.fill(x, y, x + w, y + h, alpha | col);
                return;
            }
            // Large map: filled blinking square + a bottom bar proportional to capture fraction.
            gui.fill(x, y, x + w, y + h, alpha | col);
            // For example, h=16 and fraction 0.5 gives an 8-pixel bar.
            int barH = Math.round(h * fraction);
            // The white bar is drawn over the square, growing upward from the bottom edge.
            gui.fill(x, y + h - barH, x + w, y + h, alpha | 0x00FFFFFF);
        }

        @Override public void addTooltip(TooltipList tooltip) {
            // Rounded to a whole percent, e.g. 0.456 shows 46%.
            tooltip.string("Capturing: " + capturerName + " (" + Math.round(fraction * 100) + "%)");
        }

        @Override public boolean onMousePressed(BaseScreen screen, MouseButton button) { return false; }
        @Override public boolean onKeyPressed(BaseScreen screen, Key key) { return false; }
    }
}
