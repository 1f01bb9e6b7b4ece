/*
 * Resolves a numeric spell modifier, taken from the spell in the skill metadata or, when a class
 * argument is given, from the caster player's learned skills. The constructor decides which of the
 * first two positional arguments is the class and which is the modifier name. It also fixes a
 * fallback value and then sets up meta keywords. applyWithMetaKeywords evaluates the named
 * modifier at the spell's level, and it returns that fallback whenever the spell, caster, profile,
 * skill or modifier is missing.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.DoublePlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.SpellPlaceholderContext;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "spell.mod", aliases = {"spell.modifier", "modifier", "caster.spell.mod", "caster.spell.modifier", "caster.modifier"}, usedPlaceholderArguments = -1)
public class SpellModifierPlaceholder extends GenericPlaceholder<Double> implements DoublePlaceholder, RPGPlaceholderInterface {

    // A static second argument matching one of these names, ignoring case, is treated as a numeric
    // meta keyword rather than as a class name.
    private static final Set<String> NUMERIC_META_KEYWORDS = Set.of(
            "abs",
            "add",
            "div",
            "divide",
            "mul",
            "multiply",
            "precision",
            "round",
            "sub",
            "subtract"
    );

    private final ResolvedPlaceholderSegment<PlaceholderString> clazz;
    // Not final because the "name|default" form below replaces it with only the part before the
    // pipe.
    private ResolvedPlaceholderSegment<PlaceholderString> modifier;
    private final PlaceholderDouble defaultValue;

    public SpellModifierPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
        var argument1 = getPlaceholderString(0, SegmentSource.EXTRA_ARGS, "modifier", "mod", "m");
        var argument2 = getPlaceholderString(1, SegmentSource.EXTRA_ARGS, "class", "c");
        var argument2IsMetaKeyword = isNumericMetaKeyword(argument2);
        var hasNamedClassConfig = arguments.config != null
                && arguments.config.getString(new String[]{"class", "c"}, null) != null;
        // With two arguments the first one is the class unless the config has a named class or c
        // key. For example, positional "Fireball" and "damage" give class Fireball and modifier
        // damage, while m=damage with c=Fireball gives the same split through the named keys.
        if (argument1.value() != null && argument2.value() != null && !argument2IsMetaKeyword) {
            if (hasNamedClassConfig) {
                clazz = argument2;
                modifier = argument1;
            } else {
                clazz = argument1;
                modifier = argument2;
            }
        } else if (argument1.value() != null) {
            modifier = argument1;
            clazz = null;
            // Marks a single consumed argument before initializeMetaKeywords runs, so the keyword
            // argument is not swallowed as a class.
            if (argument2IsMetaKeyword) usedPlaceholderArguments.set(1);
        } else {
            clazz = null;
            modifier = null;
        }
        // An explicit placeholder default takes precedence, and a pipe in the modifier is then
        // left unsplit. Otherwise "damage|5" becomes modifier "damage" with fallback 5, and only
        // the first two pipe-separated parts are used. Without either, the fallback is 0.
        if (super.defaultValue != null) {
            defaultValue = PlaceholderDouble.of(super.defaultValue.serialize());
        } else if (modifier != null && modifier.value() != null && modifier.value().serialize().contains("|")) {
            // "name|default" form: the part after the pipe is the fallback value
            var split = modifier.value().serialize().split("\\|");
            modifier = new ResolvedPlaceholderSegment<>(PlaceholderString.of(split[0]), modifier.config());
            defaultValue = PlaceholderDouble.of(split[1]);
        } else {
            defaultValue = PlaceholderDouble.of("0");
        }
        // Runs last so it sees the argument count set above.
        initializeMetaKeywords();
    }

    @Override
    public @Nullable Double applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        if (modifier == null) return defaultValue.get(placeholderContext);
        var meta = placeholderContext.meta();
        if (meta == null) return defaultValue.get(placeholderContext);
        // No class argument: the spell is read from "spell" metadata, which can be a LearnedSkill
        // that carries its own level or a SpellPlaceholderContext that carries spell and level.
        // Any other type yields the fallback.
        if (clazz == null) {
            var learnedSpell = meta.getMetadata("spell");
            if (learnedSpell == null || learnedSpell.isEmpty()) return defaultValue.get(placeholderContext);
            var spell = learnedSpell.get();
            if (spell instanceof LearnedSkill) {
                var level = ((LearnedSkill) spell).getLevel();
                var modifier = ((LearnedSkill) spell).getSkill().getModifier(this.modifier.get(placeholderContext, PlaceholderString::get));
                if (modifier == null) return defaultValue.get(placeholderContext);
                return modifier.getValue(level, placeholderContext);
            } else if (spell instanceof SpellPlaceholderContext) {
                var modifier = ((SpellPlaceholderContext) spell).spell().getModifier(this.modifier.get(placeholderContext, PlaceholderString::get));
                if (modifier == null) return defaultValue.get(placeholderContext);
                return modifier.getValue(((SpellPlaceholderContext) spell).level(), placeholderContext);
            }
            return defaultValue.get(placeholderContext);
        }
        // Class path: only a player caster with a profile can supply a learned skill, so every
        // other caster gets the fallback.
        var caster = meta.getCaster();
        if (caster == null) return defaultValue.get(placeholderContext);
        var entity = caster.getEntity();
        if (entity == null) return defaultValue.get(placeholderContext);
        if (!entity.isPlayer()) return defaultValue.get(placeholderContext);
        var profile = getProfile(entity.asPlayer());
        if(profile == null) return defaultValue.get(placeholderContext);
        // The resolved class argument is used as the key into the profile's learned skills.
        var spell = profile.getLearnedSkills().get(clazz.get(placeholderContext, PlaceholderString::get));
        if (spell == null) return defaultValue.get(placeholderContext);
        var level = spell.getLevel();
        // The learned entry supplies only the level and spell id, and the modifier itself comes
        // from the skill manager's definition for that id.
        var skill = MythicRPG.inst().getSkillManager().getSkill(spell.getSpellId());
        if (skill == null || skill.isEmpty()) return defaultValue.get(placeholderContext);
        var spellData = skill.get();
        var modifier = spellData.getModifier(this.modifier.get(placeholderContext, PlaceholderString::get));
        if (modifier == null) return defaultValue.get(placeholderContext);
        return modifier.getValue(level, placeholderContext);
    }

    private boolean isNumericMetaKeyword(ResolvedPlaceholderSegment<PlaceholderString> segment) {
        // Only static segments are compared, so a dynamic argument is never mistaken for a
        // keyword. The Locale.ROOT lowercasing lets "Round" match.
        if (segment == null || segment.value() == null || !segment.value().isStatic()) return false;
        return NUMERIC_META_KEYWORDS.contains(segment.value().serialize().toLowerCase(java.util.Locale.ROOT));
    }
}
