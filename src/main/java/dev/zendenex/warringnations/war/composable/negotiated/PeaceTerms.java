/*
 * Immutable value for one peace offer. The compact constructor first rejects any percentage
 * outside 0 to 100. It then either strips every term for white peace or requires a beneficiary.
 * The static factories build white peace and two shapes of demand, all through this constructor.
 */
package dev.zendenex.warringnations.war.composable.negotiated;

import dev.zendenex.warringnations.nation.NationId;

/**
 * The content of a negotiated peace offer, as fixed percentages and flags
 * (each percentage 0-100).
 *
 * <p>{@code ceasefireOnly=true} is white peace: no beneficiary and no
 * territorial or ongoing terms.
 */
public record PeaceTerms(
        NationId beneficiary,
        int cessionPercent,
        int reparationsPercent,
        int tributePercent,
        boolean vassalage,
        int dmzPercent,
        boolean ceasefireOnly
) {

    /**
     * Range checks run before the ceasefire branch, so an out-of-range value throws even when
     * white peace would discard it.
     */
    public PeaceTerms {
        if (cessionPercent < 0 || cessionPercent > 100) {
            throw new IllegalArgumentException("cessionPercent must be 0-100, got " + cessionPercent);
        }
        if (reparationsPercent < 0 || reparationsPercent > 100) {
            throw new IllegalArgumentException("reparationsPercent must be 0-100, got " + reparationsPercent);
        }
        if (tributePercent < 0 || tributePercent > 100) {
            throw new IllegalArgumentException("tributePercent must be 0-100, got " + tributePercent);
        }
        if (dmzPercent < 0 || dmzPercent > 100) {
            throw new IllegalArgumentException("dmzPercent must be 0-100, got " + dmzPercent);
        }
        // Reassigning the compact constructor's parameters changes what is stored in the record's
        // fields.
        if (ceasefireOnly) {
            // A white-peace offer carries no beneficiary or terms - canonicalize
            // away whatever the caller filled in.
            beneficiary = null;
            cessionPercent = 0;
            reparationsPercent = 0;
            tributePercent = 0;
            vassalage = false;
            dmzPercent = 0;
        } else if (beneficiary == null) {
            throw new IllegalArgumentException("Non-white-peace terms need a beneficiary");
        }
    }

    public static PeaceTerms whitePeace() {
        return new PeaceTerms(null, 0, 0, 0, false, 0, true);
    }

    /**
     * Two-term demand with no tribute, vassalage or DMZ.
     */
    public static PeaceTerms demand(NationId beneficiary, int cessionPercent, int reparationsPercent) {
        return new PeaceTerms(beneficiary, cessionPercent, reparationsPercent, 0, false, 0, false);
    }

    public static PeaceTerms demand(NationId beneficiary, int cessionPercent, int reparationsPercent,
                                     int tributePercent, boolean vassalage, int dmzPercent) {
        return new PeaceTerms(beneficiary, cessionPercent, reparationsPercent, tributePercent,
                vassalage, dmzPercent, false);
    }
}
