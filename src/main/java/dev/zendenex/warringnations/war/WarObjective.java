/*
 * Immutable pairing of an objective chunk with its current holder.
 */
package dev.zendenex.warringnations.war;

import dev.zendenex.warringnations.claim.ClaimKey;
import dev.zendenex.warringnations.nation.NationId;

public record WarObjective(ClaimKey chunk, NationId currentOwner) {}
