package io.lumine.mythicrpg.profiles.casting.overlay;

import io.lumine.mythicrpg.profiles.casting.LearnedSkill;

import java.util.Optional;

/**
 * A source which provides data for text-based overlays. <p>
 * Valid values for {@link #getSkill(int)} and {@link #getUnicodeIcon(int)} depend on if this source is using icons
 */
public interface CastingOverlayTextSource {

    boolean isUsingIcons();

    /**
     * CastingOverlayTextBuilder asks for slots 1 to this value inclusive, so 0 or less yields only
     * the prefix and suffix.
     */
    int getMaxSlots();

    /**
     * @return a {@link LearnedSkill} for this slot number if available
     */
    Optional<LearnedSkill> getSkill(int slot);

    /**
     * @return a unicode icon which represents this slot number (possibly empty)
     */
    String getUnicodeIcon(int slot);
}
