package io.lumine.mythicrpg.experience;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.players.PlayerData;

/**
 * A configured experience amount. Holds either a flat number or a
 * PlaceholderDouble, so experience values can be static or resolved
 * dynamically from skill placeholders at the time the experience is
 * granted.
 */
public final class ExperienceAmount {

    private final Double constant;
    private final PlaceholderDouble placeholder;

    private ExperienceAmount(Double constant, PlaceholderDouble placeholder) {
        this.constant = constant;
        this.placeholder = placeholder;
    }

    /**
     * Builds an ExperienceAmount from a raw configuration value. Numeric values
     * (as authored in the config) become a constant; anything else is treated as
     * a placeholder expression and resolved per granting player.
     *
     * @param raw the raw configured value
     * @return the amount, or null if the value is missing or empty
     */
    public static ExperienceAmount of(Object raw) {
        if (raw == null) {
            return null;
        }
        // Any Number, such as Integer 10, becomes the constant 10.0 without string parsing.
        if (raw instanceof Number number) {
            return new ExperienceAmount(number.doubleValue(), null);
        }
        // Strings are trimmed first, so " 7 " parses to the constant 7.0 and a whitespace-only
        // value counts as missing.
        String stringValue = String.valueOf(raw).trim();
        if (stringValue.isEmpty()) {
            return null;
        }
        try {
            return new ExperienceAmount(Double.parseDouble(stringValue), null);
        } catch (NumberFormatException ignored) {
            // Not a plain number, so resolve as a placeholder expression.
        }
        // Only text that is not a plain double reaches here. It is resolved again on every get
        // call.
        return new ExperienceAmount(null, PlaceholderDouble.of(stringValue));
    }

    /**
     * Resolves the amount for the given player.
     *
     * @param playerData the player data backing the experience grant
     * @return the resolved experience amount
     */
    public double get(PlayerData playerData) {
        // of sets exactly one of constant and placeholder, so a null constant means the
        // placeholder is present.
        if (this.constant != null) {
            return this.constant;
        }
        return this.placeholder.get(playerData);
    }
}
