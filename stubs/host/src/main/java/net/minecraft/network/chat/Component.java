// Stand-in for Minecraft's Component (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.network.chat;

import java.util.List;

/** A chat text: literal text or a translation key with arguments, a style and siblings. */
public interface Component {
    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }

    Style getStyle();

    List<Component> getSiblings();

    /** The plain text of this component and its siblings (translations resolved). */
    String getString();

    MutableComponent copy();
}
