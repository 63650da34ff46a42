// Stand-in for Mojang's DataFixerUpper Function4 (the host, not shipped with the mod): the constructor
// reference a 4-field RecordCodecBuilder group is applied to.
package com.mojang.datafixers.util;

@FunctionalInterface
public interface Function4<T1, T2, T3, T4, R> {
    R apply(T1 t1, T2 t2, T3 t3, T4 t4);
}
