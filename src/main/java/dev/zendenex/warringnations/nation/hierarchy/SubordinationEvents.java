/*
 * Events for subordination: SubordinationRegistry emits Established and Released when a
 * relationship is added or removed, and ApprovalRequired also names an action id and the UUID of
 * the player who asked.
 */
package dev.zendenex.warringnations.nation.hierarchy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

public final class SubordinationEvents {
    private SubordinationEvents() {}

    public record Established(NationId subordinate, NationId parent, String kind) implements DomainEvent {}
    public record Released(NationId subordinate, NationId parent, String kind) implements DomainEvent {}
    public record ApprovalRequired(NationId subordinate, NationId parent, String kind,
                                   String actionId, UUID requestedBy) implements DomainEvent {}
}
