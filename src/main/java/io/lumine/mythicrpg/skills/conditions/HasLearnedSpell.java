/*
 * Provides a skill condition that passes when the target player's active profile has learned a
 * given spell, optionally also requiring the spell's level to be in a range. The spell id is a
 * placeholder resolved per check and looked up exactly as resolved in the profile's learned-skill
 * map. Each outcome is written to the condition debug log with its reason.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

@MythicCondition(name = "hasLearnedSpell", aliases = "hasSpell", description = "If the target player has learned the given spell")
public class HasLearnedSpell extends SorceryCondition implements IEntityCondition {
    /**
     * Spell id placeholder, defaulting to FIREBALL when id, spell and s are all absent.
     */
    private final PlaceholderString spellId;
    /**
     * Null means any learned level passes.
     */
    private final RangedInt level;

    public HasLearnedSpell(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        this.spellId = mlc.getPlaceholderString(new String[]{"id", "spell", "s"}, "FIREBALL");
        String levelArg = mlc.getString(new String[]{"level", "l"}, null);
        // A missing or blank level option leaves no level constraint instead of parsing an empty
        // range.
        this.level = levelArg == null || levelArg.isBlank() ? null : new RangedInt(levelArg);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) {
            MythicLogger.debug(DebugLevel.CONDITION, "hasLearnedSpell failed: Not player");
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            MythicLogger.debug(DebugLevel.CONDITION, "hasLearnedSpell failed: No profile");
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        String spellId = this.spellId.get(entity);
        // An absent entry means the spell is not learned; no case change is applied to the id
        // before the lookup.
        ProfileSpellData data = profile.getLearnedSkills().get(spellId);
        if (data == null) {
            MythicLogger.debug(DebugLevel.CONDITION, "hasLearnedSpell returning false for {0}", spellId);
            return false;
        }
        // Level is only checked when configured; for example a learned level of 3 fails a range of
        // 4to5 and passes 1to3.
        if (this.level != null && !this.level.equals(data.getLevel())) {
            MythicLogger.debug(DebugLevel.CONDITION, "hasLearnedSpell level mismatch for {0}: have {1}", spellId, data.getLevel());
            return false;
        }

        MythicLogger.debug(DebugLevel.CONDITION, "hasLearnedSpell returning true for {0}", spellId);
        return true;
    }
}
