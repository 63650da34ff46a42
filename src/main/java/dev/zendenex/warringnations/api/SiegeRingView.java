package dev.zendenex.warringnations.api;

import java.util.List;

/** A ring's breach state, with its chunks. */
public record SiegeRingView(int index, int breachProgress, boolean fallen, List<ClaimView> chunks) {
    /**
     * List.copyOf rejects a null list or null chunks and detaches the record from the caller's
     * list.
     */
    public SiegeRingView {
        // keep the chunk list immutable
        chunks = List.copyOf(chunks);
    }
}
