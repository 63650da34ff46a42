// Stand-in for Minecraft's StringTag (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag valueOf(String value) {
        if (value == null) {
            throw new NullPointerException("Null string not allowed");
        }
        return new StringTag(value);
    }

    @Override
    public byte getId() {
        return TAG_STRING;
    }

    @Override
    public StringTag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Always double quotes; Minecraft's StringTag uses single quotes when the text's first
        // quote mark is double.
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
