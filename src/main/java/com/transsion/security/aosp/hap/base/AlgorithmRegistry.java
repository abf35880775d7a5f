/*
 * Maps integer algorithm ids to fixed AlgorithmSpec entries, each pairing a name from
 * AlgorithmNames.DEFAULT with a number. getAlgorithm is the only lookup, and it never returns
 * null.
 */
package com.transsion.security.aosp.hap.base;

import java.util.Map;

import kotlin.TuplesKt;

public abstract class AlgorithmRegistry {
    private static final Map<Integer, AlgorithmSpec> ALGORITHMS = kotlin.collections.MapsKt.mapOf(
            TuplesKt.to(1020, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1020(), 256)),
            TuplesKt.to(1021, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1021(), 256)),
            TuplesKt.to(1030, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1030(), 2048)),
            TuplesKt.to(1031, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1031(), 2048)),
            TuplesKt.to(1050, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1050(), 256)),
            TuplesKt.to(1060, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1060(), 2048)),
            TuplesKt.to(1061, new AlgorithmSpec(AlgorithmNames.DEFAULT.name1061(), 256))
    );

    /**
     * Ids outside the seven keys (for example 1040) get a fresh spec named "unknown" with 0 rather
     * than null, so callers tell a miss apart by the name, not by a null check.
     */
    public static final AlgorithmSpec getAlgorithm(int id) {
        AlgorithmSpec spec = ALGORITHMS.get(id);
        return spec != null ? spec : new AlgorithmSpec("unknown", 0);
    }
}
