// Stand-in for Minecraft's ResourceLocation (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.resources;

/** A namespaced id, {@code namespace:path}; the namespace defaults to {@code minecraft}. */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path)) {
            // Throws IllegalArgumentException; Minecraft throws its ResourceLocationException, a
            // RuntimeException, so callers catching that type behave differently with this stub.
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation parse(String location) {
        int colon = location.indexOf(':');
        return colon < 0
                ? fromNamespaceAndPath("minecraft", location)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : location.substring(0, colon), location.substring(colon + 1));
    }

    /** Like {@link #parse} but null for an invalid location. */
    public static ResourceLocation tryParse(String location) {
        try {
            return location == null ? null : parse(location);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static boolean validNamespace(String s) {
        return s != null && s.matches("[a-z0-9_.-]+");
    }

    private static boolean validPath(String s) {
        return s != null && s.matches("[a-z0-9_./-]+");
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ResourceLocation other && other.namespace.equals(namespace) && other.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation o) {
        int c = path.compareTo(o.path);
        return c != 0 ? c : namespace.compareTo(o.namespace);
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
