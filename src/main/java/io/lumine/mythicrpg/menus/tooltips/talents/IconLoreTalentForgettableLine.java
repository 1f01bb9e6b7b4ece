/*
 * Single lore line shown only when the viewer's active profile has at least one point in the
 * talent and that talent's tree allows forgetting. The text is parsed once as a placeholder string
 * and resolved against the menu context each time it renders.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateSingleLine;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Optional;

public class IconLoreTalentForgettableLine extends TalentLoreLine implements IconLoreTemplateSingleLine {

    /**
     * Parsed once at construction; placeholders are filled per context in getLine.
     */
    private final PlaceholderString line;

    public IconLoreTalentForgettableLine(String line) {
        this.line = PlaceholderString.of(line);
    }

    @Override
    public boolean isApplicable(CustomMenuContext customMenuContext) {
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(customMenuContext.getProfile().getEntity());
        Optional<Profile> maybeProfile = profileWrapper.getActiveProfile();
        if (maybeProfile.isEmpty()) return false;
        Profile profile = maybeProfile.get();

        // The talent comes from the context metadata under "talent". A null or empty Optional
        // hides the line.
        Optional<Talent> maybeTalent = customMenuContext.getMetadata(Talent.class, "talent");
        if (maybeTalent == null || maybeTalent.isEmpty()) return false;
        Talent talent = maybeTalent.get();

        // Both conditions must hold, so a talent with 0 points stays hidden even in a forgettable
        // tree.
        return (profile.getTalentPointsInvested(talent) > 0) && (talent.getTree().areTalentsForgettable());
    }

    @Override
    public String getLine(CustomMenuContext customMenuContext) {
        return line.get(customMenuContext);
    }
}
