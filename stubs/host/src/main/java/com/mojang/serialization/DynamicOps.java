// Stand-in for Mojang's DataFixerUpper codecs's DynamicOps (the host, not shipped with the mod): the format
// (JSON or NBT) behind Codec.parse / encodeStart, which the mod passes as JsonOps.INSTANCE / NbtOps.INSTANCE.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

/** Reads and builds values of one serialised format {@code T}. Map keys are strings. */
public interface DynamicOps<T> {
    T createString(String value);

    T createInt(int value);

    T createLong(long value);

    T createDouble(double value);

    T createBoolean(boolean value);

    T createList(List<T> values);

    T createMap(Map<String, T> values);

    DataResult<String> getStringValue(T input);

    DataResult<Number> getNumberValue(T input);

    DataResult<Boolean> getBooleanValue(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
