/*
 * Holds one click combo as an unmodifiable list of inputs plus the text it came from, and tells
 * whether a player's input buffer completes it exactly or could still grow into it. Equality and
 * hash code use only the inputs, so two patterns written differently but with the same inputs
 * count as one map key.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

import java.util.List;

/**
 * A parsed click combo: its inputs in order and the text it was parsed from. Two patterns are
 * equal when their inputs are, whatever their raw text, so a pattern works as a map key.
 */
public final class ClickComboPattern {

    private final List<ClickComboInput> inputs;
    private final String raw;

    public ClickComboPattern(List<ClickComboInput> inputs, String raw) {
        // List.copyOf detaches the inputs from the caller's list and rejects a null list or null
        // elements with a NullPointerException.
        this.inputs = List.copyOf(inputs);
        this.raw = raw;
    }

    public List<ClickComboInput> getInputs() {
        return this.inputs;
    }

    public String getRaw() {
        return this.raw;
    }

    /**
     * Whether the buffer holds exactly this pattern's inputs.
     */
    public boolean matches(List<ClickComboInput> buffer) {
        return buffer != null && this.inputs.equals(buffer);
    }

    /**
     * Whether the buffer is a prefix of this pattern (the pattern itself included), so more
     * inputs may still complete it.
     */
    public boolean isPrefixOf(List<ClickComboInput> buffer) {
        // The size check must come first, since subList past the pattern's length would throw.
        // Example: pattern [L, R, L] and buffer [L, R] compare subList(0, 2) and give true. An
        // empty buffer always gives true.
        return buffer != null && buffer.size() <= this.inputs.size()
                && this.inputs.subList(0, buffer.size()).equals(buffer);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ClickComboPattern pattern && this.inputs.equals(pattern.inputs);
    }

    @Override
    public int hashCode() {
        return this.inputs.hashCode();
    }

    @Override
    public String toString() {
        return this.raw;
    }
}
