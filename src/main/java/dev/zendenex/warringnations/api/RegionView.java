package dev.zendenex.warringnations.api;

import java.util.List;
import java.util.UUID;

/** A read-only snapshot of one region. */
public record RegionView(String id, String name, int claimCount, List<UUID> delegates) { }
