// Stand-in for Minecraft's NbtIo (the host, not shipped with the mod): gzip binary file write/read of a
// CompoundTag, used by the saved-data stand-in to keep the mod's data in the world folder.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public final class NbtIo {
    private NbtIo() {
    }

    public static void writeCompressed(CompoundTag tag, Path file) throws IOException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        // The file is opened with default options, without the synchronous write the game's NbtIo
        // requests when it saves.
        try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(
                new GZIPOutputStream(Files.newOutputStream(file))))) {
            out.writeByte(Tag.TAG_COMPOUND);
            out.writeUTF("");
            writePayload(tag, out);
        }
    }

    public static CompoundTag readCompressed(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(
                new GZIPInputStream(Files.newInputStream(file))))) {
            if (in.readByte() != Tag.TAG_COMPOUND) {
                throw new IOException("Root tag must be a named compound tag");
            }
            in.readUTF();
            return (CompoundTag) readPayload(Tag.TAG_COMPOUND, in, 0);
        }
    }

    private static void writePayload(Tag tag, DataOutput out) throws IOException {
        switch (tag.getId()) {
            case Tag.TAG_BYTE -> out.writeByte(((NumericTag) tag).getAsNumber().byteValue());
            case Tag.TAG_INT -> out.writeInt(((NumericTag) tag).getAsNumber().intValue());
            case Tag.TAG_LONG -> out.writeLong(((NumericTag) tag).getAsNumber().longValue());
            case Tag.TAG_FLOAT -> out.writeFloat(((NumericTag) tag).getAsNumber().floatValue());
            case Tag.TAG_DOUBLE -> out.writeDouble(((NumericTag) tag).getAsNumber().doubleValue());
            case Tag.TAG_STRING -> out.writeUTF(tag.getAsString());
            case Tag.TAG_INT_ARRAY -> {
                int[] a = ((IntArrayTag) tag).getAsIntArray();
                out.writeInt(a.length);
                for (int v : a) {
                    out.writeInt(v);
                }
            }
            case Tag.TAG_LIST -> {
                ListTag list = (ListTag) tag;
                out.writeByte(list.getElementType());
                out.writeInt(list.size());
                for (Tag t : list) {
                    writePayload(t, out);
                }
            }
            case Tag.TAG_COMPOUND -> {
                CompoundTag c = (CompoundTag) tag;
                for (String key : c.getAllKeys()) {
                    Tag t = c.get(key);
                    out.writeByte(t.getId());
                    out.writeUTF(key);
                    writePayload(t, out);
                }
                out.writeByte(Tag.TAG_END);
            }
            // Short, byte-array and long-array tags, which the game's format also has, are not
            // written here and end in this IOException.
            default -> throw new IOException("Unknown tag type " + tag.getId());
        }
    }

    private static Tag readPayload(int type, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity");
        }
        switch (type) {
            case Tag.TAG_BYTE:
                return NumericTag.ofByte(in.readByte());
            case Tag.TAG_INT:
                return NumericTag.ofInt(in.readInt());
            case Tag.TAG_LONG:
                return NumericTag.ofLong(in.readLong());
            case Tag.TAG_FLOAT:
                return NumericTag.ofFloat(in.readFloat());
            case Tag.TAG_DOUBLE:
                return NumericTag.ofDouble(in.readDouble());
            case Tag.TAG_STRING:
                return StringTag.valueOf(in.readUTF());
            case Tag.TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) {
                    a[i] = in.readInt();
                }
                return new IntArrayTag(a);
            }
            case Tag.TAG_LIST: {
                int elementType = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) {
                    list.add(readPayload(elementType, in, depth + 1));
                }
                return list;
            }
            case Tag.TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                int t;
                while ((t = in.readByte()) != Tag.TAG_END) {
                    String key = in.readUTF();
                    c.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // A file holding a short, byte-array or long-array tag fails to load here, although
            // the game's NbtIo reads those types.
            default:
                throw new IOException("Unknown tag type " + type);
        }
    }
}
