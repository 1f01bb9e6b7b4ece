// Stand-in for the skill engine's server-neutral entity view (implemented over the game server by BukkitEntity).
package io.lumine.mythic.api.adapters;

import java.util.UUID;

public interface AbstractEntity {
    UUID getUniqueId();
    String getName();
    AbstractLocation getLocation();
    AbstractWorld getWorld();
    org.bukkit.entity.Entity getBukkitEntity();
    boolean isPlayer();
    AbstractPlayer asPlayer();
}
