/*
 * Multi-line lore previewing a talent at its next level, offered only for partly invested talents.
 * The talent's own description is preferred; otherwise the descriptions of referenced spells are
 * used at that next level. isApplicable and getLine apply the same bounds, so getLine yields an
 * empty list whenever the preview does not apply.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateMultiLine;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.components.SpellTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponent;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class IconLoreTalentNextDescription extends TalentLoreLine implements IconLoreTemplateMultiLine {

    @Override
    public boolean isApplicable(CustomMenuContext customMenuContext) {
        Optional<Talent> maybeTalent = getTalent(customMenuContext);
        if (maybeTalent.isEmpty()) return false;

        Talent talent = maybeTalent.get();

        Optional<Profile> maybeProfile = getProfile(customMenuContext);
        if (maybeProfile.isEmpty()) return false;

        int invested = maybeProfile.get().getTalentPointsInvested(talent);
        // With max 3, investments of 1 and 2 qualify, while 0 and 3 do not. There must also be
        // text to show: either the talent's own description or at least one spell component whose
        // spell is present.
        return (invested > 0) && (invested < talent.getMaxPoints()) && ((talent.hasDescription()) || (getSpellComponents(talent).stream().map(SpellTalentComponent::getSpell).anyMatch(Optional::isPresent)));
    }

    @Override
    public List<String> getLine(CustomMenuContext customMenuContext) {
        List<String> lines = new ArrayList<>();

        // Gather talent
        Optional<Talent> maybeTalent = getTalent(customMenuContext);
        if (maybeTalent.isEmpty()) return lines;
        Talent talent = maybeTalent.get();

        // Gather profile
        Optional<Profile> maybeProfile = getProfile(customMenuContext);
        if (maybeProfile.isEmpty()) return lines;
        Profile profile = maybeProfile.get();

        int invested = profile.getTalentPointsInvested(talent);
        // Repeats the bounds check so that calling getLine directly cannot preview a level past
        // the maximum or a talent that has no points.
        if ((invested <= 0) || (invested >= talent.getMaxPoints())) return lines;

        // For example, 2 invested points preview level 3.
        int nextLevel = invested + 1;
        if (talent.hasDescription()) {
            lines.addAll(talent.getDescription(customMenuContext, nextLevel));
        }
        else {
            // We are fetching description from all referenced spells
            for (SpellTalentComponent component : getSpellComponents(talent)) {
                // Spell components with an absent spell add nothing; present ones are added in
                // component order.
                component.getSpell().ifPresent(spell -> lines.addAll(spell.getDescription(nextLevel, customMenuContext.getCaster())));
            }
        }
        return lines;
    }

    /**
     * Keeps only spell components, in the talent's component order, for both the applicability
     * test and the description fallback.
     */
    private List<SpellTalentComponent> getSpellComponents(Talent talent) {
        List<SpellTalentComponent> components = new ArrayList<>();

        for (TalentComponent component : talent.getComponents()) {
            if (component instanceof SpellTalentComponent spellComponent) {
                components.add(spellComponent);
            }
        }

        return components;
    }


    /**
     * Empty for a null context, a null context profile, or a player with no active profile.
     */
    private Optional<Profile> getProfile(CustomMenuContext context) {
        if (context == null || context.getProfile() == null) return Optional.empty();
        return MythicRPG.inst().getProfileManager().getProfile(context.getProfile().getEntity()).getActiveProfile();
    }
}
