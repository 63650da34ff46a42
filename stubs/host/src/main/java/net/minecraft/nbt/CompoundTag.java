// Stand-in for Minecraft's CompoundTag (the host, not shipped with the mod): only what Warring Nations calls.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Named tags. Getters give 0 / "" / false / an empty tag when the key is absent or of another type. */
public class CompoundTag implements Tag {
    /**
     * Keys keep their insertion order here, in getAllKeys and in the saved file; the game's
     * CompoundTag is backed by a HashMap, whose key order is not guaranteed.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public Tag put(String key, Tag value) {
        if (value == null) {
            throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, value);
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void remove(String key) {
        tags.remove(key);
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public boolean contains(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) {
            return false;
        }
        if (t.getId() == type) {
            return true;
        }
        return type == TAG_ANY_NUMERIC && t instanceof NumericTag;
    }

    public byte getTagType(String key) {
        Tag t = tags.get(key);
        return t == null ? TAG_END : t.getId();
    }

    public void putString(String key, String value) {
        put(key, StringTag.valueOf(value));
    }

    public void putInt(String key, int value) {
        put(key, NumericTag.ofInt(value));
    }

    public void putLong(String key, long value) {
        put(key, NumericTag.ofLong(value));
    }

    public void putDouble(String key, double value) {
        put(key, NumericTag.ofDouble(value));
    }

    public void putFloat(String key, float value) {
        put(key, NumericTag.ofFloat(value));
    }

    public void putBoolean(String key, boolean value) {
        put(key, NumericTag.ofByte(value ? (byte) 1 : (byte) 0));
    }

    public void putIntArray(String key, int[] value) {
        put(key, new IntArrayTag(value));
    }

    /** A UUID is stored as four ints, as in the game's files. */
    public void putUUID(String key, UUID value) {
        long m = value.getMostSignificantBits();
        long l = value.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (m >> 32), (int) m, (int) (l >> 32), (int) l});
    }

    public boolean hasUUID(String key) {
        return tags.get(key) instanceof IntArrayTag a && a.getAsIntArray().length == 4;
    }

    public UUID getUUID(String key) {
        if (!hasUUID(key)) {
            throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        }
        int[] a = getIntArray(key);
        return new UUID((long) a[0] << 32 | (a[1] & 0xFFFFFFFFL), (long) a[2] << 32 | (a[3] & 0xFFFFFFFFL));
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsNumber() : 0;
    }

    public int getInt(String key) {
        return number(key).intValue();
    }

    public long getLong(String key) {
        return number(key).longValue();
    }

    public double getDouble(String key) {
        return number(key).doubleValue();
    }

    public float getFloat(String key) {
        return number(key).floatValue();
    }

    public boolean getBoolean(String key) {
        return number(key).byteValue() != 0;
    }

    public String getString(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public int[] getIntArray(String key) {
        return tags.get(key) instanceof IntArrayTag a ? a.getAsIntArray() : new int[0];
    }

    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** The list under {@code key}; an empty list if absent or holding another element type. */
    public ListTag getList(String key, int type) {
        if (tags.get(key) instanceof ListTag l) {
            if (!l.isEmpty() && l.getElementType() != type) {
                return new ListTag();
            }
            return l;
        }
        return new ListTag();
    }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Entries print in insertion order; the game's SNBT text sorts the keys first, so the two
        // strings can differ for the same tag.
        StringBuilder sb = new StringBuilder("{");
        boolean first = true;
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            sb.append(first ? "" : ",");
            first = false;
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.valueOf(k).toString()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
