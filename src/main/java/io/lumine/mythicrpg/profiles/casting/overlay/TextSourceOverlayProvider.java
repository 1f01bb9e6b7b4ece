/*
 * Adapts a text source to the provider interface, rebuilding the full text on every request so
 * changes show on the next redraw.
 */
package io.lumine.mythicrpg.profiles.casting.overlay;

public class TextSourceOverlayProvider implements CastingOverlayTextProvider {

    private final CastingOverlayTextSource source;

    public TextSourceOverlayProvider(CastingOverlayTextSource source) {
        this.source = source;
    }

    @Override
    public String getText() {
        return CastingOverlayTextBuilder.buildText(source);
    }
}
