// Stand-in for the skill engine's skill trigger ("~onName"): created with names, registered into the
// trigger list so skill lines can name it.
package io.lumine.mythic.api.skills;

import io.lumine.mythic.core.skills.SkillTriggers;
import java.util.*;

public final class SkillTrigger {
    private final String name;
    private final String[] aliases;

    private SkillTrigger(String name, String... aliases) { this.name = name; this.aliases = aliases; }

    public static SkillTrigger create(String name, String... aliases) { return new SkillTrigger(name, aliases); }

    public SkillTrigger register() { SkillTriggers.register(this); return this; }

    public String getName() { return name; }
    public String[] getAliases() { return aliases; }
    @Override public String toString() { return name; }
}
