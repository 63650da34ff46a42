// Stand-in for Minecraft's SoundEvent (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.sounds;

/** A sound's id; sounds are not played here. */
public class SoundEvent {
    private final String id;

    public SoundEvent(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
