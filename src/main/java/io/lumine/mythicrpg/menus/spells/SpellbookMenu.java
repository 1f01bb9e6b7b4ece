/*
 * Lists the spells loaded on the player's active profile as buttons, sorting them by internal name
 * and optionally appending passives after the actives. open(Player) plays the configured sound and
 * starts a fresh context, whereas the two-argument open rebuilds silently, and the filter buttons
 * rely on that to redraw. build loads the active and passive templates used by createButton and
 * wires the bindings and filter controls, so it must run before any spell is listed. A chat prompt
 * feeds the filter text into the context, which is then applied as a substring test.
 */
package io.lumine.mythicrpg.menus.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.SoundProp;
import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.bukkit.utils.serialize.Sound;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bukkit.entity.Player;

public class SpellbookMenu extends RPGMenu<SpellbookMenuContext> {
    /**
     * These settings live in the spells config scope, and each default applies when its key is
     * absent.
     */
    private static final SoundProp SPELLBOOK_OPEN_SOUND = Property.Sound(Scope.SPELLS, "Configuration.Spellbook.OpenSound", Sound.of("item.book.page_turn 1 0.9 PLAYER"));
    private static final BooleanProp SHOW_PASSIVES = Property.Boolean(Scope.SPELLS, "Configuration.Spellbook.ShowPassives", true);
    private static final BooleanProp ORDER_PASSIVES_LAST = Property.Boolean(Scope.SPELLS, "Configuration.Spellbook.OrderPassivesLast", true);

    private MenuEntryTemplate<SpellbookMenuContext> activeSpellTemplate;
    private MenuEntryTemplate<SpellbookMenuContext> passiveSpellTemplate;

    public SpellbookMenu(MythicRPG plugin, MenuManager manager) {
        super(plugin, manager, "menus/spellbook.yml");
    }

    public void open(Player player) {
        SPELLBOOK_OPEN_SOUND.get().play(player);
        open(player, new SpellbookMenuContext(player));
    }

    @Override
    public void open(Player player, SpellbookMenuContext context) {
        Profile profile = getPlugin().getProfileManager().getProfile(player).getActiveProfile().orElse(null);
        if (profile == null) {
            CommandHelper.sendError(player, "An error occurred: profile not loaded");
            return;
        }
        List<SpellbookSpellButton> data = Lists.newArrayList();
        data.addAll(profile.getLoadedActiveSkills().values().stream().map(skill -> createButton(skill.getSkill())).toList());
        if (SHOW_PASSIVES.get()) {
            // Passive skills are stored as collections per map entry, so they are flattened into a
            // single list before any buttons are made.
            ArrayList<SpellbookSpellButton> passiveSpells = new ArrayList<>(profile.getLoadedPassiveSkills().values().stream().flatMap(Collection::stream).map(skill -> createButton(skill.getSkill())).toList());
            // With ORDER_PASSIVES_LAST, actives and passives are sorted separately and then
            // joined, so every active comes before every passive. Without it, the two are merged
            // and sorted together by internal name, case-insensitively.
            if (ORDER_PASSIVES_LAST.get()) {
                data.sort((i1, i2) -> i1.getSpell().getInternalName().compareToIgnoreCase(i2.getSpell().getInternalName()));
                if (!passiveSpells.isEmpty()) {
                    passiveSpells.sort((i1, i2) -> i1.getSpell().getInternalName().compareToIgnoreCase(i2.getSpell().getInternalName()));
                    data.addAll(passiveSpells);
                }
            } else {
                data.addAll(passiveSpells);
                data.sort((i1, i2) -> i1.getSpell().getInternalName().compareToIgnoreCase(i2.getSpell().getInternalName()));
            }
        } else {
            data.sort((i1, i2) -> i1.getSpell().getInternalName().compareToIgnoreCase(i2.getSpell().getInternalName()));
        }
        // The filter text matches anywhere in the spell's internal name, ignoring case.
        if (context.hasFilter()) data.removeIf(button -> !button.getSpell().getCastableName().contains(context.getFilter().toLowerCase()));
        open(player, context, data);
    }

    private SpellbookSpellButton createButton(Spell spell) {
        // The template is chosen by trigger alone, with USE taking the active template and any
        // other trigger the passive one, matching the label logic in GenericSpellButton.
        return new SpellbookSpellButton(spell, spell.getTrigger() == SkillTriggers.USE ? activeSpellTemplate : passiveSpellTemplate);
    }

    public EditableMenuBuilder<SpellbookMenuContext> build(EditableMenuBuilder<SpellbookMenuContext> builder) {
        builder = addExtraButtons(builder);
        this.activeSpellTemplate = getEntryTemplate(builder, "ACTIVE_SPELL");
        this.passiveSpellTemplate = getEntryTemplate(builder, "PASSIVE_SPELL");

        builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
        }));

        // Whether bindings are enabled is checked once, when the menu is built, so the BINDINGS
        // icon gets no click action if they were disabled at that point.
        if (getPlugin().getProfileManager().getCastingManager().getPlayersCanUseBindings()) {
            builder.getIcon("BINDINGS").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
                UIEffects.playClickSound(player);

                getMenuManager().getSpellBindingsMenu().open(player, context);
            }));
        }

        builder.getIcon("FILTER_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            // The inventory is closed so that the player can type into chat; the menu comes back
            // only after the prompt finishes.
            player.closeInventory();

            CommandHelper.sendEditorMessage(player, "Type in the text you'd like to search for:", "<gray>Type cancel to abort filtering.");

            ChatPrompt.listen(player, (input) -> {
                // Typing "cancel" leaves the existing filter unchanged, but the prompt is still
                // accepted, so the menu reopens in both cases.
                if (input.equalsIgnoreCase("cancel")) return ChatPrompt.Response.ACCEPTED;
                UIEffects.playDataUpdatedSound(player);
                context.setFilter(input);
                return ChatPrompt.Response.ACCEPTED;
            }).thenAcceptSync(in -> open(player, context));
        }));
        builder.getIcon("FILTER_RESET_BUTTON").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            context.clearFilter();
            open(player, context);
        }));

        return builder;
    }
}
