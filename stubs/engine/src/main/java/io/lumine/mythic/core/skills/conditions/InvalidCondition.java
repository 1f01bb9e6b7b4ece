// Stand-in for the skill engine's placeholder for a condition line it could not build: always fails.
package io.lumine.mythic.core.skills.conditions;

import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.skills.SkillCondition;

public class InvalidCondition extends SkillCondition {
    public InvalidCondition(String line) { super(line, new MythicLineConfigImpl(line), null); }
}
