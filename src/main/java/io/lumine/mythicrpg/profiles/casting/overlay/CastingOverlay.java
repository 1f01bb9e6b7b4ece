package io.lumine.mythicrpg.profiles.casting.overlay;

/**
 * A {@link CastingOverlay} displays the player's icons or spells in an appealing visual format
 */
public interface CastingOverlay {

    /**
     * Displays the overlay to the provided viewer
     *
     * @return true if successfully shown
     */
    boolean show();

    /**
     * Hides the overlay from the provided viewer.
     *
     * @see #close()
     */
    void hide();

    /**
     * <p>
     * Closes this overlay and cleans up any associated resources.
     * <p>
     * The implementation cannot rely on {@link #hide()} being called before this method is.
     * <p>
     * Any resources which may need to be cleaned up between {@link #hide()} and {@link #close()} must be
     * terminated when this method is called.
     */
    void close();
}
