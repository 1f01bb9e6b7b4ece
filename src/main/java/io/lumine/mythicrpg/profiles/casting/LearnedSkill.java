/*
 * Binds a profile, a spell and that profile's saved data for the spell, so casting and level
 * lookups are answered by the owning spell and profile.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.skills.Spell;

import lombok.Data;

@Data
public class LearnedSkill {

    private final Profile profile;
    private final Spell skill;
    private final ProfileSpellData spellData;

    public boolean executeAsActive() {
        return this.skill.executeAsActive(this);
    }

    /**
     * Passes the cast-time flag through to the spell, while the no-argument form leaves that
     * choice to the spell.
     */
    public boolean executeAsActive(boolean ignoreCastTime) {
        return this.skill.executeAsActive(this, ignoreCastTime);
    }

    public SkillMetadata getActiveMetadata() {
        // Builds USE-trigger metadata with the profile's player data as caster, its entity as
        // trigger, the profile location as origin and power 1.0, then stores this object under the
        // key "spell".
        var meta = new SkillMetadataImpl(
                SkillTriggers.USE,
                this.profile.getPlayerData(),
                this.profile.getPlayerData().getEntity(),
                this.profile.getLocation(),
                null,
                null,
                1.0f
        );
        meta.setMetadata("spell", this);
        return meta;
    }

    public int getLevel() {
        return this.profile.getUsableSpellLevel(this.spellData);
    }
}
