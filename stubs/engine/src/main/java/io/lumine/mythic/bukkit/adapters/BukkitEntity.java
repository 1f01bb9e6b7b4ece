// Stand-in for the skill engine's entity view over a game-server entity (equal by UUID).
package io.lumine.mythic.bukkit.adapters;

import io.lumine.mythic.api.adapters.*;
import io.lumine.mythic.bukkit.BukkitAdapter;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import java.util.UUID;

public class BukkitEntity implements AbstractEntity {
    protected final Entity entity;

    public BukkitEntity(Entity entity) { this.entity = entity; }

    @Override public UUID getUniqueId() { return entity.getUniqueId(); }
    @Override public String getName() { return entity.getName(); }
    @Override public AbstractLocation getLocation() { return BukkitAdapter.adapt(entity.getLocation()); }
    @Override public AbstractWorld getWorld() { return BukkitAdapter.adapt(entity.getWorld()); }
    @Override public Entity getBukkitEntity() { return entity; }
    @Override public boolean isPlayer() { return entity instanceof Player; }
    @Override public AbstractPlayer asPlayer() { return entity instanceof Player p ? BukkitAdapter.adapt(p) : null; }

    @Override public boolean equals(Object o) { return o instanceof AbstractEntity e && e.getUniqueId().equals(getUniqueId()); }
    @Override public int hashCode() { return getUniqueId().hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }
}
