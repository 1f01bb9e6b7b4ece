/*
 * Builds the "Spell Modifiers" block of a talent's tooltip. It collects the spell components of
 * the talent in the menu context and reads the viewer's invested points. For each spell that has
 * modifiers it writes one line per modifier, showing the value at the current level and, when an
 * upgrade remains, the value at the next level. isApplicable uses the same spell and modifier test
 * as getLine, so the block is offered only when getLine would produce lines.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.menus.custom.icons.IconLoreTemplateMultiLine;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.components.SpellTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.modifiers.SpellModifier;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class IconLoreTalentSpellModifiers extends TalentLoreLine implements IconLoreTemplateMultiLine {
    /**
     * One formatter is shared by all instances, so formatValue locks it for each call because
     * DecimalFormat is not thread-safe. The pattern prints at most two decimals with no trailing
     * zeros, so 2.50 prints as 2.5 and 3.0 prints as 3.
     */
    private static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("0.##");

    @Override
    public boolean isApplicable(CustomMenuContext ctx) {
        Optional<Talent> talent = getTalent(ctx);
        // This is true only when at least one spell component resolves to a spell with a non-empty
        // modifier map. An empty Optional, a talent with no spell components and unresolved spells
        // all give false.
        return talent.map(value -> this.getSpellComponents(value).stream()
                .map(SpellTalentComponent::getSpell)
                .flatMap(Optional::stream)
                .anyMatch(spell -> !spell.getSpellModifiers().isEmpty())).orElse(false);
    }

    @Override
    public List<String> getLine(CustomMenuContext ctx) {
        List<String> lines = new ArrayList<>();
        Optional<Talent> maybeTalent = getTalent(ctx);
        if (maybeTalent.isEmpty()) return lines;

        Talent talent = maybeTalent.get();
        // Without an active profile the invested count is 0, so every spell is shown in its
        // unlearned form.
        int invested = getProfile(ctx).map(profile -> profile.getTalentPointsInvested(talent)).orElse(0);

        for (SpellTalentComponent spellComponent : this.getSpellComponents(talent)) {
            Optional<Spell> maybeSpell = spellComponent.getSpell();
            if (maybeSpell.isEmpty()) continue;
            Spell spell = maybeSpell.get();
            if (spell.getSpellModifiers().isEmpty()) continue;

            // The first spell with modifiers opens the block under the generic heading and its own
            // name is not printed. Each later spell gets a blank spacer line and its display name
            // as a subheading.
            if (lines.isEmpty()) {
                lines.add("");
                lines.add("<gold>Spell Modifiers");
            } else {
                lines.add("");
                lines.add("<gold>" + spell.getDisplayName());
            }

            // A new placeholder context is built from the menu context for each spell, and the
            // modifiers evaluate their values against it.
            this.appendSpellModifiers(lines, talent, spell, invested, PlaceholderContext.builder().meta(ctx).build());
        }

        return lines;
    }

    private void appendSpellModifiers(List<String> lines, Talent talent, Spell spell, int invested, PlaceholderContext context) {
        // The level cap is the smaller of the talent's max points and the spell's max level, and
        // never less than 1. For example, talent 5 and spell 3 give a cap of 3, and both 0 give a
        // cap of 1.
        int maxLevel = Math.max(1, Math.min(talent.getMaxPoints(), spell.getMaxLevel()));
        int currentLevel = Math.max(0, Math.min(invested, maxLevel));
        // -1 marks that the cap has been reached. With a cap of 3, invested 0 gives current 0 and
        // next 1, and invested 3 gives current 3 and next -1.
        int nextLevel = currentLevel < maxLevel ? currentLevel + 1 : -1;

        for (Map.Entry<String, SpellModifier> entry : spell.getSpellModifiers().entrySet()) {
            SpellModifier modifier = entry.getValue();
            if (modifier == null) continue;

            lines.add(this.formatModifierLine(entry.getKey(), modifier, currentLevel, nextLevel, context));
        }
    }

    private String formatModifierLine(String key, SpellModifier modifier, int currentLevel, int nextLevel, PlaceholderContext context) {
        String name = this.formatModifierName(key);

        // At level 0 the next level is always 1 because the cap is at least 1. Only that target
        // value is shown, after a dash placeholder.
        if (currentLevel <= 0 && nextLevel > 0) {
            return "<gray>%s: <dark_gray>- <gray>-> <green>%s".formatted(name, this.formatValue(modifier.getValue(nextLevel, context)));
        }

        String currentValue = this.formatValue(modifier.getValue(currentLevel, context));
        // This is reached only when nextLevel is -1, meaning the spell is maxed, so just the
        // current value is printed.
        if (nextLevel <= currentLevel) {
            return "<gray>%s: <white>%s".formatted(name, currentValue);
        }

        String nextValue = this.formatValue(modifier.getValue(nextLevel, context));
        // The comparison uses the formatted strings. Values that differ only past two decimals are
        // therefore shown once, without an arrow.
        if (currentValue.equals(nextValue)) {
            return "<gray>%s: <white>%s".formatted(name, currentValue);
        }

        return "<gray>%s: <white>%s <dark_gray>-> <green>%s".formatted(name, currentValue, nextValue);
    }

    private List<SpellTalentComponent> getSpellComponents(Talent talent) {
        List<SpellTalentComponent> components = new ArrayList<>();
        for (TalentComponent component : talent.getComponents()) {
            if (component instanceof SpellTalentComponent spellComponent) {
                components.add(spellComponent);
            }
        }
        return components;
    }

    private Optional<Profile> getProfile(CustomMenuContext ctx) {
        if (ctx == null || ctx.getProfile() == null) return Optional.empty();
        return MythicRPG.inst().getProfileManager().getProfile(ctx.getProfile().getEntity()).getActiveProfile();
    }

    private String formatValue(double value) {
        synchronized (DECIMAL_FORMAT) {
            return DECIMAL_FORMAT.format(value);
        }
    }

    private String formatModifierName(String key) {
        if (key == null || key.isBlank()) return "Modifier";

        String normalized = key.trim();
        // The key is matched without regard to case, so "DamageBuff" and "damagebuff" both give
        // "Damage Buff". Any other key is humanized from its trimmed form.
        return switch (normalized.toLowerCase(Locale.ROOT)) {
            case "damagebuff" -> "Damage Buff";
            case "maxshield" -> "Max Shield";
            case "casttime" -> "Cast Time";
            default -> this.humanize(normalized);
        };
    }

    private String humanize(String value) {
        // Dashes, spaces and lower-to-upper case boundaries all become underscores, and the string
        // is split on runs of them. For example, "spellPower-bonus" becomes "Spell Power Bonus".
        String[] separated = value.replace('-', '_').replace(' ', '_').replaceAll("([a-z])([A-Z])", "$1_$2").split("_+");
        StringBuilder builder = new StringBuilder();
        for (String part : separated) {
            if (part == null || part.isBlank()) continue;
            if (!builder.isEmpty()) {
                builder.append(' ');
            }
            builder.append(part.substring(0, 1).toUpperCase(Locale.ROOT));
            if (part.length() > 1) {
                builder.append(part.substring(1).toLowerCase(Locale.ROOT));
            }
        }
        // When no non-blank part is left, as for "__", the trimmed key is returned unchanged.
        return builder.isEmpty() ? value : builder.toString();
    }
}
