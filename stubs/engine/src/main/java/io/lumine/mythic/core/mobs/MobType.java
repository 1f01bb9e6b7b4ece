// Stand-in for the skill engine's mob type from a pack's mobs/*.yml key: Type, Display, Health, Drops.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.mobs.MythicMob;

public record MobType(String getInternalName, MythicConfig getConfig) implements MythicMob {
    @Override public String getEntityType() { return getConfig.getString("Type", "ZOMBIE"); }
    @Override public String getDisplayName() { return getConfig.getString("Display", null); }
    public double getHealth() { return getConfig.getDouble("Health", 0); }
}
