package dev.zendenex.warringnations.integration.ftb;

/** Flag set only by {@link FtbNations#mintNationId} around the FTB team-creation call, so
 *  code reacting to team creation can tell a freshly minted nation's team from other FTB
 *  team creations. */
final class FtbMintGuard {
    private FtbMintGuard() {}

    /**
     * A single static flag with no nesting; an inner begin/end pair would clear it for an outer
     * one.
     */
    private static boolean active = false;

    static boolean isActive() { return active; }
    static void begin() { active = true; }
    static void end()   { active = false; }
}
