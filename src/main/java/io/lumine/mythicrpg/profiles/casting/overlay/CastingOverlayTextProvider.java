package io.lumine.mythicrpg.profiles.casting.overlay;

/**
 * A provider of the text data for text-based overlays
 */
public interface CastingOverlayTextProvider {

    /**
     * @return the text to show
     */
    String getText();
}
