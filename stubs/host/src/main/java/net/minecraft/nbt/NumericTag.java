// Stand-in for Minecraft's NumericTag (the host, not shipped with the mod): the number tags behind CompoundTag and NbtOps.
package net.minecraft.nbt;

/** A byte, int, long, float or double tag. */
public final class NumericTag implements Tag {
    /**
     * One class covers the byte, int, long, float and double kinds, and there is no short kind;
     * the game has a separate class for each, ShortTag included.
     */
    private final byte id;
    private final Number value;

    private NumericTag(byte id, Number value) {
        this.id = id;
        this.value = value;
    }

    static NumericTag ofByte(byte v) {
        return new NumericTag((byte) TAG_BYTE, v);
    }

    static NumericTag ofInt(int v) {
        return new NumericTag((byte) TAG_INT, v);
    }

    static NumericTag ofLong(long v) {
        return new NumericTag((byte) TAG_LONG, v);
    }

    static NumericTag ofFloat(float v) {
        return new NumericTag((byte) TAG_FLOAT, v);
    }

    static NumericTag ofDouble(double v) {
        return new NumericTag((byte) TAG_DOUBLE, v);
    }

    public Number getAsNumber() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag copy() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + id;
    }

    @Override
    public String toString() {
        return switch (id) {
            case TAG_BYTE -> value + "b";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> String.valueOf(value);
        };
    }
}
