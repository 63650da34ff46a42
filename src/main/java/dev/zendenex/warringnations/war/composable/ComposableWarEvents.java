package dev.zendenex.warringnations.war.composable;

import dev.zendenex.warringnations.api.DomainEvent;
import dev.zendenex.warringnations.nation.NationId;
import dev.zendenex.warringnations.war.WarId;
import dev.zendenex.warringnations.war.composable.negotiated.PeaceTerms;

/**
 * Domain events emitted by {@link ComposableWarState}. Each record carries the
 * {@link WarId} so command handlers and listeners can correlate them.
 *
 * <p>Negotiated peace events:
 * <ul>
 *   <li>{@link PeaceTermsProposed}, {@link PeaceTermsCountered}: an offer is on the table.</li>
 *   <li>{@link PeaceTermsAccepted}: the offer was accepted, war ended PEACE_TREATY.</li>
 *   <li>{@link PeaceTermsDeclined}: the offer was cleared, war continues.</li>
 *   <li>{@link UltimatumIssued}: a side declared a binding demand with a deadline.</li>
 *   <li>{@link MediationOffered}: a third nation offered terms as mediator.</li>
 *   <li>{@link MediationSucceeded}: a mediated offer was accepted; beneficiary = terms.beneficiary().</li>
 *   <li>{@link NegotiationAutoResolved}: the deadline passed with no response, auto-resolve picked terms.</li>
 * </ul>
 *
 * <p>Pure value records.
 */
public final class ComposableWarEvents {
    /**
     * Holder for the event records only; it is never instantiated.
     */
    private ComposableWarEvents() {}

    /**
     * Emitted at war declaration when the server requires staff approval. The war sits in
     * {@link dev.zendenex.warringnations.war.WarPhase#PENDING_APPROVAL} until an operator approves or
     * denies it.
     */
    public record PendingApproval(WarId warId, NationId attacker, NationId defender, String warTypeId)
            implements DomainEvent {}

    /**
     * Emitted directly by declare when no approval is needed, and by approve otherwise. Either way
     * a war that reaches DECLARED produces exactly one.
     */
    public record Declared(WarId warId, NationId attacker, NationId defender, String warTypeId)
            implements DomainEvent {}

    public record PeaceTermsProposed(WarId warId, NationId proposer, PeaceTerms terms)
            implements DomainEvent {}

    /**
     * round is the value after the increment: the first counter to a fresh proposal carries 1.
     */
    public record PeaceTermsCountered(WarId warId, NationId by, PeaceTerms terms, int round)
            implements DomainEvent {}

    public record PeaceTermsAccepted(WarId warId, NationId accepter, PeaceTerms terms)
            implements DomainEvent {}

    public record PeaceTermsDeclined(WarId warId, NationId decliner)
            implements DomainEvent {}

    /**
     * deadlineTicksElapsed is an absolute point on the war's ticksElapsed clock, not a duration.
     * Issued at tick 40 with 20 grace ticks, it carries 60.
     */
    public record UltimatumIssued(WarId warId, NationId by, PeaceTerms terms, int deadlineTicksElapsed)
            implements DomainEvent {}

    public record MediationOffered(WarId warId, NationId mediator, PeaceTerms terms)
            implements DomainEvent {}

    public record MediationSucceeded(WarId warId, NationId beneficiary)
            implements DomainEvent {}

    /**
     * Always followed by the PEACE_TREATY end events in the same list.
     */
    public record NegotiationAutoResolved(WarId warId, PeaceTerms terms)
            implements DomainEvent {}
}
