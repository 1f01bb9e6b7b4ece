// Stand-in for the game server's entity: id, UUID, type, location in a world, name, metadata and persistent data.
package org.bukkit.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.command.CommandSender;
import org.bukkit.metadata.Metadatable;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataHolder;
import java.util.*;

public class Entity extends Metadatable.Holder implements CommandSender, PersistentDataHolder {
    private final UUID uuid; private final EntityType type;
    private Location location; private Component customName; private boolean removed;
    private final PersistentDataContainer pdc = new PersistentDataContainer();

    /** Creates the entity and adds it to its location's world. */
    public Entity(EntityType type, UUID uuid, Location location) {
        this.type = type; this.uuid = uuid; this.location = location.clone();
        location.getWorld().addEntity(this);
    }
    public Entity(EntityType type, Location location) { this(type, UUID.randomUUID(), location); }

    public UUID getUniqueId() { return uuid; }
    public EntityType getType() { return type; }
    public Location getLocation() { return location.clone(); }
    public Location getLocation(Location into) {
        if (into == null) return null;
        into.setWorld(location.getWorld()); into.setX(location.getX()); into.setY(location.getY()); into.setZ(location.getZ());
        into.setYaw(location.getYaw()); into.setPitch(location.getPitch());
        return into;
    }
    public World getWorld() { return location.getWorld(); }
    /**
     * Always succeeds without an event here, whereas teleporting a player on the server fires a
     * cancellable teleport event.
     */
    public boolean teleport(Location to) {
        if (to.getWorld() != location.getWorld()) { location.getWorld().removeEntity(this); to.getWorld().addEntity(this); }
        location = to.clone();
        return true;
    }
    public boolean teleport(Entity to) { return teleport(to.getLocation()); }

    @Override public String getName() { return customName != null ? Server.plain(customName) : type.name().charAt(0) + type.name().substring(1).toLowerCase(Locale.ROOT).replace('_', ' '); }
    public Component customName() { return customName; }
    public void customName(Component name) { this.customName = name; }
    public String getCustomName() { return Server.toLegacy(customName); }
    public void setCustomName(String name) { this.customName = name == null ? null : Server.legacy(name); }

    public boolean isValid() { return !removed && !isDead(); }
    public boolean isDead() { return removed; }
    public void remove() { removed = true; location.getWorld().removeEntity(this); }
    @Override public PersistentDataContainer getPersistentDataContainer() { return pdc; }

    // an entity that is not a player receives messages silently
    @Override public void sendMessage(String message) {}
    @Override public void sendMessage(Component message) {}
    @Override public boolean isOp() { return false; }
    @Override public void setOp(boolean op) {}
    @Override public boolean hasPermission(String permission) { return isOp(); }

    @Override public boolean equals(Object o) { return o instanceof Entity e && e.uuid.equals(uuid); }
    @Override public int hashCode() { return uuid.hashCode(); }
    @Override public String toString() { return getClass().getSimpleName() + "{" + getName() + "}"; }
}
