/*
 * Builds a menu entry for one spell whose icon shows the spell's name and item, plus lore computed
 * from the menu context. The lore lambda asks getSpellLevel for the viewer's learned level of the
 * spell, feeds it into the spell's description, then lets appendClickCombos add a combo section. A
 * level of 1 stands in whenever the context, profile or learned entry is missing, so the
 * description can always be rendered.
 */
package io.lumine.mythicrpg.menus.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;

import java.util.List;

import lombok.Data;

@Data
public class GenericSpellButton implements MenuData<CustomMenuContext> {
    private final Spell spell;
    private final Icon<CustomMenuContext> icon;

    public GenericSpellButton(SpellManager manager, Spell spell) {
        this.spell = spell;

        this.icon = IconBuilder.create()
                               .name(spell.getDisplayName())
                               .item(spell.getIcon())
                               .lore(context -> {
                                   List<String> lore = Lists.newArrayList();
                                   // Only the USE trigger counts as active; every other trigger,
                                   // whatever it is, is labelled passive.
                                   lore.add(spell.getTrigger() == SkillTriggers.USE ? "<gray>[Active Spell]" : "<gray>[Passive Spell]");
                                   lore.add("<gray>");
                                   lore.addAll(spell.getDescription(getSpellLevel(context, spell), context.getCaster()));
                                   appendClickCombos(lore, spell);
                                   return lore;
                               })
                               .build();
    }

    /**
     * Resolves the level through the profile manager rather than a profile cached on the context,
     * so it reflects the current active profile; any missing link in the chain, or a spell never
     * learned, falls back to level 1.
     */
    private static int getSpellLevel(CustomMenuContext context, Spell spell) {
        if (context == null || context.getProfile() == null) return 1;
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(context.getProfile());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) return 1;
        ProfileSpellData learnedSkill = profileWrapper.getActiveProfile().get().getLearnedSkills().get(spell.getInternalName());
        return learnedSkill != null ? learnedSkill.getLevel() : 1;
    }

    /**
     * Adds nothing when the combo list is null or empty, so spells without combos get no header.
     * Blank entries are skipped individually, but the header is still added; for example,
     * ["L-R-L", ""] yields a spacer, "Combos:" and a single aqua "L-R-L" line.
     */
    private static void appendClickCombos(List<String> lore, Spell spell) {
        if (spell.getClickCombos() == null || spell.getClickCombos().isEmpty()) return;
        lore.add("<gray>");
        lore.add("<gold>Combos<gray>:");
        for (String combo : spell.getClickCombos()) {
            if (combo == null || combo.isBlank()) continue;
            lore.add("<aqua>" + combo);
        }
    }
}
