// Stand-in for Minecraft's Resource (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.InputStream;

/** A file in a resource pack. */
public class Resource {
    /** Opens the file's bytes. */
    public interface Opener {
        InputStream open() throws IOException;
    }

    private final Opener opener;

    public Resource(Opener opener) {
        this.opener = opener;
    }

    public InputStream open() throws IOException {
        return opener.open();
    }
}
