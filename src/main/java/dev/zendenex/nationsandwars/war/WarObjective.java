package dev.zendenex.nationsandwars.war;

import dev.zendenex.nationsandwars.claim.ClaimKey;
import dev.zendenex.nationsandwars.nation.NationId;

/**
 * A single objective chunk in an Objectives-model war.
 *
 * <p>A planted Nation Banner makes its chunk an objective. A side captures an
 * objective by holding presence for the standard capture tick count. When one
 * side holds all objectives, the war ends.
 *
 * @param chunk        the objective chunk
 * @param currentOwner which nation currently controls this objective
 */
public record WarObjective(ClaimKey chunk, NationId currentOwner) {}
