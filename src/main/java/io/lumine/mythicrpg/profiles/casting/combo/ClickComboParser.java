/*
 * Turns a configured combo string into a pattern of inputs and keeps the raw text alongside it.
 * Text containing a space, comma, underscore or hyphen is split into tokens; other text is read
 * one letter at a time, and anything that maps to no input is dropped.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public final class ClickComboParser {

    private ClickComboParser() {
    }

    /**
     * Returns empty for null or blank text, or when nothing maps to an input; the pattern stores
     * the untrimmed original.
     */
    public static Optional<ClickComboPattern> parse(String raw) {
        if (raw == null || raw.isBlank()) return Optional.empty();
        String cleaned = raw.trim().toUpperCase();
        // Token mode: "L-R-L" splits into L, R, L, while a token such as "LR" matches no input and
        // is skipped. A dot alone does not trigger this mode.
        if (cleaned.contains(" ") || cleaned.contains(",") || cleaned.contains("_") || cleaned.contains("-")) {
            List<ClickComboInput> inputs = new ArrayList<>();
            for (String token : cleaned.split("[\\s,._-]+")) {
                if (token.isBlank()) continue;
                ClickComboInput.fromToken(token).ifPresent(inputs::add);
            }
            if (inputs.isEmpty()) return Optional.empty();
            return Optional.of(new ClickComboPattern(inputs, raw));
        }

        List<ClickComboInput> inputs = new ArrayList<>();
        for (int i = 0; i < cleaned.length(); i++) {
            char c = cleaned.charAt(i);
            if (c == ' ' || c == '-' || c == '_' || c == ',') continue;
            // Letters outside the input set are dropped, so "LXR" gives L, R; a dot is skipped the
            // same way.
            if (c == 'L') inputs.add(ClickComboInput.L);
            else if (c == 'R') inputs.add(ClickComboInput.R);
            else if (c == 'Q') inputs.add(ClickComboInput.Q);
            else if (c == 'F') inputs.add(ClickComboInput.F);
            else if (c == 'C') inputs.add(ClickComboInput.C);
            else if (c == 'W') inputs.add(ClickComboInput.W);
            else if (c == 'A') inputs.add(ClickComboInput.A);
            else if (c == 'S') inputs.add(ClickComboInput.S);
            else if (c == 'D') inputs.add(ClickComboInput.D);
            else if (c == 'J') inputs.add(ClickComboInput.J);
        }
        if (inputs.isEmpty()) return Optional.empty();
        return Optional.of(new ClickComboPattern(inputs, raw));
    }
}
