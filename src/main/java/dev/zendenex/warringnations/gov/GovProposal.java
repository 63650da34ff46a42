package dev.zendenex.warringnations.gov;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

/**
 * A proposal to a governance entity. {@code kind} identifies the proposal type;
 * {@code payload} is a per-kind {@link CompoundTag}.
 *
 * @param id              proposal id
 * @param entity          the entity the proposal targets
 * @param proposerSubject who opened it
 * @param kind            proposal kind
 * @param payload         opaque per-kind payload
 * @param status          lifecycle
 * @param deadlineTick    the proposal's deadline tick
 * @param outcome         the proposal's outcome
 */
public record GovProposal(
        UUID id,
        GovEntityId entity,
        GovSubject proposerSubject,
        String kind,
        CompoundTag payload,
        GovProposalStatus status,
        long deadlineTick,
        String outcome
) {
    /**
     * deadlineTick is primitive and outcome is not checked, so outcome may be null.
     */
    public GovProposal {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(entity, "entity");
        Objects.requireNonNull(proposerSubject, "proposerSubject");
        Objects.requireNonNull(kind, "kind");
        Objects.requireNonNull(payload, "payload");
        Objects.requireNonNull(status, "status");
    }

    /**
     * Returns a new record with every other component carried over; the payload tag is the same
     * instance, not a copy.
     */
    public GovProposal withStatus(GovProposalStatus newStatus, String newOutcome) {
        return new GovProposal(
                id, entity, proposerSubject, kind, payload,
                newStatus, deadlineTick, newOutcome
        );
    }
}
