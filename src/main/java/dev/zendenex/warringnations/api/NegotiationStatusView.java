package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * The offered terms of a war's peace negotiation, for display.
 * Fractions are percentages; booleans / a round number / an optional mediator carry the rest.
 */
public record NegotiationStatusView(UUID proposer,
                                    int cessionPercent,       // claim-cession fraction, as a percentage
                                    int reparationsPercent,   // reparations fraction, as a percentage
                                    int tributePercent,       // tribute fraction, as a percentage
                                    boolean vassalage,        // whether vassalage is proposed
                                    int dmzPercent,           // demilitarised-zone fraction, as a percentage
                                    boolean ceasefireOnly,    // a ceasefire only
                                    int round,                // the negotiation round
                                    boolean ultimatum,        // this is an ultimatum
                                    UUID mediator) {          // the mediator, or null
}
