/*
 * Groups the immutable records the governance system publishes as DomainEvents, covering entities,
 * memberships, role changes, proposals, votes and nation procedures; the private constructor keeps
 * the holder from being instantiated.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;

import java.util.UUID;

/**
 * Domain events emitted by the governance system.
 */
public final class GovEvents {
    private GovEvents() {}

    /**
     * parent is a bare GovEntityId rather than the Optional used by GovEntity, and none of these
     * fields is null-checked.
     */
    public record EntityCreated(
            GovEntityId id,
            NationId ownerNation,
            String kind,
            GovEntityId parent,
            String name) implements DomainEvent {}

    public record EntityRemoved(GovEntityId id) implements DomainEvent {}

    public record MembershipGranted(GovEntityId entity, GovSubject subject, String role)
            implements DomainEvent {}

    public record MembershipRevoked(GovEntityId entity, GovSubject subject, String role)
            implements DomainEvent {}

    public record RoleDefinitionsChanged(GovEntityId entity) implements DomainEvent {}

    public record ProposalOpened(UUID proposalId, GovEntityId entity, GovSubject proposer, String kind)
            implements DomainEvent {}

    public record ProposalResolved(UUID proposalId, GovEntityId entity, String kind, String outcome)
            implements DomainEvent {}

    /**
     * weight is a double, so one vote can count for a fractional amount.
     */
    public record VoteCast(UUID proposalId, GovSubject voter, String choice, double weight)
            implements DomainEvent {}

    public record NationProcedureDefined(NationId owner, String procedureId, String hookName)
            implements DomainEvent {}

    public record NationProcedureRemoved(NationId owner, String procedureId) implements DomainEvent {}
}
