/*
 * One stat change granted by a talent: a constant or placeholder value, an operation that defaults
 * to ADDITIVE, and a flag for scaling by invested points. resolve evaluates the value with the
 * talent in placeholder metadata, then scales it by rank unless the flag is off.
 */
package io.lumine.mythicrpg.archetypes.talents.modifiers;

import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.profiles.Profile;
import lombok.Getter;

@Getter
public class TalentStatGrant
{
    private final Talent talent;
    private final StatType statType;
    private final StatModifierType operation;
    private final PlaceholderDouble value;
    /**
     * Exactly one of value and constantValue is non-null, depending on which constructor was used.
     */
    private final Double constantValue;
    private final boolean scaleWithRank;

    public TalentStatGrant(Talent talent, StatType statType, StatModifierType operation, double value)
    {
        this(talent, statType, operation, value, true);
    }

    public TalentStatGrant(Talent talent, StatType statType, StatModifierType operation, double value, boolean scaleWithRank)
    {
        this.talent = talent;
        this.statType = statType;
        this.operation = operation == null ? StatModifierType.ADDITIVE : operation;
        this.value = null;
        this.constantValue = value;
        this.scaleWithRank = scaleWithRank;
    }

    public TalentStatGrant(Talent talent, StatType statType, StatModifierType operation, PlaceholderDouble value, boolean scaleWithRank)
    {
        this.talent = talent;
        this.statType = statType;
        this.operation = operation == null ? StatModifierType.ADDITIVE : operation;
        // A null placeholder becomes the expression "0", so resolve never dereferences null.
        this.value = value == null ? PlaceholderDouble.of("0") : value;
        this.constantValue = null;
        this.scaleWithRank = scaleWithRank;
    }

    public double resolve(Profile profile, int points)
    {
        // Points are clamped to 0 here, and createContext raises the rank to at least 1, so
        // placeholders always see rank 1 or more.
        double rawValue = constantValue != null ? constantValue : value.get(createContext(profile, Math.max(0, points)));
        return scaleWithRank ? scaleValue(operation, rawValue, points) : rawValue;
    }

    /**
     * Combines a per-rank value with the rank count. ADDITIVE with value 5 at 3 ranks gives 15;
     * COMPOUND_MULTIPLIER with value 1.1 at 3 ranks gives 1.331; SETTER returns the value
     * unchanged. With zero or negative points, additive types give 0 and compound gives 1.
     */
    public static double scaleValue(StatModifierType operation, double value, int points)
    {
        int ranks = Math.max(0, points);
        return switch(operation)
        {
            case ADDITIVE, ADDITIVE_MULTIPLIER -> value * ranks;
            case COMPOUND_MULTIPLIER -> Math.pow(value, ranks);
            case SETTER -> value;
        };
    }

    private PlaceholderContext createContext(Profile profile, int points)
    {
        PlayerData playerData = profile == null ? null : profile.getPlayerData();
        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.API, playerData, playerData == null ? null : playerData.getEntity());
        meta.setMetadata("talent", talent);
        meta.setMetadata("talent_modifier_context", new TalentModifierContext(talent, Math.max(1, points)));
        return PlaceholderContext.builder().meta(meta).build();
    }
}
