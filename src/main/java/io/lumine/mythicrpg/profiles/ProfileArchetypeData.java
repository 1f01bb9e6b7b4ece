/*
 * Holds per-profile progress in one archetype: level, experience, how the archetype was obtained,
 * and its talent tree through the superclass. It is built either fresh from an Archetype, at its
 * starting level with zero experience, or from a stored SQL record plus its talent map. The
 * transient targetExperience comes from the archetype's experience curve. It is -1 when the
 * archetype has no curve or the level is past the maximum.
 */
package io.lumine.mythicrpg.profiles;

import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileArchetypeDataRecord;

import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = false)
public class ProfileArchetypeData extends ProfileTalentTreeData {

    private String archetypeId;
    private int level;
    private double experience;
    private ArchetypeSource source;
    private String sourceData;
    private transient double targetExperience; // Target experience for the next level
    private transient double lastExperienceGained = 0.0;
    /**
     * Neither constructor sets this field, so every instance starts unlocked.
     */
    private boolean unlocked = true;

    public ProfileArchetypeData(Archetype archetype, ArchetypeSource source) {
        this(archetype, source, null);
    }

    public ProfileArchetypeData(Archetype archetype, ArchetypeSource source, String sourceData) {
        super(archetype.getInternalName());
        this.archetypeId = archetype.getInternalName();
        this.level = archetype.getStartingLevel();
        this.experience = 0.0;
        this.source = source;
        this.sourceData = sourceData;
    }


    public ProfileArchetypeData(SQLProfileArchetypeDataRecord record, Map<String, Integer> talentTree) {
        super(record.getArchetypeId(), talentTree);
        this.archetypeId = record.getArchetypeId();
        this.level = record.getLevel();
        this.experience = record.getExperience();
        // valueOf throws IllegalArgumentException when the stored source name matches no
        // ArchetypeSource constant.
        this.source = ArchetypeSource.valueOf(record.getSource());
        this.sourceData = record.getSourcedata();
    }

    /**
     * Uses the given level directly, whereas calculateTargetExperience uses level + 1. For
     * example, with maxLevel 10, level 10 gets the curve's value and level 11 gets -1.
     */
    public void setTargetExperience(Archetype archetype, int level) {
        if (archetype.getExperienceCurve().isEmpty()) {
            this.targetExperience = -1;
            return;
        }

        ExperienceCurve curve = archetype.getExperienceCurve().get();
        if (level > archetype.getMaxLevel()) {
            this.targetExperience = -1;
            return;
        }

        this.targetExperience = curve.getExperienceForLevel(level);
    }

    public void setExperience(double experience) {
        this.experience = experience;
    }

    @Override
    public void recalculateTotalTalentPointsInvested() {
        super.recalculateTotalTalentPointsInvested();
    }

    public void calculateTargetExperience(Archetype archetype) {
        if(archetype.getExperienceCurve().isEmpty()) {
            this.targetExperience = -1;
            return;
        }

        ExperienceCurve curve = archetype.getExperienceCurve().get();
        // The target is the experience needed for the next level. With maxLevel 10, level 9 gets
        // the curve's value for level 10, and level 10 gets -1.
        int nextLevel = level + 1;
        if(nextLevel > archetype.getMaxLevel()) {
            this.targetExperience = -1;
            return;
        }

        this.targetExperience = curve.getExperienceForLevel(nextLevel);
    }

}
