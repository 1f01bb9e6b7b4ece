package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.skills.SpellPlaceholderContext;

import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "spell.levels",
    aliases = {
        "caster.spell.levels"
    },
    usedPlaceholderArguments = -1
)
public class SpellLevelsPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {

    // As in SpellLevelPlaceholder, the class comes from the extra arguments under "class" or "c".
    // When absent it resolves to null and the metadata path is used.
    private ResolvedPlaceholderSegment<PlaceholderString> clazz = this.getPlaceholderString(0, SegmentSource.EXTRA_ARGS,
        "class", "c");

    public SpellLevelsPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
        this.initializeMetaKeywords();
    }

    //  [Overview]
    //  Returns the number of levels above the first (stored level minus one).
    //  1) Without a class argument (class/c), use the spell in the skill metadata (0 if absent).
    //  2) With a class argument, use the caster's learned spell data (0 if absent).
    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // A null default tells an absent class argument apart from an empty one, which would take
        // the class path instead.
        String clazz = this.clazz.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (clazz == null) {
            // No class given: fall back to the "spell" metadata of the current skill context.
            Optional<Object> maybeSpell = placeholderContext.meta().getMetadata("spell");
            // A null Optional and an empty one are both treated as no spell.
            if (maybeSpell == null || maybeSpell.isEmpty()) {
                // No spell in context: no levels above the first.
                return 0;
            }
            Object learnedSpell = maybeSpell.get();
            if (learnedSpell instanceof LearnedSkill learnedSkill) {
                // Worked values: a spell at level 3 reports 2, and a level 1 spell reports 0, the
                // same value as no spell at all.
                return learnedSkill.getLevel() - 1;
            }
            if (learnedSpell instanceof SpellPlaceholderContext spellContext) {
                return spellContext.level() - 1;
            }
            // Neither a learned skill nor a spell context: no levels above the first.
            return 0;
        }

        // Class given: look up the caster's learned spell data for it.
        AbstractEntity abstractEntity = placeholderContext.meta().getCaster().getEntity();
        // Non-players report 0, which matches the value for a missing spell.
        if (!abstractEntity.isPlayer()) return 0;

        Profile profile = this.getProfile(abstractEntity.asPlayer());
        if (profile == null) return 0;

        ProfileSpellData maybeSpell = profile.getLearnedSkills().get(clazz);
        if (maybeSpell == null) return 0;

        // This uses the same subtraction as the metadata path. A learned level of 1 gives 0, so 0
        // cannot tell a first-level spell from one that is not learned.
        return maybeSpell.getLevel() - 1;
    }
}
