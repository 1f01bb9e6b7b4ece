// Stand-in for the skill engine's configured mob type.
package io.lumine.mythic.api.mobs;

import io.lumine.mythic.api.config.MythicConfig;

public interface MythicMob {
    String getInternalName();
    String getEntityType();
    String getDisplayName();
    MythicConfig getConfig();
}
