// Stand-in for FTB Library's Icons (the host, not shipped with the mod): the named icons Warring Nations uses.
package dev.ftb.mods.ftblibrary.icon;

import net.minecraft.resources.ResourceLocation;

public class Icons {
    public static final Icon ACCEPT = icon("accept");
    public static final Icon ACCEPT_GRAY = icon("accept_gray");
    public static final Icon ADD = icon("add");
    public static final Icon ART = icon("art");
    public static final Icon BARRIER = icon("barrier");
    public static final Icon BOOK = icon("book");
    public static final Icon CANCEL = icon("cancel");
    public static final Icon CHAT = icon("chat");
    public static final Icon DIAMOND = icon("diamond");
    public static final Icon DOWN = icon("down");
    public static final Icon FRIENDS = icon("friends");
    public static final Icon GLOBE = icon("globe");
    public static final Icon JACKET = icon("jacket");
    public static final Icon MAP = icon("map");
    public static final Icon MARKER = icon("marker");
    public static final Icon PLAYER = icon("player");
    public static final Icon SETTINGS = icon("settings");
    public static final Icon SHIELD = icon("shield");
    public static final Icon STAR = icon("star");
    public static final Icon TIME = icon("time");

    private static Icon icon(String name) {
        return new ImageIcon(ResourceLocation.fromNamespaceAndPath("ftblibrary", "textures/icons/" + name + ".png"));
    }
}
