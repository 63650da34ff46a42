/*
 * Central palette and size constants for the client UI, all plain `int`s so they can go straight
 * to `GuiGraphics` fill and text calls. Colours come in two layers: raw ramps of opaque literals,
 * then semantic names that alias ramp entries. Spacing, radius, control-height and type-scale
 * values are pixel counts. Because every field is a compile-time constant, Java inlines the values
 * into the classes that read them, so code using a changed value must be recompiled to see it.
 */
package dev.zendenex.warringnations.client.ui;

/**
 * Design tokens: ARGB ints, alpha first.
 */
public final class WnTokens {
  /**
   * Private constructor: the class only holds constants and is never instantiated.
   */
  private WnTokens() {}

  // ======= Neutrals =======
  public static final int INK_1000 = 0xFF06080A;
  /**
   * Neutral ramp: a larger suffix means darker, from INK_1000 (every channel near 0x00) to INK_000
   * (every channel near 0xF6); alpha 0xFF makes each entry fully opaque.
   */
  public static final int INK_900 = 0xFF0B0E12;
  public static final int INK_850 = 0xFF0F1318;
  public static final int INK_800 = 0xFF14181F;
  public static final int INK_750 = 0xFF191E26;
  public static final int INK_700 = 0xFF1F2530;
  public static final int INK_650 = 0xFF262D39;
  public static final int INK_600 = 0xFF2E3744;
  public static final int INK_500 = 0xFF3A4453;
  public static final int INK_400 = 0xFF4D5867;
  public static final int INK_300 = 0xFF6C7787;
  public static final int INK_200 = 0xFF94A0B0;
  public static final int INK_100 = 0xFFC2CAD6;
  public static final int INK_050 = 0xFFE7EBF1;
  public static final int INK_000 = 0xFFF6F8FB;
  public static final int PARCHMENT_300 = 0xFFB7AD94;
  public static final int PARCHMENT_200 = 0xFFD3C9B0;
  public static final int PARCHMENT_100 = 0xFFE8E0CB;

  // ======= Accent ramps =======
  public static final int AZURE_700 = 0xFF244A8A;
  /**
   * Each accent ramp runs from dark (700) to light (300); WnUI builds button faces from the 500
   * step and button borders from the 300 step.
   */
  public static final int AZURE_600 = 0xFF2F5DA8;
  public static final int AZURE_500 = 0xFF3B72C9;
  public static final int AZURE_400 = 0xFF5A90E0;
  public static final int AZURE_300 = 0xFF84B1F0;
  public static final int MOSS_700 = 0xFF2C5A28;
  public static final int MOSS_600 = 0xFF3A7233;
  public static final int MOSS_500 = 0xFF4A8C3F;
  public static final int MOSS_400 = 0xFF62A854;
  public static final int MOSS_300 = 0xFF8AC77D;
  public static final int BLOOD_700 = 0xFF8A2C22;
  public static final int BLOOD_600 = 0xFFA8392B;
  public static final int BLOOD_500 = 0xFFC2493A;
  public static final int BLOOD_400 = 0xFFD96354;
  public static final int BLOOD_300 = 0xFFEF8A7D;
  public static final int GOLD_700 = 0xFF946F1F;
  public static final int GOLD_600 = 0xFFB58A2C;
  public static final int GOLD_500 = 0xFFCFA33A;
  public static final int GOLD_400 = 0xFFE0B94E;
  public static final int GOLD_300 = 0xFFEFD180;
  public static final int ROYAL_700 = 0xFF4A2F78;
  public static final int ROYAL_600 = 0xFF5F3F97;
  public static final int ROYAL_500 = 0xFF7A52B8;
  public static final int ROYAL_400 = 0xFF9A78CF;
  public static final int ROYAL_300 = 0xFFBDA3E2;

  // ======= Semantic surface =======
  public static final int BG_APP = INK_900;
  /**
   * Surfaces alias neutral steps that get lighter from app background to hover, so raised or
   * hovered layers stand out against lower ones. The scrim's 0xB8 alpha makes it partly
   * see-through.
   */
  public static final int BG_WELL = INK_850;
  public static final int SURFACE = INK_800;
  public static final int SURFACE_ALT = INK_750;
  public static final int SURFACE_RAISED = INK_700;
  public static final int SURFACE_HOVER = INK_650;
  public static final int OVERLAY_SCRIM = 0xB8040609;

  // ======= Border =======
  public static final int BORDER_SUBTLE = INK_600;
  /**
   * Borders step from subtle to strong by moving towards lighter neutrals; the focus border comes
   * from an accent ramp instead.
   */
  public static final int BORDER_DEFAULT = INK_500;
  public static final int BORDER_STRONG = INK_400;
  public static final int BORDER_FOCUS = AZURE_400;

  // ======= Text =======
  public static final int TEXT_PRIMARY = INK_050;
  /**
   * Text tokens reuse the neutral ramp, with TEXT_INVERSE at the darkest step for use on light
   * faces.
   */
  public static final int TEXT_SECONDARY = INK_200;
  public static final int TEXT_MUTED = INK_300;
  public static final int TEXT_DISABLED = INK_400;
  public static final int TEXT_INVERSE = INK_1000;

  // ======= Semantic intent =======
  public static final int INFO = AZURE_500;
  /**
   * Each intent has a base, a stronger step, a light text step and an ON_ colour for text drawn on
   * the base. ON_WARNING has low channels, so it is dark, while the other ON_ tokens are near
   * white.
   */
  public static final int INFO_STRONG = AZURE_600;
  public static final int INFO_TEXT = AZURE_300;
  public static final int ON_INFO = 0xFFF3F7FF;
  public static final int SUCCESS = MOSS_500;
  public static final int SUCCESS_STRONG = MOSS_600;
  public static final int SUCCESS_TEXT = MOSS_300;
  public static final int ON_SUCCESS = 0xFFF1FBEF;
  public static final int DANGER = BLOOD_500;
  public static final int DANGER_STRONG = BLOOD_600;
  public static final int DANGER_TEXT = BLOOD_300;
  public static final int ON_DANGER = 0xFFFFF3F1;
  public static final int WARNING = GOLD_500;
  public static final int WARNING_STRONG = GOLD_600;
  public static final int WARNING_TEXT = GOLD_300;
  public static final int ON_WARNING = 0xFF1A1304;
  public static final int SPECIAL = ROYAL_500;
  public static final int SPECIAL_STRONG = ROYAL_600;
  public static final int SPECIAL_TEXT = ROYAL_300;
  public static final int ON_SPECIAL = 0xFFF7F2FF;

  // ======= Minecraft-native derived =======
  public static final int BEVEL_LIGHT = 0x1AFFFFFF;
  /**
   * Translucent white and black overlays: the first byte is a partial alpha, so they tint whatever
   * is beneath rather than replacing it. BEVEL_LIGHT and BEVEL_DARK are blended over faces in
   * WnUI.bevelRaised.
   */
  public static final int BEVEL_LIGHT_STRONG = 0x29FFFFFF;
  public static final int BEVEL_DARK = 0x73000000;
  public static final int BEVEL_INSET_DARK = 0x8C000000;
  public static final int ROW_HOVER_OVERLAY = 0x22FFFFFF;

  // ======= Rank / leaderboard =======
  public static final int RANK_GOLD = 0xFFFFD700;
  /**
   * Opaque literals that do not come from the ramps, so changing a ramp leaves them untouched.
   */
  public static final int RANK_SILVER = 0xFFC0C0C0;
  public static final int RANK_BRONZE = 0xFFCD7F32;

  // ======= Spacing (px) =======
  public static final int SPACE_1 = 4;
  /**
   * Spacing follows a 4 px grid: SPACE_n equals 4 × n, so SPACE_4 = 16 and SPACE_10 = 40.
   */
  public static final int SPACE_2 = 8;
  public static final int SPACE_3 = 12;
  public static final int SPACE_4 = 16;
  public static final int SPACE_5 = 20;
  public static final int SPACE_6 = 24;
  public static final int SPACE_8 = 32;
  public static final int SPACE_10 = 40;
  public static final int SPACE_12 = 48;
  public static final int SPACE_16 = 64;
  public static final int SPACE_20 = 80;

  // ======= Radius / border =======
  public static final int RADIUS_SM = 2;
  /**
   * Pixel sizes for corner radii and for hairline and thick border widths.
   */
  public static final int RADIUS_MD = 4;
  public static final int RADIUS_LG = 6;
  public static final int BORDER_HAIR = 1;
  public static final int BORDER_THICK = 2;

  // ======= Control heights =======
  public static final int CONTROL_SM = 16;
  /**
   * CONTROL_LG (24) is also the height of the header band drawn by WnUI.panelHeader.
   */
  public static final int CONTROL_MD = 20;
  public static final int CONTROL_LG = 24;

  // ======= Type scale (px) =======
  public static final int TEXT_XS = 15;
  /**
   * These sizes share the TEXT_ prefix with the text colour tokens, and both are `int`, so passing
   * a size where a colour is expected still compiles.
   */
  public static final int TEXT_SM = 17;
  public static final int TEXT_MD = 19;
  public static final int TEXT_LG = 24;
  public static final int TEXT_XL = 30;
  public static final int TEXT_2XL = 40;
  public static final int TEXT_3XL = 52;
}
