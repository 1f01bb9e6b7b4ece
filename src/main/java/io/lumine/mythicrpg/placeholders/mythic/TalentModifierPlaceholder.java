/*
 * Resolves a named talent modifier evaluated at a rank. The talent and rank come from a
 * TalentModifierContext in metadata when present, and otherwise from "talent" metadata and the
 * caster's invested points. The constructor reads the modifier name, flags a trailing numeric meta
 * keyword, and settles a fallback value. applyWithMetaKeywords then picks the talent and rank and
 * returns the fallback whenever either is unavailable.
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
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentModifier;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentModifierContext;

import java.util.Optional;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "talent.mod", aliases = {"talent.modifier", "caster.talent.mod", "caster.talent.modifier"}, usedPlaceholderArguments = -1)
public class TalentModifierPlaceholder extends GenericPlaceholder<Double> implements DoublePlaceholder, RPGPlaceholderInterface {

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

    // Field initializers run after super(arguments) returns, so the positional arguments are
    // already parsed when this reads index 0.
    private ResolvedPlaceholderSegment<PlaceholderString> modifier = getPlaceholderString(0, SegmentSource.EXTRA_ARGS, "modifier", "mod", "m");
    private final PlaceholderDouble defaultValue;

    public TalentModifierPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
        var argument1 = getPlaceholderString(1, SegmentSource.EXTRA_ARGS);
        // A keyword such as "round" in the second position is marked as one consumed argument, so
        // initializeMetaKeywords treats it as a keyword.
        if (modifier.value() != null && isNumericMetaKeyword(argument1)) {
            usedPlaceholderArguments.set(1);
        }
        // An explicit default wins. Otherwise "damage|5" splits into modifier "damage" and
        // fallback 5, or the fallback is 0 when there is no pipe.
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
        initializeMetaKeywords();
    }

    @Override
    public @Nullable Double applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        if (modifier == null || modifier.value() == null || placeholderContext == null || placeholderContext.meta() == null) {
            return defaultValue.get(placeholderContext);
        }
        Optional<TalentModifierContext> talentModifierContext = placeholderContext.meta().getMetadata(TalentModifierContext.class, "talent_modifier_context");
        Optional<Talent> talentMetadata = placeholderContext.meta().getMetadata(Talent.class, "talent");
        // A context whose talent is null maps to empty, so the plain "talent" metadata is used
        // instead.
        Talent talent = talentModifierContext
                .map(TalentModifierContext::talent)
                .or(() -> talentMetadata)
                .orElse(null);
        if (talent == null) return defaultValue.get(placeholderContext);
        String modifierKey = modifier.get(placeholderContext, PlaceholderString::get);
        Optional<TalentModifier> modifierValue = talent.getModifier(modifierKey);
        if (modifierValue.isEmpty()) return defaultValue.get(placeholderContext);
        // The context's rank applies only when its talent is this same talent, by identity or
        // equals. Otherwise rank comes from the profile. For example, with no context and 3 points
        // invested in T, the rank is 3.
        int rank = talentModifierContext
                .filter(context -> context.talent() == talent || context.talent() != null && context.talent().equals(talent))
                .map(TalentModifierContext::rank)
                .orElseGet(() -> getProfileRank(placeholderContext, talent));
        // An uninvested talent, or one with no player profile, gives the fallback instead of
        // evaluating the modifier at rank 0.
        if (rank <= 0) return defaultValue.get(placeholderContext);
        return modifierValue.get().getValue(rank, placeholderContext);
    }

    private int getProfileRank(PlaceholderContext placeholderContext, Talent talent) {
        // Each missing link returns 0, which the caller turns into the fallback value.
        if (placeholderContext == null || placeholderContext.meta() == null || placeholderContext.meta().getCaster() == null) return 0;
        var entity = placeholderContext.meta().getCaster().getEntity();
        if (entity == null || !entity.isPlayer()) return 0;
        var profile = getProfile(entity.asPlayer());
        return profile == null ? 0 : profile.getTalentPointsInvested(talent);
    }

    private boolean isNumericMetaKeyword(ResolvedPlaceholderSegment<PlaceholderString> segment) {
        if (segment == null || segment.value() == null || !segment.value().isStatic()) return false;
        return NUMERIC_META_KEYWORDS.contains(segment.value().serialize().toLowerCase(java.util.Locale.ROOT));
    }
}
