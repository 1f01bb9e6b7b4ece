/*
 * Checks a list of skill conditions against a profile by evaluating each one with the profile's
 * player data as caster. It returns true only when every condition passes.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.List;

/**
 * Evaluates {@link SkillCondition}s used by {@link DropRule} and
 * {@link ExperienceLossRule}, with the profile's {@link PlayerData}
 * as the caster.
 */
public final class DeathRuleConditionEvaluator
{
    private DeathRuleConditionEvaluator()
    {
    }

    public static boolean evaluate(List<SkillCondition> conditions, Profile profile)
    {
        // A null or empty list passes, before the profile is even looked at.
        if (conditions == null || conditions.isEmpty()) return true;
        // Without player data there is no caster, so any non-empty list fails.
        if (profile == null || profile.getPlayerData() == null) return false;

        PlayerData playerData = profile.getPlayerData();
        // The metadata uses the default trigger and takes the player's entity as the caster
        // entity.
        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.DEFAULT, playerData, playerData.getEntity());
        for (SkillCondition condition : conditions)
        {
            // The first failing condition stops the loop.
            if (!condition.evaluateCaster(meta)) return false;
        }
        return true;
    }
}
