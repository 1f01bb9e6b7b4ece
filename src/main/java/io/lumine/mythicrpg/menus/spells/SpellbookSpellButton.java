/*
 * Builds the spellbook menu entry for one spell: a templated icon whose placeholders (name,
 * description at the viewer's learned level, non-blank click combos and whether any exist) are
 * computed for each menu context. Only spells triggered by USE get click handlers. Left click
 * casts the matching loaded active skill when casting is allowed, and may close the inventory
 * afterwards. Right click closes the menu, asks in chat for a quick-cast slot number, checks it,
 * binds the spell to the active profile, and then reopens the menu through the context once the
 * prompt completes.
 */
package io.lumine.mythicrpg.menus.spells;

import io.lumine.mythic.bukkit.commands.CommandHelper;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.prompts.chat.ChatPrompt;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.Spell;
import lombok.Data;

import java.util.List;
import java.util.Map;
import java.util.OptionalInt;

/**
 * Represents a spell button.
 */
@Data
public class SpellbookSpellButton implements MenuData<SpellbookMenuContext> {

    /**
     * Read inside the left-click handler on each click, not at construction. When false, left
     * clicks do nothing and send no message. Defaults to true.
     */
    private static final BooleanProp SPELLBOOK_CASTING = Property.Boolean(Scope.SPELLS, "Configuration.Spellbook.AllowCasting", true);

    /**
     * Consulted only after a cast succeeds; when true the inventory closes after the success
     * message.
     */
    private static final BooleanProp SPELLBOOK_CLOSE_ON_CAST = Property.Boolean(Scope.SPELLS, "Configuration.Spellbook.CloseOnCast", true);

    /**
     * Captured by both click handlers, which identify the skill by this spell's internal name.
     */
    private final Spell spell;

    /**
     * Holds either the clickable icon for USE spells or the display-only icon for all other
     * spells.
     */
    private final Icon<SpellbookMenuContext> icon;

    /**
     * The placeholder function runs per context, so the description level follows whoever views
     * the menu, while the item is taken once from spell.getIcon() here.
     */
    public SpellbookSpellButton(Spell spell, MenuEntryTemplate<SpellbookMenuContext> template) {
        this.spell = spell;

        // Create the icon
        IconBuilder<SpellbookMenuContext> builder = template.create(context -> {
            // Blank combos are dropped before counting. For example ["LRL", " "] becomes ["LRL"]
            // with has_combos true, and ["", " "] gives an empty list with has_combos false.
            List<String> combos = spell.getClickCombos().stream().filter(combo -> !combo.isBlank()).toList();
            // Map.of rejects null values with a NullPointerException, so name and description must
            // be non-null here.
            return Map.of(
                    "name", spell.getDisplayName(),
                    "description", spell.getDescription(getSpellLevel(context, spell), context.getCaster()),
                    "combo", combos,
                    "has_combos", !combos.isEmpty()
            );
        }).item(spell.getIcon());

        // Make the icon to be clickable only if spell trigger is USE
        if (spell.getTrigger() == SkillTriggers.USE) {
            this.icon = builder
                    // Left click to cast immediately
                    .click((context, player) -> {
                        // Casting disabled in config: the click is ignored silently.
                        if (!SpellbookSpellButton.SPELLBOOK_CASTING.get()) return;

                        Profile profile = context.getProfile();
                        String skillName = spell.getInternalName();
                        // Uses the profile held by the menu context. A spell listed in the book
                        // but not present among the loaded active skills gets the unknown-skill
                        // error.
                        LearnedSkill skill = profile.getLoadedActiveSkills().get(skillName);
                        if (skill == null) {
                            // Error unknown skill
                            RPGLang.sendError(player, RPGLang.LangKey.SPELL_CAST_FAILED_UNKNOWN);
                            return;
                        }

                        // The success message and the optional close happen only when
                        // executeAsActive returns true; a false result sends nothing from this
                        // handler.
                        if (skill.executeAsActive()) {
                            RPGLang.sendSuccess(player, RPGLang.LangKey.SPELL_CAST_SUCCESS, skill.getSkill().getInternalName());
                            if (SPELLBOOK_CLOSE_ON_CAST.get()) player.closeInventory();
                        }

                    })

                    // Right click to manually bind it to a QCS (Use) slot
                    .rightClick((context, player) -> {
                        // Early return if the spell is not bindable
                        if (!spell.isBindable()) {
                            // Returns before closeInventory, so the menu stays open after the
                            // error message, plain notice and error sound.
                            RPGLang.sendError(player, RPGLang.LangKey.SPELL_ERROR_NOT_BINDABLE);
                            CommandHelper.send(player, "Spell is not bindable.");
                            UIEffects.playErrorSound(player);
                            return;
                        }

                        // Prompt the slot to bind the skill to
                        player.closeInventory();

                        // Unlike the left click, the profile comes from the profile manager for
                        // the player rather than from the context. With no active profile the menu
                        // is already closed and is not reopened.
                        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(player);
                        if (profileWrapper.getActiveProfile().isEmpty()) {
                            RPGLang.sendEditorMessage(player, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
                            return;
                        }

                        // This profile is captured by the prompt callback, so the binding goes to
                        // the profile that was active when the prompt opened.
                        Profile profile = profileWrapper.getActiveProfile().get();
                        RPGLang.sendEditorMessage(player, RPGLang.LangKey.SPELL_BINDING_BIND_SLOT);
                        UIEffects.playSuccessSound(player);

                        // Bind the spell to the slot the player provided
                        ChatPrompt.listen(player, input -> {
                                    // Nothing passed
                                    if (input.isEmpty()) {
                                        // Every outcome returns ACCEPTED, so a single chat reply
                                        // ends the prompt whether or not it binds, and the menu
                                        // then reopens.
                                        return ChatPrompt.Response.ACCEPTED;
                                    }

                                    // Cancelled
                                    if (input.equalsIgnoreCase("cancel")) {
                                        // Matched case-insensitively, so "CANCEL" also ends the
                                        // prompt without binding.
                                        return ChatPrompt.Response.ACCEPTED;
                                    }

                                    // Not a number
                                    OptionalInt maybeInt = Numbers.parseInteger(input);
                                    // Non-numeric input such as "two" gets the invalid-slot error,
                                    // and the player is not asked again.
                                    if (maybeInt.isEmpty()) {
                                        RPGLang.sendError(player, RPGLang.LangKey.SPELL_BINDING_INVALID_SLOT);
                                        UIEffects.playErrorSound(player);
                                        return ChatPrompt.Response.ACCEPTED;
                                    }

                                    // Slots are 1-based and checked against the configured count
                                    // at reply time. With 4 bindable slots, "0" and "5" are
                                    // rejected and "3" is accepted.
                                    int slot = maybeInt.getAsInt();

                                    // Number out of allowed range
                                    if ((slot < 1) || (slot > MythicRPG.inst().getConfiguration().getQuickCastBindableSlots())) {
                                        RPGLang.sendError(player, RPGLang.LangKey.SPELL_BINDING_INVALID_SLOT);
                                        UIEffects.playErrorSound(player);
                                        return ChatPrompt.Response.ACCEPTED;
                                    }

                                    // Unknown spell
                                    if (!profile.getLoadedActiveSkills().containsKey(spell.getInternalName())) {
                                        // The active-skill check runs when the reply arrives, not
                                        // when the prompt opened.
                                        RPGLang.sendError(player, RPGLang.LangKey.SPELL_ERROR_NOT_FOUND);
                                        UIEffects.playErrorSound(player);
                                        return ChatPrompt.Response.ACCEPTED;
                                    }

                                    // All good - bind the spell
                                    profile.bindSkill(spell, slot);

                                    // The confirmation shows the raw input text as typed, not the
                                    // parsed slot number.
                                    RPGLang.sendSuccess(player, RPGLang.LangKey.SPELL_BINDING_SUCCESS, spell.getDisplayName(), input);
                                    UIEffects.playDataUpdatedSound(player);
                                    return ChatPrompt.Response.ACCEPTED;
                                })

                                // Reopen
                                .thenAcceptSync(in -> context.openMenu());
                    })
                    .build();
        } else {
            // Non-USE spells show the same placeholders but react to no clicks.
            this.icon = builder.build();
        }
    }

    /**
     * Returns 1 when the context or its profile is null, or when the spell is not among the
     * learned skills. Otherwise it returns the stored level, so a spell learned at level 3 is
     * described at level 3.
     */
    private static int getSpellLevel(SpellbookMenuContext context, Spell spell) {
        if (context == null || context.getProfile() == null) return 1;
        ProfileSpellData learnedSkill = context.getProfile().getLearnedSkills().get(spell.getInternalName());
        return (learnedSkill != null) ? learnedSkill.getLevel() : 1;
    }
}
