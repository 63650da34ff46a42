/*
 * The objective kinds that the engine's tick switches on to pick behaviour.
 */
package dev.zendenex.warringnations.war.composable.objectives;

public enum ObjectiveType {
    CAPTURE_POINT,
    KING_OF_HILL,
    PAYLOAD,
    DESTRUCTIBLE
}
