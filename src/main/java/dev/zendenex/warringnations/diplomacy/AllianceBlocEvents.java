/*
 * Event records that AllianceBlocStore returns from its mutating methods. InviteSent comes from
 * invite, InviteDeclined from decline and MemberJoined from accept. MemberLeft covers both leave
 * and kick, and Disbanded covers disband and a founder leaving.
 */
package dev.zendenex.warringnations.diplomacy;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.Set;

/** Domain events for the alliance bloc system. */
public final class AllianceBlocEvents {
    private AllianceBlocEvents() {}

    public record Created(BlocId blocId, String name, NationId founder) implements DomainEvent {}

    public record InviteSent(BlocId blocId, NationId from, NationId to) implements DomainEvent {}

    public record InviteDeclined(BlocId blocId, NationId nationId) implements DomainEvent {}

    public record MemberJoined(BlocId blocId, NationId nationId) implements DomainEvent {}

    public record MemberLeft(BlocId blocId, NationId nationId) implements DomainEvent {}

    /**
     * The store takes an immutable copy of the members before clearing its index.
     */
    public record Disbanded(BlocId blocId, Set<NationId> formerMembers) implements DomainEvent {}
}
