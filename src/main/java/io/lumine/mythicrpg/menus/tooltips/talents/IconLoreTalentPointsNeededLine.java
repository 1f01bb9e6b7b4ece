/*
 * Single lore line shown while the total points the active profile has spent in the talent's tree
 * are below that talent's tree requirement. The placeholder text is parsed once and resolved
 * against the menu context each render.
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

public class IconLoreTalentPointsNeededLine extends TalentLoreLine implements IconLoreTemplateSingleLine {

    /**
     * Parsed once; resolved per context in getLine.
     */
    private final PlaceholderString line;

    public IconLoreTalentPointsNeededLine(String line) {
        this.line = PlaceholderString.of(line);
    }

    @Override
    public boolean isApplicable(CustomMenuContext customMenuContext) {
        // Gather profile
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(customMenuContext.getProfile().getEntity());
        Optional<Profile> maybeProfile = profileWrapper.getActiveProfile();
        if (maybeProfile.isEmpty()) return false;
        Profile profile = maybeProfile.get();

        // A talent missing from context metadata, either null or empty, hides the line.
        Optional<Talent> maybeTalent = customMenuContext.getMetadata(Talent.class, "talent");
        if (maybeTalent == null || maybeTalent.isEmpty()) return false;
        Talent talent = maybeTalent.get();

        // Counts points across the whole tree, not in this talent. With a requirement of 5, a tree
        // total of 3 shows the line and a total of 5 hides it.
        int invested = profile.getTalentPointsInvested(talent.getTree());
        return invested < talent.getRequiredPointsInTree();
    }

    @Override
    public String getLine(CustomMenuContext customMenuContext) {
        return line.get(customMenuContext);
    }
}
