package dev.zendenex.warringnations.api;

import java.util.UUID;

/** A chunk's battle snapshot (who captured it last and from whom). */
public record BattleView(UUID capturer, String capturerName, UUID oldOwner, String oldOwnerName,
                         long capturedAtEpochMillis) {
}
