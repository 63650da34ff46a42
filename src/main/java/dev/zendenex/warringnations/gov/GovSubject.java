/*
 * Identifies who a vote speaks for, either one player or one nation, and each record rejects a
 * null id. The nation factory overload that takes a raw UUID wraps it through NationId.of. encode
 * and parse convert a subject to and from a kind-prefixed string, so it can round-trip as text.
 */
package dev.zendenex.warringnations.gov;

import dev.zendenex.warringnations.nation.NationId;

import java.util.Objects;
import java.util.UUID;

/**
 * Who a vote speaks for: either a single player or a whole nation.
 *
 * <p>{@link #encode()}/{@link #parse(String)} use the text form
 * {@code player:<uuid>} / {@code nation:<uuid>}.
 */
public sealed interface GovSubject permits GovSubject.Player, GovSubject.Nation {

    record Player(UUID playerId) implements GovSubject {
        public Player {
            Objects.requireNonNull(playerId, "playerId");
        }
    }

    record Nation(NationId nationId) implements GovSubject {
        public Nation {
            Objects.requireNonNull(nationId, "nationId");
        }
    }

    static GovSubject player(UUID playerId) {
        return new Player(playerId);
    }

    static GovSubject nation(NationId nationId) {
        return new Nation(nationId);
    }

    static GovSubject nation(UUID nationId) {
        return new Nation(NationId.of(nationId));
    }

    default String encode() {
        return switch (this) {
            case Player p -> "player:" + p.playerId();
            case Nation n -> "nation:" + n.nationId().value();
        };
    }

    static GovSubject parse(String encoded) {
        // The string is split at the first colon. For "nation:<uuid>", the kind is "nation" and
        // everything after the colon must parse as a UUID.
        int colon = encoded.indexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("Malformed GovSubject encoding: " + encoded);
        }
        String kind = encoded.substring(0, colon);
        // The UUID is parsed before the kind is checked, so a malformed id fails in
        // UUID.fromString even when the kind is also unknown.
        UUID id = UUID.fromString(encoded.substring(colon + 1));
        return switch (kind) {
            case "player" -> new Player(id);
            case "nation" -> new Nation(NationId.of(id));
            default -> throw new IllegalArgumentException("Unknown GovSubject kind: " + kind);
        };
    }
}
