/*
 * Overlay that displays nothing yet reports success, so casting proceeds without any visual
 * display.
 */
package io.lumine.mythicrpg.profiles.casting.overlay;

public class NoopOverlay implements CastingOverlay {

    @Override
    public boolean show() {
        return true;
    }

    @Override
    public void hide() {
        // no-op
    }

    @Override
    public void close() {
        // no-op
    }
}
