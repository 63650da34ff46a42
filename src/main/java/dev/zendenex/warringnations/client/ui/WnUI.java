/*
 * Immediate-mode drawing helpers that turn rectangles and token colours into `GuiGraphics` fills
 * and text calls each frame; nothing is stored between calls. The colour math at the top feeds the
 * shape primitives, which in turn build panels, buttons and badges. Buttons and badges choose
 * colours by looking up an enum in a switch, then layer a fill, bevel strips, a border and
 * one-pixel corner cuts, in that order. Callers own hit-testing and state: they use `hovered` and
 * pass in the resulting State.
 */
package dev.zendenex.warringnations.client.ui;

import dev.zendenex.warringnations.nation.NationTier;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * Shared immediate-mode drawing primitives: beveled panels, tone badges and
 * variant-driven buttons, all rendered via {@link GuiGraphics}.
 */
public final class WnUI {
  private WnUI() {}

  // ======= Colour math =======

  /** Blends the RGB channels of {@code a} towards {@code b}; alpha is kept from {@code a}. */
  public static int mix(int a, int b, float t) {
    // Each RGB channel moves linearly by t, and alpha is copied from a. t is not clamped, so
    // callers keep it in 0..1 to keep each channel within 0..255. For example, mix(0xFF000000,
    // 0xFFFFFFFF, 0.5f) gives round(127.5) = 128 per channel, which is 0xFF808080.
    int aa = a >>> 24, ar = a >> 16 & 0xFF, ag = a >> 8 & 0xFF, ab = a & 0xFF;
    int br = b >> 16 & 0xFF, bg = b >> 8 & 0xFF, bb = b & 0xFF;
    return (aa << 24)
        | (Math.round(ar + (br - ar) * t) << 16)
        | (Math.round(ag + (bg - ag) * t) << 8)
        | Math.round(ab + (bb - ab) * t);
  }

  /**
   * Moves the colour's RGB towards white by amount while keeping its own alpha.
   */
  public static int brighten(int color, float amount) {
    return mix(color, 0xFFFFFFFF, amount);
  }

  /**
   * Moves the colour's RGB towards black by amount while keeping its own alpha.
   */
  public static int darken(int color, float amount) {
    return mix(color, 0xFF000000, amount);
  }

  public static boolean hovered(double mx, double my, int x, int y, int w, int h) {
    // Uses a half-open test: with x = 10 and w = 20, mx values from 10 up to just below 30 hit,
    // and 30 does not.
    return mx >= x && mx < x + w && my >= y && my < y + h;
  }

  // ======= Raw shapes =======

  public static void fill(GuiGraphics g, int x, int y, int w, int h, int color) {
    // Converts width and height into the exclusive end corner that GuiGraphics.fill expects.
    g.fill(x, y, x + w, y + h, color);
  }

  public static void stroke(GuiGraphics g, int x, int y, int w, int h, int color) {
    // Draws four one-pixel strips inside the bounds. The corner pixels are painted twice, so a
    // translucent colour looks darker there.
    g.fill(x, y, x + w, y + 1, color);
    g.fill(x, y + h - 1, x + w, y + h, color);
    g.fill(x, y, x + 1, y + h, color);
    g.fill(x + w - 1, y, x + w, y + h, color);
  }

  /** Beveled, raised control face. */
  public static void bevelRaised(
      GuiGraphics g, int x, int y, int w, int h, int color) {
    fill(g, x, y, w, h, color);
    // The highlight and shadow rows are drawn after the fill so they blend over the face; both are
    // translucent.
    g.fill(x, y, x + w, y + 1, WnTokens.BEVEL_LIGHT);
    g.fill(x, y + h - 1, x + w, y + h, WnTokens.BEVEL_DARK);
  }

  /** Inset control face (pressed buttons, text wells). */
  public static void bevelInset(
      GuiGraphics g, int x, int y, int w, int h, int color) {
    fill(g, x, y, w, h, color);
    g.fill(x, y, x + w, y + 1, WnTokens.BEVEL_INSET_DARK);
    // The left edge uses the face colour moved 25% towards black, which pairs with the dark top
    // row to give the inset look.
    g.fill(x, y, x + 1, y + h, mix(color, 0xFF000000, 0.25f));
  }

  /** Paints the four corner pixels with the backdrop colour to suggest rounding. */
  public static void roundCorners(
      GuiGraphics g, int x, int y, int w, int h, int cutColor) {
    // Each call paints exactly one pixel, whatever the radius tokens say, so the cut is always 1
    // px.
    g.fill(x, y, x + 1, y + 1, cutColor);
    g.fill(x + w - 1, y, x + w, y + 1, cutColor);
    g.fill(x, y + h - 1, x + 1, y + h, cutColor);
    g.fill(x + w - 1, y + h - 1, x + w, y + h, cutColor);
  }

  // ======= Panels =======

  /** Flat surface panel with a top highlight and a hairline border. */
  public static void panel(GuiGraphics g, int x, int y, int w, int h) {
    fill(g, x, y, w, h, WnTokens.SURFACE);
    g.fill(x, y, x + w, y + 1, WnTokens.BEVEL_LIGHT);
    stroke(g, x, y, w, h, WnTokens.BORDER_SUBTLE);
  }

  /** Recessed well with a hairline border. */
  public static void panelSunken(GuiGraphics g, int x, int y, int w, int h) {
    bevelInset(g, x, y, w, h, WnTokens.BG_WELL);
    stroke(g, x, y, w, h, WnTokens.BORDER_SUBTLE);
  }

  /**
   * Panel header band: 24 px tall, with the section title in uppercase
   * and a hairline beneath. Returns the y where content starts.
   */
  public static int panelHeader(
      GuiGraphics g, Font font, int x, int y, int w, String title) {
    int height = WnTokens.CONTROL_LG;
    // Only the bottom hairline is painted, with no background, so the header sits on whatever
    // panel is beneath it. With a 9 px line height, the title is placed at y + (24 − 9) / 2 = y +
    // 7.
    g.fill(x, y + height - 1, x + w, y + height, WnTokens.BORDER_SUBTLE);
    label(g, font, title.toUpperCase(), x + WnTokens.SPACE_4,
        y + (height - font.lineHeight) / 2, WnTokens.TEXT_SECONDARY);
    return y + height;
  }

  // ======= Text =======

  public static void label(
      GuiGraphics g, Font font, String text, int x, int y, int color) {
    // The final `false` turns off the drop shadow.
    g.drawString(font, text, x, y, color, false);
  }

  public static void labelCentered(
      GuiGraphics g, Font font, String text, int cx, int y, int color) {
    // cx is the horizontal centre of the text, not its left edge.
    g.drawCenteredString(font, text, cx, y, color);
  }

  /** Clamps a string to {@code maxWidth}, appending "..". */
  public static String truncate(Font font, String text, int maxWidth) {
    // Text that already fits is returned unchanged; otherwise characters are dropped from the end
    // one at a time until the text plus ".." fits. The loop stops at one character, so a very
    // small maxWidth can still return a string wider than the limit.
    if (font.width(text) <= maxWidth) {
      return text;
    }
    String value = text;
    while (value.length() > 1 && font.width(value + "..") > maxWidth) {
      value = value.substring(0, value.length() - 1);
    }
    return value + "..";
  }

  // ======= Buttons =======

  public enum Variant {
    NEUTRAL, PRIMARY, SUCCESS, DANGER, WARNING, SPECIAL, GHOST
  }

  public enum State {
    NORMAL, HOVER, PRESSED, DISABLED
  }

  /**
   * Builds a new {face, border, text} array on every call. The switch covers every Variant, so
   * adding a constant without adding a case stops it compiling.
   */
  private static int[] variantColors(Variant variant) {
    // {face, border, text}
    return switch (variant) {
      case PRIMARY -> new int[] {WnTokens.AZURE_500, WnTokens.AZURE_300, WnTokens.ON_INFO};
      case SUCCESS -> new int[] {WnTokens.MOSS_500, WnTokens.MOSS_300, WnTokens.ON_SUCCESS};
      case DANGER -> new int[] {WnTokens.BLOOD_500, WnTokens.BLOOD_300, WnTokens.ON_DANGER};
      case WARNING -> new int[] {WnTokens.GOLD_500, WnTokens.GOLD_300, WnTokens.ON_WARNING};
      case SPECIAL -> new int[] {WnTokens.ROYAL_500, WnTokens.ROYAL_300, WnTokens.ON_SPECIAL};
      case GHOST -> new int[] {0x00000000, WnTokens.BORDER_DEFAULT, WnTokens.TEXT_PRIMARY};
      case NEUTRAL ->
        new int[] {WnTokens.SURFACE_RAISED, WnTokens.BORDER_DEFAULT, WnTokens.TEXT_PRIMARY};
    };
  }

  /** Draws a button face; input handling is left to the caller. */
  public static void button(
      GuiGraphics g, Font font, int x, int y, int w, int h, String text, Variant variant, State state) {
    int[] colors = variantColors(variant);
    int face = colors[0], border = colors[1], textColor = colors[2];

    // GHOST has a transparent face, so in NORMAL and DISABLED states only its border is drawn.
    if (variant == Variant.GHOST) {
      if (state == State.HOVER) {
        fill(g, x, y, w, h, WnTokens.SURFACE_HOVER);
      }
      if (state == State.PRESSED) {
        bevelInset(g, x, y, w, h, WnTokens.SURFACE_HOVER);
      }
      stroke(g, x, y, w, h, border);
    } else {
      int fill = face;
      if (state == State.HOVER) {
        // Hover raises each channel by 12% of its distance to white; AZURE_500's red 0x3B = 59
        // becomes round(59 + 196 × 0.12) = 83.
        fill = brighten(face, 0.12f);
      }
      if (state == State.PRESSED) {
        fill = darken(face, 0.06f);
      }
      if (state == State.DISABLED) {
        // Disabled faces move 60% towards SURFACE, which fades them into the assumed backdrop.
        fill = mix(face, WnTokens.SURFACE, 0.6f);
      }
      if (state == State.PRESSED) {
        bevelInset(g, x, y, w, h, fill);
      } else {
        bevelRaised(g, x, y, w, h, fill);
      }
      stroke(g, x, y, w, h, state == State.DISABLED ? WnTokens.BORDER_SUBTLE : border);
    }
    // The corners are cut with SURFACE, so the rounding only blends in when the button is drawn
    // over a SURFACE background.
    roundCorners(g, x, y, w, h, WnTokens.SURFACE);

    // DISABLED overrides every variant's text colour, and GHOST and NEUTRAL otherwise use
    // TEXT_PRIMARY.
    int labelColor = state == State.DISABLED
        ? WnTokens.TEXT_DISABLED
        : (variant == Variant.GHOST || variant == Variant.NEUTRAL ? WnTokens.TEXT_PRIMARY : textColor);
    // Centres the label both ways; the vertical offset uses the same (h − lineHeight) / 2
    // arithmetic as panelHeader.
    labelCentered(g, font, text, x + w / 2, y + (h - font.lineHeight) / 2, labelColor);
  }

  // ======= Tone badges & tier chips =======

  public enum Tone {
    NEUTRAL, INFO, SUCCESS, DANGER, WARNING, SPECIAL
  }

  /**
   * Each non-neutral tone derives its colours from its intent colour: the fill sits 82% of the way
   * towards SURFACE and the border 45%, so the border stays closer to the intent hue. These values
   * are recomputed on every call.
   */
  private static int[] toneColors(Tone tone) {
    // {fill, border, text}
    return switch (tone) {
      case INFO ->
        new int[] {mix(WnTokens.INFO, WnTokens.SURFACE, 0.82f), mix(WnTokens.INFO, WnTokens.SURFACE, 0.45f), WnTokens.INFO_TEXT};
      case SUCCESS ->
        new int[] {mix(WnTokens.SUCCESS, WnTokens.SURFACE, 0.82f), mix(WnTokens.SUCCESS, WnTokens.SURFACE, 0.45f), WnTokens.SUCCESS_TEXT};
      case DANGER ->
        new int[] {mix(WnTokens.DANGER, WnTokens.SURFACE, 0.82f), mix(WnTokens.DANGER, WnTokens.SURFACE, 0.45f), WnTokens.DANGER_TEXT};
      case WARNING ->
        new int[] {mix(WnTokens.WARNING, WnTokens.SURFACE, 0.82f), mix(WnTokens.WARNING, WnTokens.SURFACE, 0.45f), WnTokens.WARNING_TEXT};
      case SPECIAL ->
        new int[] {mix(WnTokens.SPECIAL, WnTokens.SURFACE, 0.82f), mix(WnTokens.SPECIAL, WnTokens.SURFACE, 0.45f), WnTokens.SPECIAL_TEXT};
      case NEUTRAL ->
        new int[] {WnTokens.SURFACE_RAISED, WnTokens.BORDER_DEFAULT, WnTokens.TEXT_SECONDARY};
    };
  }

  /** Compact chip; returns its rendered width so callers can lay out rows. */
  public static int badge(
      GuiGraphics g, Font font, int x, int y, String text, Tone tone) {
    int padX = WnTokens.SPACE_2;
    // Width is the text width plus SPACE_2 on each side; text 30 px wide gives a 46 px badge. The
    // extra 4 px of height and the label's y + 2 leave 2 px above and below the text.
    int w = font.width(text) + padX * 2;
    int h = font.lineHeight + 4;
    int[] colors = toneColors(tone);
    fill(g, x, y, w, h, colors[0]);
    stroke(g, x, y, w, h, colors[1]);
    roundCorners(g, x, y, w, h, WnTokens.SURFACE);
    label(g, font, text, x + padX, y + 2, colors[2]);
    return w;
  }

  public static Tone tierTone(NationTier tier) {
    // The default branch sends every tier not named here to NEUTRAL.
    return switch (tier) {
      case SUPERPOWER, EMPIRE -> Tone.SPECIAL;
      case NATION -> Tone.INFO;
      case REGION -> Tone.SUCCESS;
      default -> Tone.NEUTRAL;
    };
  }
}
