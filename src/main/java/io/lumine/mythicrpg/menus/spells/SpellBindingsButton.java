/*
 * Builds one slot entry for the castbar bindings menu, either as an empty slot or as a slot
 * holding a bound spell. Both shapes fill the configured entry template with placeholders for the
 * slot number and its click combo. A bound slot also carries the spell's name, level-based
 * description and icon, and clicking it clears that binding on the active profile and reopens the
 * bindings menu with the same context, which redraws the slot as empty.
 */
package io.lumine.mythicrpg.menus.spells;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;

import java.util.Map;

import lombok.Data;

@Data
public class SpellBindingsButton implements MenuData<SpellbookMenuContext> {
    private final Spell spell;
    private final int binding;
    private final String combo;
    private final Icon<SpellbookMenuContext> icon;

    public SpellBindingsButton(SpellManager manager, Spell spell, int binding, String combo, MenuEntryTemplate<SpellbookMenuContext> template) {
        this.spell = spell;
        this.binding = binding;
        this.combo = combo;

        // Map.of rejects null values, so a missing or blank combo becomes "" and has_combo lets
        // the template tell the two cases apart.
        boolean hasCombo = combo != null && !combo.isBlank();
        if (this.spell == null) {
            this.icon = template
                    .create(context -> Map.of("slot", binding, "combo", hasCombo ? combo : "", "has_combo", hasCombo))
                    .build();
        } else {
            this.icon = template
                                .create(context -> Map.of("slot", binding, "combo", hasCombo ? combo : "", "has_combo", hasCombo, "name", spell.getDisplayName(), "description",
                                        spell.getDescription(getSpellLevel(context, spell), context.getCaster())))
                                .item(spell.getIcon())
                                .click((context, player) -> {
                                    // The active profile is looked up again at click time instead
                                    // of being taken from the context, so a profile change after
                                    // the menu was opened is picked up and its absence is
                                    // reported.
                                    ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
                                    if (profileWrapper.getActiveProfile().isEmpty()) {
                                        CommandHelper.sendEditorMessage(player, RPGLang.get(RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE));
                                        return;
                                    }
                                    Profile profile = profileWrapper.getActiveProfile().get();

                                    // The message goes out before the binding is cleared, and the
                                    // menu is reopened only afterwards, so the rebuilt slot list
                                    // no longer contains this spell.
                                    CommandHelper.sendEditorMessage(player, RPGLang.get(RPGLang.LangKey.SPELL_BINDING_UNBOUND_SLOT, binding));
                                    profile.bindSkill(null, binding);
                                    UIEffects.playDataUpdatedSound(player);

                                    MythicRPG.inst().getMenuManager().getSpellBindingsMenu().open(player, context);
                                })
                                .build();
        }
    }

    /**
     * Reads the level from the profile captured when the context was created, not from the profile
     * manager; a missing context, profile or learned entry gives level 1.
     */
    private int getSpellLevel(SpellbookMenuContext context, Spell spell) {
        if (context == null || context.getProfile() == null) return 1;
        ProfileSpellData learnedSkill = context.getProfile().getLearnedSkills().get(spell.getInternalName());
        return learnedSkill != null ? learnedSkill.getLevel() : 1;
    }
}
