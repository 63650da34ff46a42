/*
 * Shared string ids for three nation actions, declaring war, renaming and changing the banner; the
 * class cannot be instantiated.
 */
package dev.zendenex.warringnations.nation.hierarchy;

public final class SubordinationActions {
    public static final String DECLARE_WAR = "declare_war";
    public static final String CHANGE_NAME = "change_name";
    public static final String CHANGE_BANNER = "change_banner";

    private SubordinationActions() {}
}
