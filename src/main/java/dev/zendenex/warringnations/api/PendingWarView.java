package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A war declaration awaiting approval. Carries just what an addon needs to show it:
 * who declared, who was targeted, and the war's {@link #model()}. Like {@link ActiveWarView},
 * {@code model} is a plain name.
 */
public record PendingWarView(
        UUID attacker,
        String attackerName,
        UUID defender,
        String defenderName,
        String model) {   // a war model name
}
