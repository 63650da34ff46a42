package dev.zendenex.warringnations.integration.sef;

/**
 * Optional cross-mod presence probe. WarringNations never references a ServerEssentialsForge class
 * directly (that would hard-depend on it); instead it probes for SEF's main class by name and
 * caches the result.
 */
public final class WnSefPresence {
    private static volatile Boolean installed;

    private WnSefPresence() {}

    /** True if ServerEssentialsForge is on the classpath. */
    public static boolean isInstalled() {
        // Double-checked locking on the volatile field. Null means not yet probed, and after the
        // first probe either answer is reused.
        Boolean cached = installed;
        if (cached != null) return cached;
        synchronized (WnSefPresence.class) {
            if (installed != null) return installed;
            boolean present;
            try {
                // LinkageError also counts as absent, covering a class that is found but fails to
                // link.
                Class.forName("com.enviouse.sef.ServerEssentialsForge");
                present = true;
            } catch (ClassNotFoundException | LinkageError missing) {
                present = false;
            }
            installed = present;
            return present;
        }
    }
}
