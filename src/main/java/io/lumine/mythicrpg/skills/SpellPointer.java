/*
 * Wraps an existing Skill as a mechanic registered with MythicBukkit's skill manager. Casting it
 * runs that skill with the same metadata and always reports SUCCESS, whatever the wrapped skill
 * did.
 */
package io.lumine.mythicrpg.skills;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.IMetaSkill;
import io.lumine.mythic.api.skills.Skill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.skills.SkillMechanic;

public class SpellPointer extends SkillMechanic implements IMetaSkill {
	
	private final Skill skill;
	
	public SpellPointer(Skill skill, String line, MythicLineConfig mlc) {
		super(MythicBukkit.inst().getSkillManager(), line, mlc);
		this.skill = skill;
	}
	
	@Override
	public SkillResult cast(SkillMetadata data) {
		this.skill.execute(data);
		return SkillResult.SUCCESS;
	}

}
