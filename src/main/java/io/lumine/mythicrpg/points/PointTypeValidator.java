/*
 * Checks a configured point type key against the loaded point types. On success it returns the
 * upper-cased key; otherwise it logs an error naming the context and returns empty.
 */
package io.lumine.mythicrpg.points;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

public final class PointTypeValidator {

    private PointTypeValidator() {
        // Static utility
    }

    public static Optional<String> validate(PointManager pointManager, String rawPointTypeKey, String contextDescription) {
        if (pointManager == null) {
            logValidationError("Point manager unavailable while validating point type {0} for {1}", rawPointTypeKey, contextDescription);
            return Optional.empty();
        }

        // The predicate overload lets the rule run without a manager; here, existence means
        // PointManager finds the key.
        return validate(pointTypeKey -> pointManager.getPointType(pointTypeKey).isPresent(), rawPointTypeKey, contextDescription);
    }

    static Optional<String> validate(Predicate<String> pointTypeExists, String rawPointTypeKey, String contextDescription) {
        if (rawPointTypeKey == null || rawPointTypeKey.isEmpty()) {
            logValidationError("Missing point type for {0}", contextDescription);
            return Optional.empty();
        }

        // The key is normalised before the check, so "mana" passes when MANA is loaded and the
        // caller receives "MANA".
        String normalizedPointTypeKey = rawPointTypeKey.toUpperCase(Locale.ROOT);
        if (!pointTypeExists.test(normalizedPointTypeKey)) {
            logValidationError("Unknown point type {0} for {1}", rawPointTypeKey, contextDescription);
            return Optional.empty();
        }

        return Optional.of(normalizedPointTypeKey);
    }

    private static void logValidationError(String message, Object... args) {
        // With no MythicBukkit instance the error is dropped silently, and validation still
        // returns empty.
        if (MythicBukkit.inst() == null) {
            return;
        }
        MythicLogger.error(message, args);
    }
}
