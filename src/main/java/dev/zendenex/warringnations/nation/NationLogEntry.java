/*
 * Timestamped log line whose message is never null, since a null message becomes an empty string.
 */
package dev.zendenex.warringnations.nation;

public record NationLogEntry(long timestamp, String message) {

    public NationLogEntry {
        if (message == null) {
            message = "";
        }
    }
}
