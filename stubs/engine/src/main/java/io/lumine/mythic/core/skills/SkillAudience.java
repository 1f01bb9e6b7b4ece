// Stand-in for the skill engine's audience ("party{of=caster}"): the players a mechanic's output goes to.
package io.lumine.mythic.core.skills;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import java.util.Collection;

public abstract class SkillAudience {
    protected final MythicLineConfig config;

    public SkillAudience(MythicLineConfig config) { this.config = config; }

    public abstract Collection<AbstractPlayer> get(SkillMetadata data, AbstractEntity target);
}
