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
    placeholder = "spell.level",
    aliases = {
        "caster.spell.level"
    },
    usedPlaceholderArguments = -1
)
public class SpellLevelPlaceholder extends GenericPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {
    // The class is read from the extra arguments under "class" or its short form "c". When absent
    // it resolves to null, which selects the metadata path.
    private final ResolvedPlaceholderSegment<PlaceholderString> clazz = getPlaceholderString(0, SegmentSource.EXTRA_ARGS, "class", "c");

    public SpellLevelPlaceholder(@NotNull GenericPlaceholderArguments arguments) {
        super(arguments);
        this.initializeMetaKeywords();
    }

    //  [Overview]
    //  1) Without a class argument (class/c), read the level of the spell in the skill metadata (1 if absent).
    //  2) With a class argument, read the level from the caster's learned spell data (0 if absent).
    @Override
    public @Nullable Integer applyWithMetaKeywords(PlaceholderContext placeholderContext) {
        // A null default is needed to tell an absent class argument from an empty one. An empty
        // string would take the class path and most likely report 0.
        String clazz = this.clazz.getOrDefault(placeholderContext, PlaceholderString::get, null);
        if (clazz == null) {
            // No class given: fall back to the "spell" metadata of the current skill context.
            Optional<Object> maybeSpell = placeholderContext.meta().getMetadata("spell");
            // A null Optional and an empty one are both treated as no spell.
            if (maybeSpell == null || maybeSpell.isEmpty()) {
                // No spell in context: default to the starting level (1).
                return 1;
            }
            Object learnedSpell = maybeSpell.get();
            if (learnedSpell instanceof LearnedSkill learnedSkill) {
                return learnedSkill.getLevel();
            }
            if (learnedSpell instanceof SpellPlaceholderContext spellContext) {
                return spellContext.level();
            }
            // Neither a learned skill nor a spell context: default to level 1.
            return 1;
        }

        // Class given: look up the caster's learned spell data for it.
        AbstractEntity abstractEntity = placeholderContext.meta().getCaster().getEntity();
        // This path reads the caster's entity directly. Non-players report 0 here rather than the
        // level 1 default of the metadata path.
        if (!abstractEntity.isPlayer()) return 0;

        Profile profile = this.getProfile(abstractEntity.asPlayer());
        if (profile == null) return 0;

        // A missing entry reports 0, so with a class, 0 means the spell is not learned, while a
        // learned spell reports its stored level unchanged.
        ProfileSpellData maybeSpell = profile.getLearnedSkills().get(clazz);
        if (maybeSpell == null) return 0;

        return maybeSpell.getLevel();
    }
}
