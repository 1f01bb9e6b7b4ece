// Stand-in for the skill engine's mechanic that runs a meta-skill: "skill{s=Name}" or a wrapped list of lines.
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;

public class MetaSkillMechanic extends SkillMechanic implements IMetaSkill {
    private final Skill skill;
    private final String skillName;

    public MetaSkillMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
        this(manager, line, mlc, null);
    }

    public MetaSkillMechanic(SkillExecutor manager, String line, MythicLineConfig mlc, Skill skill) {
        super(manager, line, mlc);
        this.skill = skill;
        this.skillName = skill != null ? null : mlc.getString(new String[]{"skill", "s", "meta", "m"}, mlc.getArgument());
    }

    public Skill getSkill() { return skill != null ? skill : manager.getSkill(skillName).orElse(null); }

    @Override public SkillResult cast(SkillMetadata data) {
        Skill s = getSkill();
        if (s == null) return SkillResult.INVALID_CONFIG;
        s.execute(data);
        return SkillResult.SUCCESS;
    }
}
