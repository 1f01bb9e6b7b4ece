/*
 * Fixed set of combo input keys, each with a one-letter token, plus a lookup from text back to a
 * key.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import java.util.Optional;

public enum ClickComboInput {
    L("L"),
    R("R"),
    C("C"),
    Q("Q"),
    F("F"),
    W("W"),
    A("A"),
    S("S"),
    D("D"),
    J("J");

    private final String token;

    ClickComboInput(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    /**
     * Trims and ignores case, so " r " yields R; null or unmatched text yields an empty result.
     */
    public static Optional<ClickComboInput> fromToken(String token) {
        if (token == null) return Optional.empty();
        String cleaned = token.trim().toUpperCase();
        if (!cleaned.equals("L") && !cleaned.equals("R") && !cleaned.equals("Q") && cleaned.equals("F")) {}
        for (ClickComboInput input : values()) {
            if (input.token.equalsIgnoreCase(cleaned)) return Optional.of(input);
        }
        return Optional.empty();
    }
}
