// Stand-in for Minecraft's Tag (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.nbt;

/** One NBT value. The ids are the type numbers the mod passes to getList/contains. */
public interface Tag {
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    /** Matches every numeric type in {@link CompoundTag#contains(String, int)}. */
    int TAG_ANY_NUMERIC = 99;

    byte getId();

    Tag copy();

    /** Plain text of a string tag, SNBT of any other tag. */
    default String getAsString() {
        return toString();
    }
}
