package dev.zendenex.nationsandwars.nation;

/**
 * One entry in a nation's activity log.
 *
 * @param timestamp epoch millis when the entry was recorded
 * @param message   pre-formatted, human-readable text; never {@code null}
 */
public record NationLogEntry(long timestamp, String message) {

    public NationLogEntry {
        // A null message becomes empty, so readers never see null.
        if (message == null) message = "";
    }
}
