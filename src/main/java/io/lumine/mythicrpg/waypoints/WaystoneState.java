/*
 * Lists the three states a profile can have for a waystone, and parses a state's name from text.
 */
package io.lumine.mythicrpg.waypoints;

import java.util.Locale;
import java.util.Optional;

/**
 * A profile's state for one waystone. Stored and shown by its name.
 */
public enum WaystoneState {
    UNDISCOVERED,
    DISCOVERED,
    ACTIVE;

    /**
     * Reads a state name in any case, ignoring surrounding spaces; null or unknown text gives
     * empty.
     */
    public static Optional<WaystoneState> parse(String raw) {
        if (raw == null) return Optional.empty();
        // Locale.ROOT keeps upper-casing independent of the server's default locale. Under a
        // Turkish locale, for example, "discovered" still becomes DISCOVERED.
        String name = raw.trim().toUpperCase(Locale.ROOT);
        for (WaystoneState state : values()) {
            if (state.name().equals(name)) return Optional.of(state);
        }
        return Optional.empty();
    }
}
