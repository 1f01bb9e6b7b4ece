/*
 * Adds a tooltip line, rendered from a placeholder template, that appears only when the viewer's
 * active profile has invested no points in the talent of the menu context.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateSingleLine;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;

import java.util.Optional;

public class IconLoreTalentUnlearnedLine extends TalentLoreLine implements IconLoreTemplateSingleLine {
    private final io.lumine.mythic.api.skills.placeholders.PlaceholderString line;

    public IconLoreTalentUnlearnedLine(String line) {
        this.line = io.lumine.mythic.api.skills.placeholders.PlaceholderString.of(line);
    }

    @Override
    public boolean isApplicable(CustomMenuContext customMenuContext) {
        // The menu context's profile entity is looked up in the profile manager. A missing active
        // profile hides the line.
        var profile = MythicRPG.inst().getProfileManager().getProfile(customMenuContext.getProfile().getEntity());
        var activeProfile = profile.getActiveProfile();
        if (activeProfile.isEmpty()) return false;
        var value = activeProfile.get();

        Optional<Talent> maybeTalent = customMenuContext.getMetadata(Talent.class, "talent");
        // Both a null result and an empty result of the metadata lookup are handled as "no
        // talent".
        if (maybeTalent == null || maybeTalent.isEmpty()) return false;
        Talent talent = maybeTalent.get();

        // Only exactly zero points shows the line, so it never appears together with the
        // upgradeable line.
        return value.getTalentPointsInvested(talent) == 0;
    }

    @Override
    public String getLine(CustomMenuContext customMenuContext) {
        return line.get(customMenuContext);
    }
}
