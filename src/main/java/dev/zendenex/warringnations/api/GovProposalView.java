package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * Read-only snapshot of a governance proposal. {@link #proposerIsNation} flags a nation proposer
 * rather than a player. {@link #kind} is the proposal's type name; {@link #outcome} is the
 * outcome name.
 */
public record GovProposalView(UUID id, UUID entity, UUID proposerId, boolean proposerIsNation, String kind,
                              String status, long deadlineTick, String outcome) { }
