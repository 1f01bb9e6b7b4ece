/*
 * Overlay with no display, where show always succeeds and hide does nothing; createSkillBar picks
 * it for NONE.
 */
package io.lumine.mythicrpg.profiles.casting.bar.types;

import io.lumine.mythicrpg.profiles.casting.overlay.BaseCastingOverlay;

public class NothingBar extends BaseCastingOverlay {
    public NothingBar() {
    }

    public boolean show() {
        return true;
    }

    public void hide() {
    }
}
