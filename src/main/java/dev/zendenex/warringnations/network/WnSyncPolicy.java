package dev.zendenex.warringnations.network;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.war.CaptureEvents;
import dev.zendenex.warringnations.war.WarEvents;

/**
 * Policy deciding which domain events trigger a client sync.
 *
 * <p>Every event triggers one except:
 * <ul>
 *   <li>{@code Ticked}</li>
 *   <li>{@code ChunkCaptureProgress}</li>
 * </ul>
 */
public final class WnSyncPolicy {

    private WnSyncPolicy() {}

    /** Whether raising {@code event} should trigger a client sync. */
    public static boolean triggersClientSync(DomainEvent event) {
        // Subtypes of the two excluded events are also excluded. A null event passes both
        // instanceof checks, so it triggers a sync.
        return !(event instanceof WarEvents.Ticked)
                && !(event instanceof CaptureEvents.ChunkCaptureProgress);
    }
}
