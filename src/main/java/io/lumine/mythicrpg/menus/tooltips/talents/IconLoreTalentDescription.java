/*
 * Produces the multi-line description lore for a talent icon. If the talent has its own
 * description, that text is rendered at the current level. Otherwise the descriptions of the
 * spells referenced by its spell components are joined in component order. The level is the active
 * profile's invested points, floored at 1, so an unlearned talent previews level 1.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateMultiLine;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.components.SpellTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class IconLoreTalentDescription extends TalentLoreLine implements IconLoreTemplateMultiLine {

    /**
     * Always applicable; when no talent is found, getLine returns an empty list and the entry adds
     * no lines.
     */
    @Override
    public boolean isApplicable(CustomMenuContext customMenuContext) {
        return true;
    }

    @Override
    public List<String> getLine(CustomMenuContext customMenuContext) {
        List<String> lines = new ArrayList<>();
        this.getTalent(customMenuContext).ifPresent(talent -> {
            int level = getTalentDescriptionLevel(customMenuContext, talent);
            if (talent.hasDescription()) {
                lines.addAll(talent.getDescription(customMenuContext, level));
            }
            else {
                // Fallback for talents without their own text, using the same level as the talent
                // would.
                lines.addAll(getInheritedSpellDescription(talent, level, customMenuContext.getCaster()));
            }
        });
        return lines;
    }

    /**
     * Components that are not spell components are skipped, as are spell components whose spell is
     * absent. Two present spells give both descriptions back to back.
     */
    private List<String> getInheritedSpellDescription(Talent talent, int level, SkillCaster caster) {
        List<String> lines = new ArrayList<>();
        for (TalentComponent component : talent.getComponents()) {
            if (component instanceof SpellTalentComponent spellComponent) {
                spellComponent.getSpell().ifPresent(spell -> lines.addAll(spell.getDescription(level, caster)));
            }
        }
        return lines;
    }

    /**
     * Re-resolves the active profile through the profile manager from the context profile's
     * entity. Returns 1 for a null context, a null profile or no active profile.
     */
    private int getTalentDescriptionLevel(CustomMenuContext context, Talent talent) {
        if (context == null || context.getProfile() == null) return 1;
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(context.getProfile().getEntity());
        Optional<Profile> maybeProfile = profileWrapper.getActiveProfile();
        if (maybeProfile.isEmpty()) return 1;

        // The floor of 1 turns 0 invested points into level 1, while 3 invested points stay at 3.
        return Math.max(1, maybeProfile.get().getTalentPointsInvested(talent));
    }
}
