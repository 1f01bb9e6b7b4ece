// Stand-in for the skill engine's spawned mob: its entity and its type.
package io.lumine.mythic.core.mobs;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.mobs.MythicMob;
import java.util.UUID;

public class ActiveMob {
    private final AbstractEntity entity;
    private final MythicMob type;

    public ActiveMob(AbstractEntity entity, MythicMob type) { this.entity = entity; this.type = type; }

    public AbstractEntity getEntity() { return entity; }
    public MythicMob getType() { return type; }
    public UUID getUniqueId() { return entity.getUniqueId(); }
    public String getMobType() { return type.getInternalName(); }
}
