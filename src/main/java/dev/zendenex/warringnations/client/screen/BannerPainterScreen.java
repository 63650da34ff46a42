package dev.zendenex.warringnations.client.screen;

import com.mojang.blaze3d.platform.NativeImage;

import dev.zendenex.warringnations.client.render.WnBannerRenderer;
import dev.zendenex.warringnations.client.ui.WnButton;
import dev.zendenex.warringnations.client.ui.WnCharges;
import dev.zendenex.warringnations.client.ui.WnEditBox;
import dev.zendenex.warringnations.client.ui.WnScreenBase;
import dev.zendenex.warringnations.client.ui.WnUI;
import dev.zendenex.warringnations.network.BannerPackets;
import dev.zendenex.warringnations.network.WnClientState;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Pixel-art nation banner painter. Canvas is 16x32 pixels, drawn zoomed on
 * the left. The sidebar on the right contains color controls, brush
 * settings, tools, the charge selector and the Cancel/Save row.
 */
public final class BannerPainterScreen extends WnScreenBase {

    /**
     * Canvas cells are stored row-major in pixels: cell (x, y) sits at index y * CW + x, 512
     * entries in all.
     */
    private static final int CW = 16;
    private static final int CH = 32;
    private static final int ZOOM = 8;

    private static final int CANVAS_W = CW * ZOOM; // 128
    private static final int CANVAS_H = CH * ZOOM; // 256

    // Source colors of the two pole-header rows (canvas rows 0 and 1). They
    // are tinted with the nation color in bakePoleRows().
    private static final int[] POLE_SRC_ROW_0 = {
        0xFF60382E, 0xFF60382E, 0xFF60382E, 0xFF633B32,
        0xFF845B48, 0xFF89614F, 0xFF8A6351, 0xFF8C6553,
        0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
        0xFF8C6453, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
    };
    private static final int[] POLE_SRC_ROW_1 = {
        0xFF60382E, 0xFF60382E, 0xFF60382E, 0xFF613A30,
        0xFF633B32, 0xFF684239, 0xFF735048, 0xFF78564D,
        0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
        0xFF8C6553, 0xFF8C6553, 0xFF8C6553, 0xFF8C6553,
    };

    // Mask over the canvas indicating which pixels are paintable. Rows 0-1
    // hold the pole header and are locked; rows 2-24 are the body; rows
    // 25-31 form the 7-row diagonal taper where each side steps in one
    // column per row.
    static final boolean[][] PAINTABLE = buildMask();

    private static boolean[][] buildMask() {
        boolean[][] mask = new boolean[CH][CW];
        // Rectangular body. Rows 0-1 are the pole header, so painting
        // starts at canvas row 2. Rows 2..24 form the body.
        int bodyStart = 2;
        int bodyEnd   = 25; // exclusive
        for (int y = bodyStart; y < bodyEnd; y++) {
            for (int x = 0; x < CW; x++) mask[y][x] = true;
        }
        // 7-row diagonal taper: each row loses 1 column from both sides,
        // ending two pixels wide at the very bottom.
        int taperStart  = bodyEnd;        // 25
        int taperRows   = 7;
        // Row 25 already loses the outer column on each side, leaving columns 1-14. Row 31 keeps
        // only columns 7 and 8. Rows 0-1 stay false.
        for (int i = 0; i < taperRows; i++) {
            int y = taperStart + i;
            int left  = 1 + i;
            int right = CW - 1 - i;
            for (int x = left; x < right; x++) mask[y][x] = true;
        }
        return mask;
    }

    // ---- State -------------------------------------------------------------

    private final int[] pixels = new int[CW * CH];
    private final Screen parent;

    private int brushSize = 1; // 1, 2, 3, 4, 6, 8
    private boolean brushRound = false;
    private boolean eraseMode = false;
    private boolean eyedropMode = false;
    private int currentColor = 0xFFFFFFFF; // ARGB

    /**
     * Preset three-stop gradients. {@link #gradientColorAt} interpolates the
     * first stop into the middle one for t &lt; 0.5 and the middle stop into
     * the last one above.
     */
    private static final int[][] GRADIENT_STOPS = {
        {0xFF574707, 0xFFFACC15, 0xFFFFECAC},
        {0xFF142D56, 0xFF3B82F6, 0xFFB9D2FB},
        {0xFF0B4420, 0xFF22C55E, 0xFFB0E9C5},
        {0xFF3A1D56, 0xFFA855F7, 0xFFDFC2FB},
        {0xFF531717, 0xFFEF4444, 0xFFF8BCBC},
        {0xFF333940, 0xFF94A3B8, 0xFFD8DEE5},
        {0xFF572807, 0xFFF97316, 0xFFFFCDAC},
        {0xFF023F4A, 0xFF06B6D4, 0xFFA7E4EF},
        {0xFF07403A, 0xFF14B8A6, 0xFFACE5DF},
        {0xFF521935, 0xFFEC4899, 0xFFF7BEDA},
        {0xFF2E4707, 0xFF84CC16, 0xFFD3ECAC},
        {0xFF513E02, 0xFFEAB308, 0xFFF6E3A7},
    };

    private static final int SWATCH_SIZE = 8;
    private static final int STRIP_H = 14;
    /** Index into GRADIENT_STOPS of the currently-expanded palette entry, or -1 for none. */
    private int expandedGradient = -1;
    private final int[] paletteX = new int[GRADIENT_STOPS.length];

    /** Index into {@link WnCharges#NAMES}, or -1 when no charge is selected. */
    private int selectedCharge = -1;

    /**
     * Cached 32x32 alpha masks of each charge PNG. Used by
     * {@link #stampCharge()} to decide which canvas pixels get tinted with
     * {@link #currentColor}. Loaded lazily from the resource manager on
     * first use and never ejected.
     */
    private static final Map<String, boolean[][]> CHARGE_MASKS = new ConcurrentHashMap<>();

    // Layout anchors
    private int canvasX;
    private int canvasY;
    private int panelX;
    private int panelY;
    private int panelW;
    private static final int APPLY_W = 32;

    // Sidebar widgets and their Y coordinates (set in init, used for rendering)
    private WnEditBox hexField;
    private WnButton btnSave, btnCancel, btnClear, btnErase, btnEyedrop, btnStamp, btnPremade, btnApplyHex;
    private WnButton btnExport, btnImport;
    private WnButton[] brushSizeBtns;
    private WnButton btnRound, btnSquare;
    private String ioStatusMessage;
    private boolean ioStatusIsError;

    private int yTitle, yColorLabel, yHexField, yPaletteRow0, yGradientStrip, yBrushBtns, yShapeBtns, yErase, yClear, yPremade, yImportExport, yIoStatus, yChargeGrid, yStamp;
    private int chargeIconSize;
    /** Screen-space top-left of each charge icon in the selector grid. */
    private final int[] chargeX = new int[WnCharges.NAMES.length];
    private final int[] chargeY = new int[WnCharges.NAMES.length];

    // Required canvas size for a valid import.
    private static final int REQUIRED_W = CW;
    private static final int REQUIRED_H = CH;

    /** @param parent screen to return to when this one closes. */
    public BannerPainterScreen(Screen parent) {
        super(Component.literal("Nation Banner"));
        this.parent = parent;
        // Seed the canvas from the client's already-synced custom banner (if
        // any) so the painter reflects the banner currently on record;
        // otherwise start from a white canvas.
        int[] own = WnClientState.get().ownCustomBanner();
        // Only a banner of exactly 512 entries is accepted; anything else, null included, starts
        // white. Either way, rows 0-1 are overwritten by bakePoleRows() in init().
        if (own != null && own.length == CW * CH) {
            System.arraycopy(own, 0, pixels, 0, pixels.length);
        } else {
            Arrays.fill(pixels, 0xFFFFFFFF);
        }
    }

    @Override
    public void onClose() {
        this.minecraft.setScreen(parent);
    }

    // ---- Layout -----------------------------------------------------------

    @Override
    protected void init() {
        // Rebake the pole rows in case ownColor changed since the screen was
        // constructed (rare but cheap — 32 pixels total).
        bakePoleRows();

        // Canvas on the left, sidebar to its right. The sidebar gets a width
        // floor so the control labels don't truncate.
        canvasX = 6;
        // The canvas is centred vertically; on screens shorter than 256 px this goes negative and
        // the canvas is clipped at the top.
        canvasY = (this.height - CANVAS_H) / 2;

        panelX = canvasX + CANVAS_W + 6;
        // panelX is 6 + 128 + 6 = 140, so the sidebar takes the rest of the screen width less a 6
        // px margin, but never less than 130 px.
        panelW = Math.max(130, this.width - panelX - 6);
        int panelH = CANVAS_H;
        panelY = canvasY;

        int px = panelX + 6;
        int pw = panelW - 12;
        int y = panelY + 6;

        yTitle = y;
        y += this.font.lineHeight + 4;

        // Color row: hex field + Apply + current color preview
        yColorLabel = y;
        y += this.font.lineHeight + 2;
        yHexField = y;
        int hexW = pw - 18 - APPLY_W - 2;
        hexField = new WnEditBox(this.font, px, yHexField, hexW, 16, Component.literal("color"));
        hexField.setMaxLength(7);
        hexField.setValue(toHex(currentColor));
        this.addRenderableWidget(hexField);
        btnApplyHex = WnButton.of(px + hexW + 2, yHexField, APPLY_W, 16, "Apply",
                () -> onHexChanged(hexField.getValue()));
        this.addRenderableWidget(btnApplyHex);
        y += 16 + 2;

        // Gradient palette: one row of swatches. Click a swatch to expand its
        // gradient into a strip below the row — clicking a position on the
        // strip then pushes its color onto currentColor.
        yPaletteRow0 = y;
        for (int i = 0; i < GRADIENT_STOPS.length; i++) {
            // Twelve swatches at a 10 px pitch end 118 px from px, exactly the minimum pw the 130
            // px panelW floor allows.
            paletteX[i] = px + i * (SWATCH_SIZE + 2);
        }
        y += SWATCH_SIZE + 2;          // palette row (8px) + row gap
        y += 2;                         // gap between palette and strip
        yGradientStrip = y;
        y += STRIP_H + 2;

        // Brush size
        yBrushBtns = y;
        int[] sizes = {1, 2, 3, 4, 6, 8};
        brushSizeBtns = new WnButton[sizes.length];
        int bw = (pw - 2 * (sizes.length - 1)) / sizes.length;
        for (int i = 0; i < sizes.length; i++) {
            final int si = i;
            brushSizeBtns[i] = WnButton.of(px + si * (bw + 2), yBrushBtns, bw, 14, String.valueOf(sizes[i]),
                    () -> refreshBrushSizeButtons(si));
            this.addRenderableWidget(brushSizeBtns[i]);
        }
        // init() runs again on every resize and on returning from the premade picker, so the brush
        // resets to size 1 each time. pixels and currentColor survive because they are fields set
        // outside init().
        refreshBrushSizeButtons(0); // size 1 selected initially
        y += 14 + 4;
        y += 4;

        // Shape
        yShapeBtns = y;
        int shw = (pw - 2) / 2;
        btnSquare = WnButton.of(px + 0, yShapeBtns, shw, 14, "Square",
                () -> { brushRound = false; btnSquare.active = false; btnRound.active = true; });
        btnRound = WnButton.of(px + shw + 2, yShapeBtns, shw, 14, "Round",
                () -> { brushRound = true;  btnRound.active  = false; btnSquare.active = true; });
        btnSquare.active = false; // square selected by default
        this.addRenderableWidget(btnSquare);
        this.addRenderableWidget(btnRound);
        y += 14 + 4;

        // Tools
        y += 2;
        yErase = y;
        // Eraser and eyedropper are mutually exclusive: turning one on switches the other off and
        // relabels its button. Turning one off leaves the other untouched.
        btnErase = WnButton.of(px + 0, yErase, shw, 14, "Eraser: " + (eraseMode ? "ON" : "OFF"),
                () -> {
                    eraseMode = !eraseMode;
                    if (eraseMode) { eyedropMode = false; btnEyedrop.setMessage(Component.literal("Eyedropper: OFF")); }
                    btnErase.setMessage(Component.literal("Eraser: " + (eraseMode ? "ON" : "OFF")));
                });
        btnEyedrop = WnButton.of(px + shw + 2, yErase, shw, 14, "Eyedropper: " + (eyedropMode ? "ON" : "OFF"),
                () -> {
                    eyedropMode = !eyedropMode;
                    if (eyedropMode) { eraseMode = false; btnErase.setMessage(Component.literal("Eraser: OFF")); }
                    btnEyedrop.setMessage(Component.literal("Eyedropper: " + (eyedropMode ? "ON" : "OFF")));
                });
        this.addRenderableWidget(btnErase);
        this.addRenderableWidget(btnEyedrop);
        y += 14 + 3;

        yClear = y;
        btnClear = WnButton.of(px, yClear, pw, 14, "Clear Canvas", () -> {
            // This fills the whole array, taper corners included. Rows 0-1 are then restored,
            // since painting can never reach them.
            Arrays.fill(pixels, 0xFFFFFFFF);
            bakePoleRows();
        });
        this.addRenderableWidget(btnClear);
        y += 14 + 4;

        // Premade picker — selecting one writes the full 512-pixel design
        // into our canvas, then the pole rows are rebaked.
        yPremade = y;
        btnPremade = WnButton.of(px, yPremade, pw, 14, "Browse Premade...", () -> {
            this.minecraft.setScreen(
                    new WnPremadeBannerPickerScreen(this, arr -> {
                        // arr must hold at least 512 entries, or arraycopy throws. Rows 0-1 of the
                        // premade are then replaced by the nation-tinted header.
                        System.arraycopy(arr, 0, pixels, 0, pixels.length);
                        bakePoleRows();
                    }));
        });
        this.addRenderableWidget(btnPremade);
        y += 14 + 4;

        // Import / Export
        yImportExport = y;
        btnImport = WnButton.of(px, yImportExport, shw, 14, "Import PNG...", this::importPng);
        btnExport = WnButton.of(px + shw + 2, yImportExport, shw, 14, "Export PNG...", this::exportPng);
        this.addRenderableWidget(btnImport);
        this.addRenderableWidget(btnExport);
        y += 14;

        // Slot below Export for the import status message. Kept tiny so it
        // doesn't push the charge grid far down.
        yIoStatus = y;
        y += 10;
        y += 4;

        // Charge selector: click-to-select grid of 8 columns with a capped
        // icon size; the Stamp button sits below room for three rows.
        yChargeGrid = y;
        int chargeCols = 8;
        int maxSize = 14;
        // This fits 8 icons with 2 px gaps, kept within 8..14 px. At the minimum pw of 118: (118 -
        // 14) / 8 = 13.
        chargeIconSize = Math.min(maxSize, Math.max(8, (pw - (chargeCols - 1) * 2) / chargeCols));
        for (int i = 0; i < WnCharges.NAMES.length; i++) {
            int col = i % chargeCols;
            int row = i / chargeCols;
            chargeX[i] = px + col * (chargeIconSize + 2);
            chargeY[i] = yChargeGrid + row * (chargeIconSize + 2);
        }
        int gridRows = 3;
        // The Stamp button sits below room for three rows of eight, so this layout fits at most 24
        // charges. Further rows would overlap the button.
        yStamp = y + gridRows * (chargeIconSize + 2) + 2;
        btnStamp = WnButton.of(px, yStamp, pw, 14, "Stamp Charge", this::stampCharge);
        btnStamp.setActiveWithReason(false, "Pick a charge from the grid below first.");
        this.addRenderableWidget(btnStamp);

        // Action row at the bottom of the sidebar: Cancel on left, Save on right.
        int actionY = panelY + panelH - 14 - 2;
        btnCancel = new WnButton(px, actionY, shw, 14, "Cancel",
                WnUI.Variant.GHOST, this::onClose);
        btnSave = new WnButton(px + shw + 2, actionY, shw, 14, "Save",
                WnUI.Variant.PRIMARY, this::save);
        this.addRenderableWidget(btnCancel);
        this.addRenderableWidget(btnSave);
    }

    // ---- Render ------------------------------------------------------------

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        g.fillGradient(0, 0, this.width, this.height, 0xC00B0E12, 0xCC06080A);

        // Sidebar panel, canvas frame + dark background
        WnUI.panel(g, panelX - 4, panelY - 4, panelW + 8, CANVAS_H + 8);
        g.fill(canvasX - 1, canvasY - 1, canvasX + CANVAS_W + 1, canvasY + CANVAS_H + 1, 0xFF3A4453);
        g.fill(canvasX, canvasY, canvasX + CANVAS_W, canvasY + CANVAS_H, 0xFF0F1318); // dark empty

        // Draw the canvas pixels
        for (int y = 0; y < CH; y++) {
            for (int x = 0; x < CW; x++) {
                int c = pixels[y * CW + x];
                // The unsigned shift is needed because an opaque ARGB int is negative, and >>
                // would give -1 instead of 255. Only alpha exactly 0 is skipped; any other alpha
                // from a synced or premade design is drawn as stored.
                if (c >>> 24 == 0) continue; // transparent — show dark bg
                int x0 = canvasX + x * ZOOM;
                int y0 = canvasY + y * ZOOM;
                g.fill(x0, y0, x0 + ZOOM, y0 + ZOOM, c);
            }
        }

        // Darken the cells cut off by the 7-row diagonal taper (rows 25..31,
        // step 1 col per row) so users see the flag's silhouette.
        int taperTint = 0xB8040609;
        // These bounds must match buildMask(): row 25 + i keeps columns 1 + i up to CW - 1 - i
        // exclusive, so the tint covers exactly the locked taper cells. Change both together if
        // the taper ever changes.
        for (int i = 0; i < 7; i++) {
            int row = 25 + i;
            int leftEdge  = 1 + i;
            int rightEdge = CW - 1 - i;
            g.fill(canvasX, canvasY + row * ZOOM, canvasX + leftEdge * ZOOM, canvasY + row * ZOOM + ZOOM, taperTint);
            g.fill(canvasX + rightEdge * ZOOM, canvasY + row * ZOOM, canvasX + CW * ZOOM, canvasY + row * ZOOM + ZOOM, taperTint);
        }

        // Grid lines
        int gridColor = 0x22FFFFFF;
        for (int x = 1; x < CW; x++) g.fill(canvasX + x * ZOOM, canvasY, canvasX + x * ZOOM + 1, canvasY + CANVAS_H, gridColor);
        for (int y = 1; y < CH; y++) g.fill(canvasX, canvasY + y * ZOOM, canvasX + CANVAS_W, canvasY + y * ZOOM + 1, gridColor);

        // Hover-shade the brush's square footprint, clamped to the canvas.
        if (mx >= canvasX && mx < canvasX + CANVAS_W && my >= canvasY && my < canvasY + CANVAS_H) {
            // This uses the same half as tryPaint(), so the shaded square matches what the square
            // brush paints. With the round brush it still shows the full square.
            int hx = (mx - canvasX) / ZOOM, hy = (my - canvasY) / ZOOM;
            int half = brushSize / 2;
            int shade = 0x55FFFFFF; // ~33% alpha white
            g.fill(Math.max(0, hx - half) * ZOOM + canvasX, Math.max(0, hy - half) * ZOOM + canvasY,
                    Math.min(CW, hx + half + 1) * ZOOM + canvasX, Math.min(CH, hy + half + 1) * ZOOM + canvasY, shade);
        }

        // Sidebar labels + section separators
        int px = panelX + 6;
        g.drawString(this.font, "Nation Banner Painter", px, yTitle, 0xFFE7EBF1, false);
        g.drawString(this.font, "Color  (#RRGGBB)", px, yColorLabel, 0xFF94A0B0, false);
        int sep = 0xFF2E3744;
        g.fill(panelX + 4, yBrushBtns - 3, panelX + 4 + panelW - 8, yBrushBtns - 2, sep);
        g.fill(panelX + 4, yChargeGrid - 3, panelX + 4 + panelW - 8, yChargeGrid - 2, sep);

        // Color swatch next to hex field
        if (hexField != null) {
            int sw = hexField.getX() + hexField.getWidth() + 2;
            int sy = hexField.getY() + 1;
            g.fill(sw - 1, sy - 1, sw + 15, sy + 15, 0xFF3A4453);
            g.fill(sw, sy, sw + 14, sy + 14, currentColor | 0xFF000000);
        }

        // Gradient palette row: each gradient painted as 8 one-pixel-wide
        // columns. The expanded one gets a highlighted border.
        for (int i = 0; i < GRADIENT_STOPS.length; i++) {
            int sx = paletteX[i];
            int sy = yPaletteRow0;
            for (int cx = 0; cx < SWATCH_SIZE; cx++) {
                // t = cx / 7 samples both ends, so column 0 shows stops[0] and column 7 shows
                // stops[2]. Columns 3 and 4 fall just either side of the middle stop.
                float t = (float) cx / (SWATCH_SIZE - 1);
                int c = gradientColorAt(i, t);
                g.fill(sx + cx, sy, sx + cx + 1, sy + SWATCH_SIZE, c);
            }
            boolean isExpanded = expandedGradient == i;
            boolean hovered = WnUI.hovered(mx, my, sx, sy, SWATCH_SIZE, SWATCH_SIZE);
            int border = isExpanded ? 0xFF5A90E0
                       : hovered    ? 0xFF4D5867
                       :              0xFF2E3744;
            WnUI.stroke(g, sx, sy, SWATCH_SIZE, SWATCH_SIZE, border);
        }

        // Expanded gradient strip — full-width horizontal gradient bar.
        if (expandedGradient >= 0) {
            int total = panelW - 12;
            int sx = panelX + 6;
            for (int x = 0; x < total; x++) {
                // The 130 px panelW floor keeps total at least 118, so this guard only matters if
                // that floor changes.
                float t = total > 1 ? (float) x / (total - 1) : 0f;
                g.fill(sx + x, yGradientStrip, sx + x + 1, yGradientStrip + STRIP_H,
                        gradientColorAt(expandedGradient, t));
            }
            WnUI.stroke(g, sx, yGradientStrip, total, STRIP_H, 0xFF3A4453);
            // Hover crosshair while the cursor is over the strip.
            if (mx >= sx && mx < sx + total && my >= yGradientStrip && my < yGradientStrip + STRIP_H) {
                g.fill(mx, yGradientStrip, mx + 1, yGradientStrip + STRIP_H, 0xCCFFFFFF);
            }
        }

        // Import/export status message (if any).
        if (ioStatusMessage != null) {
            int ok = ioStatusIsError ? 0xFFEF8A7D : 0xFF8AC77D;
            g.drawString(this.font, ioStatusMessage, px, yIoStatus, ok, false);
        }

        // Charge grid — background plus a 1px border that marks hover and
        // selection.
        for (int i = 0; i < WnCharges.NAMES.length; i++) {
            int cx = chargeX[i];
            int cy = chargeY[i];
            int sz = chargeIconSize;
            boolean selected = selectedCharge == i;
            boolean hov = WnUI.hovered(mx, my, cx, cy, sz, sz);
            int bg     = selected ? 0xFF262D39 : (hov ? 0xFF1F2530 : 0xFF191E26);
            int border = selected ? 0xFF5A90E0 : (hov ? 0xFF3A4453 : 0xFF2E3744);
            g.fill(cx, cy, cx + sz, cy + sz, bg);
            WnUI.stroke(g, cx, cy, sz, sz, border);
            // 1px inset leaves a buffer from the border so the icon doesn't
            // overlap the stroke. The 32x32 source is scaled to the icon's
            // inner footprint (sz - 2), since chargeIconSize can shrink on
            // narrow sidebars.
            int inner = sz - 2;
            if (inner > 0) {
                g.pose().pushPose();
                g.pose().translate(cx + 1, cy + 1, 0.0F);
                // This scales the 32 px source down to the inner square: sz 14 gives inner 12 and
                // k = 0.375.
                float k = inner / 32.0F;
                g.pose().scale(k, k, 1.0f);
                g.blit(WnCharges.of(WnCharges.NAMES[i]),
                        0, 0, 0, 0.0F, 0.0F,
                        32, 32,
                        32, 32);
                g.pose().popPose();
            }
        }

        super.render(g, mx, my, pt);
    }

    // ---- Input -------------------------------------------------------------

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        if (btn == 0) {
            // Palette swatch click -> expand/collapse that gradient.
            for (int i = 0; i < GRADIENT_STOPS.length; i++) {
                if (WnUI.hovered(mx, my, paletteX[i], yPaletteRow0, SWATCH_SIZE, SWATCH_SIZE)) {
                    expandedGradient = expandedGradient == i ? -1 : i;
                    // Returning here keeps a swatch click from also reaching tryPaint() and the
                    // widgets.
                    return true;
                }
            }
            // Gradient strip click -> sample position t and push to currentColor.
            if (expandedGradient >= 0) {
                int total = panelW - 12;
                int sx = panelX + 6;
                if (my >= yGradientStrip && my < yGradientStrip + STRIP_H &&
                        mx >= sx && mx < sx + total) {
                    // This is the same mapping used to draw the strip, so a click picks the color
                    // drawn under the cursor: the first column is t = 0 and the last is t = 1.
                    float t = total > 1 ? (float) (mx - sx) / (total - 1) : 0f;
                    currentColor = gradientColorAt(expandedGradient, t);
                    hexField.setValue(toHex(currentColor));
                    return true;
                }
            }
            // Charge grid -> toggle selection. Stamping is separate (Stamp button).
            for (int i = 0; i < WnCharges.NAMES.length; i++) {
                if (WnUI.hovered(mx, my, chargeX[i], chargeY[i], chargeIconSize, chargeIconSize)) {
                    selectedCharge = selectedCharge == i ? -1 : i;
                    if (btnStamp != null)
                        btnStamp.setActiveWithReason(selectedCharge >= 0, "Pick a charge from the grid below first.");
                    return true;
                }
            }
        }
        // Every click not consumed above reaches this point. tryPaint() ignores points outside the
        // canvas, so clicks on sidebar widgets fall through to super unchanged.
        if (btn == 0 || btn == 1) {
            tryPaint((int) mx, (int) my, btn == 1);
        }
        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Drags with either button paint and are consumed here, so they never reach the base
        // class.
        if (btn == 0 || btn == 1) {
            tryPaint((int) mx, (int) my, btn == 1);
            return true;
        }
        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Enter commits the hex field — discoverable without having to hunt for the Apply button.
        boolean enter = keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_ENTER
                     || keyCode == org.lwjgl.glfw.GLFW.GLFW_KEY_KP_ENTER;
        // This only applies while the hex field has focus; otherwise Enter keeps its usual
        // handling.
        if (enter && hexField != null && hexField.isFocused()) {
            onHexChanged(hexField.getValue());
            return true;
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    private void tryPaint(int mx, int my, boolean rightButton) {
        if (mx < canvasX || mx >= canvasX + CANVAS_W || my < canvasY || my >= canvasY + CANVAS_H) return;
        int cx = (mx - canvasX) / ZOOM;
        int cy = (my - canvasY) / ZOOM;
        if (eyedropMode) {
            // Forcing alpha means sampling an erased cell (value 0) yields opaque black. There is
            // no mask check here, so the pole header rows can be sampled too.
            currentColor = pixels[cy * CW + cx] | 0xFF000000;
            hexField.setValue(toHex(currentColor));
            return;
        }
        // Right-click always erases, whatever mode is set. Erased cells hold 0, which render()
        // skips so the dark background shows through.
        boolean blank = eraseMode || rightButton;
        int color = blank ? 0 : (currentColor | 0xFF000000);
        // Integer halving makes the footprint 2 * half + 1 cells wide: sizes 1, 2, 3, 4, 6, 8
        // cover 1, 3, 3, 5, 7 and 9 cells.
        int half = brushSize / 2;
        for (int dy = -half; dy <= half; dy++) {
            for (int dx = -half; dx <= half; dx++) {
                // The radius is brushSize / 2.0 while the loop spans ±(brushSize / 2). For size 2
                // the radius is 1.0, so the four diagonal corners (distance about 1.41) drop out
                // and a plus shape remains. For size 3 the radius is 1.5, so the full 3x3 square
                // stays.
                if (brushRound && Math.sqrt(dx * dx + dy * dy) > brushSize / 2.0) continue;
                int px = cx + dx, py = cy + dy;
                if (py < 0 || py >= CH || px < 0 || px >= CW) continue;
                if (!PAINTABLE[py][px]) continue; // skip pole + taper regions
                pixels[py * CW + px] = color;
            }
        }
    }

    // ---- Charge stamping ----------------------------------------------------

    /**
     * Tint the currently-selected charge's opaque pixels into the canvas at
     * a fixed position (columns 0-15, rows 8-23), using {@link #currentColor}
     * (eraseMode and right-click are ignored here — stamping is always a tint
     * op). Pixels outside the paintable mask are skipped.
     */
    private void stampCharge() {
        if (selectedCharge < 0) return;
        boolean[][] mask = loadChargeMask(WnCharges.NAMES[selectedCharge]);
        int tint = currentColor | 0xFF000000;
        // With y0 = 8 the stamp covers rows 8-23, all inside the full-width body rows 2-24. The
        // bounds and mask checks below only matter if y0 or the 16-row size changes.
        int y0 = 8;
        // Canvas cell (lx, ly) reads source pixel (2 * lx, 2 * ly); for example, cell (3, 5) reads
        // mask[10][6].
        for (int ly = 0; ly < 16; ly++) {
            for (int lx = 0; lx < 16; lx++) {
                // Down-sample 32x32 source mask to 16x16 canvas cells
                // (sample top-left of each 2x2 block — fine for binary art).
                if (!mask[ly * 2][lx * 2]) continue;
                int cy = y0 + ly;
                if (cy < 0 || cy >= CH) continue;
                if (!PAINTABLE[cy][lx]) continue;
                pixels[cy * CW + lx] = tint;
            }
        }
    }

    /**
     * Lazy-load a charge PNG to a 2D opaque-mask (true where alpha > 0).
     * Source icons are 32x32, so the mask is 32x32 too — {@link #stampCharge()}
     * samples every other pixel to down-sample to a 16x16 area. Missing /
     * unreadable resources return a blank mask.
     */
    private static boolean[][] loadChargeMask(String name) {
        // computeIfAbsent stores whatever the loader returns, including the blank mask from a
        // missing or unreadable resource. A failed load therefore stays blank for the rest of the
        // process.
        return CHARGE_MASKS.computeIfAbsent(name, key -> {
            try {
                var rm = Minecraft.getInstance().getResourceManager();
                var opt = rm.getResource(WnCharges.of(key));
                if (opt.isEmpty()) return new boolean[32][32];
                try (var is = opt.get().open()) {
                    NativeImage img = NativeImage.read(is);
                    boolean[][] m = new boolean[32][32];
                    // Images smaller than 32x32 leave the remaining mask cells false; larger ones
                    // are cropped to their top-left 32x32.
                    for (int y = 0; y < Math.min(32, img.getHeight()); y++)
                        for (int x = 0; x < Math.min(32, img.getWidth()); x++)
                            m[y][x] = ((img.getPixelRGBA(x, y) >> 24) & 0xFF) > 0;
                    img.close();
                    return m;
                }
            } catch (Exception e) {
                return new boolean[32][32];
            }
        });
    }

    /** Interpolate {@code GRADIENT_STOPS[stopIdx]} at parameter {@code t} in [0,1]. */
    private static int gradientColorAt(int stopIdx, float t) {
        int[] stops = GRADIENT_STOPS[stopIdx];
        // Two-segment linear interp: stops[0]->stops[1] for t<0.5, stops[1]->stops[2] above.
        int from, to;
        int seg;
        if (t < 0.5f) {
            from = stops[0]; to = stops[1];
            // seg is the position within the half, rounded to 0..255: t = 0.25 gives (int) (127.5
            // + 0.5) = 128. At t = 0.5 the second branch runs with seg 0, so the result is exactly
            // the middle stop; t = 1 gives seg 255 and the last stop.
            seg  = (int) (t * 2f * 255f + 0.5f);
        } else {
            from = stops[1]; to = stops[2];
            seg  = (int) ((t - 0.5f) * 2f * 255f + 0.5f);
        }
        int r = lerp8((from >> 16) & 0xFF, (to >> 16) & 0xFF, seg);
        int g = lerp8((from >> 8)  & 0xFF, (to >> 8)  & 0xFF, seg);
        int b = lerp8( from        & 0xFF,  to        & 0xFF, seg);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int lerp8(int a, int b, int s) {
        // This is a rounded integer blend of two 0..255 channels, where +127 rounds half up. For a
        // = 0, b = 255, s = 128 it gives 32767 / 255 = 128. s = 0 returns a and s = 255 returns b
        // exactly.
        return (a * (255 - s) + b * s + 127) / 255;
    }

    private void onHexChanged(String txt) {
        String s = txt.startsWith("#") ? txt.substring(1) : txt;
        // Six digits are accepted with or without a leading #, which matches the 7-character field
        // limit. Invalid digits leave currentColor unchanged, and the field text is never
        // rewritten.
        if (s.length() != 6) return; // Silent ignore — user keeps typing
        try {
            // Six hex digits parse to at most 0xFFFFFF, so adding the alpha always yields an
            // opaque color.
            currentColor = 0xFF000000 | Integer.parseUnsignedInt(s, 16);
        } catch (NumberFormatException ignored) { }
    }

    private void refreshBrushSizeButtons(int selected) {
        // Match indices to button order set up in init().
        int[] sizes = {1, 2, 3, 4, 6, 8};
        // selected must be a valid index into sizes. The chosen button is disabled to mark it as
        // current.
        for (int i = 0; i < brushSizeBtns.length; i++) brushSizeBtns[i].active = (i != selected);
        brushSize = sizes[selected];
    }

    private void save() {
        // All 512 cells are sent, pole header and taper corners included, before returning to the
        // parent. Cancel and Escape both go through onClose(), which sends nothing.
        BannerPackets.sendSave(pixels);
        onClose();
    }

    private void exportPng() {
        // Snapshot pixels on the render thread so the worker doesn't race the UI.
        final int[] snapshot = pixels.clone();
        // File writing runs off the render thread. Status comes back through execute() because
        // render() reads ioStatusMessage.
        Thread t = new Thread(() -> {
            try {
                Path dir = Minecraft.getInstance().gameDirectory.toPath()
                        .resolve("warringnations").resolve("banners");
                Files.createDirectories(dir);
                // The millisecond timestamp gives successive exports distinct names, so earlier
                // files are kept.
                String name = "banner_" + System.currentTimeMillis() + ".png";
                Path target = dir.resolve(name);
                NativeImage ni = new NativeImage(NativeImage.Format.RGBA, CW, CH, false);
                try {
                    for (int y = 0; y < CH; y++) {
                        for (int x = 0; x < CW; x++) {
                            int abgr = WnBannerRenderer.toNativeImageFormat(snapshot[y * CW + x]);
                            ni.setPixelRGBA(x, y, abgr);
                        }
                    }
                    ni.writeToFile(target);
                } finally { ni.close(); }
                final String rel = "warringnations/banners/" + name;
                Minecraft.getInstance().execute(() -> setIoStatus("Exported to " + rel, false));
            } catch (Exception e) {
                final String msg = "Export failed: " + e.getMessage();
                Minecraft.getInstance().execute(() -> setIoStatus(msg, true));
            }
        }, "wn-banner-export");
        // The thread is a daemon, so a pending export does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Opens the native OS file picker (via AWT) on a worker thread. Validates
     * the image is exactly {@value #REQUIRED_W}x{@value #REQUIRED_H},
     * converts each pixel back to the internal format, and copies it into the
     * paintable area of the canvas (pole header and taper corners are kept).
     */
    private void importPng() {
        Thread t = new Thread(() -> {
            String file;
            String dir;
            try {
                // The AWT dialog blocks until the user picks a file or cancels, which is why it
                // runs on this worker thread rather than the render thread.
                FileDialog dlg = new FileDialog((Frame) null,
                        "Import Banner PNG", FileDialog.LOAD);
                dlg.setFile("*.png");
                dlg.setVisible(true);
                file = dlg.getFile();
                dir  = dlg.getDirectory();
            } catch (Exception e) {
                final String msg = "Import failed: " + e.getMessage();
                Minecraft.getInstance().execute(() -> setIoStatus(msg, true));
                return;
            }
            // getFile() returns null when the dialog is cancelled. This returns silently, leaving
            // any previous status message in place.
            if (file == null) return;
            Path src = Path.of(dir, file);
            try (InputStream is = Files.newInputStream(src)) {
                NativeImage ni = NativeImage.read(is);
                try {
                    // Size is checked before any pixels are read, so getPixelRGBA below always
                    // stays within the image.
                    String err = validateImportSize(ni.getWidth(), ni.getHeight(), REQUIRED_W, REQUIRED_H);
                    if (err != null) {
                        Minecraft.getInstance().execute(() -> setIoStatus(err, true));
                        return;
                    }
                    int[] fresh = new int[CW * CH];
                    for (int y = 0; y < CH; y++) {
                        for (int x = 0; x < CW; x++) {
                            int abgr = ni.getPixelRGBA(x, y);
                            fresh[y * CW + x] = WnBannerRenderer.fromNativeImageFormat(abgr);
                        }
                    }
                    // Run on the render thread to mutate pixels atomically.
                    Minecraft.getInstance().execute(() -> {
                        // Only paintable cells are replaced, so the current header and taper
                        // corners survive an import. Nothing is sent until Save.
                        applyImportedPixels(pixels, fresh, PAINTABLE, CW, CH);
                        setIoStatus("Imported. Remember to press Save to keep it.", false);
                    });
                } finally { ni.close(); }
            } catch (Exception e) {
                final String msg = "Import failed: " + e.getMessage();
                Minecraft.getInstance().execute(() -> setIoStatus(msg, true));
            }
        }, "wn-banner-import");
        t.setDaemon(true);
        t.start();
    }

    private void setIoStatus(String msg, boolean err) {
        this.ioStatusMessage = msg;
        this.ioStatusIsError = err;
    }

    /** Returns null if the image is exactly (reqW, reqH); else a human-readable error. */
    static String validateImportSize(int w, int h, int reqW, int reqH) {
        // For example, a 32x64 input yields "Image must be exactly 16x32 pixels (got 32x64)."
        if (w == reqW && h == reqH) return null;
        return "Image must be exactly " + reqW + "x" + reqH
                + " pixels (got " + w + "x" + h + ").";
    }

    /**
     * Copies {@code src} into {@code dst} but preserves any pixels where
     * {@code !paintable[y][x]} (the pole header and the taper's cut-off
     * corners). Imported alpha is forced to opaque.
     */
    static void applyImportedPixels(int[] dst, int[] src, boolean[][] paintable, int w, int h) {
        // dst and src must hold w * h entries, and paintable needs at least h rows of w columns.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (!paintable[y][x]) continue;
                int i = y * w + x;
                // Alpha is discarded: a fully transparent source pixel 0x00123456 becomes opaque
                // 0xFF123456, so an import never erases cells.
                dst[i] = (src[i] & 0x00FFFFFF) | 0xFF000000;
            }
        }
    }

    /**
     * Keeps a single-player world running while the painter is open.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    private static String toHex(int argb) {
        // Alpha is masked off, so the result is always # plus six digits, the 7 characters the hex
        // field allows.
        return String.format("#%06X", argb & 0xFFFFFF);
    }

    // ---- Pole rows baking ----

    /**
     * Populate canvas rows 0 and 1 with the baked header colors tinted by
     * the nation's owner color. Idempotent — safe to call from init and on
     * clear. Only overwrites rows 0 and 1; the rest of the canvas is user
     * territory.
     */
    private void bakePoleRows() {
        // The alpha of ownColor is ignored; only its RGB scales the header.
        int tint = WnClientState.get().ownColor();
        int[] r0 = tintPoleRow(POLE_SRC_ROW_0, tint);
        int[] r1 = tintPoleRow(POLE_SRC_ROW_1, tint);
        // Row 0 fills indices 0-15 and row 1 fills 16-31. PAINTABLE locks both rows, so painting,
        // stamping and importing never change them.
        System.arraycopy(r0, 0, pixels, 0,      CW);
        System.arraycopy(r1, 0, pixels, CW,     CW);
    }

    /**
     * Scale the tint's RGB by each source pixel's luminance and rebuild as
     * opaque ARGB. Preserves the source's shading detail — darker pixels stay
     * darker — but hue is pulled to the nation's color.
     */
    private static int[] tintPoleRow(int[] src, int tint) {
        int tr = (tint >> 16) & 0xFF;
        int tg = (tint >> 8)  & 0xFF;
        int tb =  tint        & 0xFF;
        int[] out = new int[src.length];
        for (int i = 0; i < src.length; i++) {
            int c  = src[i];
            int sr = (c >> 16) & 0xFF;
            int sg = (c >> 8)  & 0xFF;
            int sb =  c        & 0xFF;
            // Luminance weights (Rec.601) so shaded pixels stay proportionally
            // bright after tinting rather than blowing out to pure tint.
            float lum = (0.299f * sr + 0.587f * sg + 0.114f * sb) / 255f;
            // For example, source 0xFF8C6553 has lum = (0.299 * 140 + 0.587 * 101 + 0.114 * 83) /
            // 255 ≈ 0.434, so a tint channel of 255 becomes (int) 110.6 = 110. The weights sum to
            // 1, so lum stays at about 1 or below, and min() only guards against float rounding.
            int r = Math.min(255, (int) (tr * lum));
            int g = Math.min(255, (int) (tg * lum));
            int b = Math.min(255, (int) (tb * lum));
            out[i] = 0xFF000000 | (r << 16) | (g << 8) | b;
        }
        return out;
    }
}
