package dev.zendenex.warringnations.api;

import java.util.UUID;

/** A player whose nation-creation request is awaiting a decision. */
public record PendingNationView(UUID founder, String founderName, String nationName) { }
