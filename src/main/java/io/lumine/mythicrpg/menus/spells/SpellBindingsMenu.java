/*
 * Shows one entry for every quickcast slot from 1 up to the highest bindable slot, marking each as
 * empty or bound to a spell. open stops silently when bindings are disabled and reports an error
 * when no profile is active. Otherwise it asks the profile for each slot's bound spell name and,
 * in slot mode of the click-combo manager, for the slot's raw combo. build must run before open,
 * because it loads the empty and bound templates that every button is made from.
 */
package io.lumine.mythicrpg.menus.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboManager;
import io.lumine.mythicrpg.skills.Spell;

import java.util.List;
import java.util.Optional;

import org.bukkit.entity.Player;

public class SpellBindingsMenu extends RPGMenu<SpellbookMenuContext> {
    private MenuEntryTemplate<SpellbookMenuContext> emptySlotTemplate;
    private MenuEntryTemplate<SpellbookMenuContext> boundSlotTemplate;

    public SpellBindingsMenu(MythicRPG plugin, MenuManager manager) {
        super(plugin, manager, "menus/castbar-bindings.yml");
    }

    public void open(Player player) {
        open(player, new SpellbookMenuContext(player));
    }

    @Override
    public void open(Player player, SpellbookMenuContext context) {
        if (!getPlugin().getProfileManager().getCastingManager().getPlayersCanUseBindings()) return;

        Profile profile = getPlugin().getProfileManager().getProfile(player).getActiveProfile().orElse(null);
        if (profile == null) {
            CommandHelper.sendError(player, "An error occurred: profile not loaded");
            return;
        }

        List<SpellBindingsButton> data = Lists.newArrayList();
        var quickCastManager = getPlugin().getProfileManager().getCastingManager().getQuickCastManager();
        // Combos are shown only when the quickcast manager is a ClickComboManager in slot mode; in
        // every other case combo stays null and the button treats the slot as having no combo.
        ClickComboManager comboManager = quickCastManager instanceof ClickComboManager cm && cm.isSlotMode() ? cm : null;

        // The bound is inclusive, so a highest slot of 4 produces buttons for slots 1 to 4; a
        // value below 1 produces none.
        for (int i = 1; i <= getPlugin().getProfileManager().getCastingManager().getHighestBindableQuickcastSlot(); i++) {
            String combo = comboManager == null ? null : comboManager.getSlotComboRaw(profile, i).orElse(null);
            String boundSpell = profile.getBoundSpellName(i);

            if (boundSpell == null) {
                data.add(new SpellBindingsButton(this.menuManager.getPlugin().getSkillManager(), null, i, combo, emptySlotTemplate));
                continue;
            }

            // A stored name that no longer resolves to a loaded spell is shown as an empty slot
            // instead of being dropped, so every slot number keeps its entry.
            Optional<Spell> spell = this.menuManager.getPlugin().getSkillManager().getSkill(boundSpell);
            if (spell.isEmpty()) {
                data.add(new SpellBindingsButton(this.menuManager.getPlugin().getSkillManager(), null, i, combo, emptySlotTemplate));
                continue;
            }

            data.add(new SpellBindingsButton(this.menuManager.getPlugin().getSkillManager(), spell.get(), i, combo, boundSlotTemplate));
        }

        open(player, context, data);
    }

    public EditableMenuBuilder<SpellbookMenuContext> build(EditableMenuBuilder<SpellbookMenuContext> builder) {
        builder = addExtraButtons(builder);
        this.emptySlotTemplate = getEntryTemplate(builder, "EMPTY_SLOT");
        this.boundSlotTemplate = getEntryTemplate(builder, "BOUND_SLOT");
        // BACK returns to the spellbook through the context, which keeps its filter state.
        builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            context.openMenu();
        }));

        return builder;
    }
}
