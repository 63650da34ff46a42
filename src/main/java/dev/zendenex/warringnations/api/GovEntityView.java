package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * Read-only governance entity owned by a nation. {@link #kind} is the entity kind name.
 * {@link #parent} is the enclosing entity, or {@code null} for a top-level entity.
 */
public record GovEntityView(UUID id, UUID ownerNation, String kind, UUID parent, String name) { }
