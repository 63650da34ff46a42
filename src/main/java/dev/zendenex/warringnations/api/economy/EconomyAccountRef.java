package dev.zendenex.warringnations.api.economy;

/**
 * A provider-qualified reference to one account, encoded as {@code providerId:externalId}.
 *
 * @param providerId id of the economy provider
 * @param externalId provider's account key
 */
public record EconomyAccountRef(String providerId, String externalId) {
  public EconomyAccountRef {
    if (providerId == null || providerId.isBlank()) {
      throw new IllegalArgumentException("providerId must not be blank");
    }
    if (externalId == null || externalId.isBlank()) {
      throw new IllegalArgumentException("externalId must not be blank");
    }
  }

  public String encode() {
    return providerId + ":" + externalId;
  }

  /** Parses an encoded ref, or returns {@code null} for an unparseable string. */
  public static EconomyAccountRef decode(String encoded) {
    if (encoded == null) {
      return null;
    }

    int colon = encoded.indexOf(':');
    // colon <= 0 rejects a missing colon (-1) and an empty provider id, and a trailing colon means
    // an empty external id. The split is at the first colon, so "bank:acc:1" decodes to "bank" and
    // "acc:1". Blank parts such as " :x" reach the constructor and throw instead of returning
    // null.
    if ((colon <= 0) || (colon == (encoded.length() - 1))) {
      return null; // malformed
    }

    return new EconomyAccountRef(encoded.substring(0, colon), encoded.substring(colon + 1));
  }
}
