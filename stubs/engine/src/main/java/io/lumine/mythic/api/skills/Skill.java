// Stand-in for the skill engine's runnable skill (a meta-skill from a pack, or a wrapped list of lines).
package io.lumine.mythic.api.skills;

import io.lumine.mythic.api.config.MythicConfig;

public interface Skill {
    String getInternalName();
    MythicConfig getConfig();
    void execute(SkillMetadata data);
    boolean onCooldown(SkillCaster caster);
    float getCooldown(SkillCaster caster);
    void setCooldown(SkillCaster caster, double seconds);
}
