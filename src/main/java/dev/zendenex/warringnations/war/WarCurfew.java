package dev.zendenex.warringnations.war;

import java.time.LocalTime;

/**
 * Pure helpers for war-curfew windows expressed as {@link LocalTime} pairs.
 * No Mojang imports.
 *
 * <p>The daily window can either wrap midnight (e.g. {@code 23:00 → 07:00} means the
 * blocked interval is {@code [23:00, 24:00) ∪ [00:00, 07:00)}) or be a single contiguous
 * interval ({@code 09:00 → 12:00} means {@code [09:00, 12:00)}). When {@code start ==
 * end} the window is treated as empty.
 */
public final class WarCurfew {
    private WarCurfew() {
    }

    public static boolean isWithinWindow(LocalTime localTime, LocalTime start, LocalTime end) {
        // Equal bounds mean no curfew at all, not an all-day block.
        if (start.equals(end)) {
            return false;
        }
        if (start.isBefore(end)) {
            // The window is half-open [start, end). For 09:00 to 12:00, 12:00 itself is outside.
            return !localTime.isBefore(start) && localTime.isBefore(end);
        }
        // This is the wrapping case. For 23:00 to 07:00, 23:30 and 06:59 are inside, but 07:00 and
        // 22:59 are not.
        return !localTime.isBefore(start) || localTime.isBefore(end);
    }
}
