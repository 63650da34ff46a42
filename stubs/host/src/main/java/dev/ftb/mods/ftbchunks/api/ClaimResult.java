// Stand-in for FTB Chunks' ClaimResult (the host, not shipped with the mod): only what Warring Nations calls.
package dev.ftb.mods.ftbchunks.api;

/** The outcome of a claim or unclaim: the claimed chunk on success, else a problem. */
public interface ClaimResult {
    boolean isSuccess();

    static ClaimResult customProblem(String message) {
        return new CustomProblem(message);
    }

    record CustomProblem(String message) implements ClaimResult {
        @Override
        public boolean isSuccess() {
            return false;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    enum StandardProblem implements ClaimResult {
        DIMENSION_FORBIDDEN,
        NOT_ENOUGH_POWER;

        @Override
        public boolean isSuccess() {
            return false;
        }
    }
}
