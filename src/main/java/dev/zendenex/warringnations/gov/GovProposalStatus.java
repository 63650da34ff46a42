/*
 * The lifecycle states a GovProposal can be in.
 */
package dev.zendenex.warringnations.gov;

public enum GovProposalStatus {
    OPEN,
    RESOLVED,
    CANCELLED
}
