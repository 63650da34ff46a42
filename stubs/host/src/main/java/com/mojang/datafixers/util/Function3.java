// Stand-in for Mojang's DataFixerUpper Function3 (the host, not shipped with the mod): the constructor
// reference a 3-field RecordCodecBuilder group is applied to.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function3<T1, T2, T3, R> {
    R apply(T1 t1, T2 t2, T3 t3);
}
