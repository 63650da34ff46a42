/*
 * Carries a subordinate nation, its parent and the relationship kind into SubordinationPolicy
 * hooks.
 */
package dev.zendenex.warringnations.nation.hierarchy;

import dev.zendenex.warringnations.nation.NationId;

public record SubordinationContext(NationId subordinate, NationId parent, String kind) {}
