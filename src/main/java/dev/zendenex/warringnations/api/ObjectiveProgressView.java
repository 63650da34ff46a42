package dev.zendenex.warringnations.api;

import java.util.UUID;

/**
 * A war's objective progress, for display. Only ids and counters (the holder, site chunk and
 * progress numbers).
 */
public record ObjectiveProgressView(int index,            // the objective's index
                                    String type,          // the objective type
                                    int tier,             // the objective tier
                                    double weight,        // the objective's weight
                                    UUID holder,          // the nation holding the objective, or null
                                    int holdTicks,        // ticks the holder has held it
                                    int health,           // the objective's health
                                    int waypoint,         // the objective's waypoint progress
                                    boolean resolved,     // whether the objective is resolved
                                    ClaimView siteChunk) { // the objective's site chunk, or null
}
