/*
 * Outcome of a swap check: either allowed with no message, or blocked with a message.
 */
package io.lumine.mythicrpg.archetypes;

public record SwapPreflight(boolean allowed, String message) {

    /**
     * This single shared instance is what every ok() call returns.
     */
    private static final SwapPreflight ALLOWED = new SwapPreflight(true, null);

    public static SwapPreflight ok() {
        return ALLOWED;
    }

    public static SwapPreflight blocked(String message) {
        return new SwapPreflight(false, message);
    }
}
