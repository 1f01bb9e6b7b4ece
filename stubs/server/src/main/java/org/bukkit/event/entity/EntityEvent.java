// Stand-in for the game server's EntityEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public abstract class EntityEvent extends Event {
    private Entity entity;
    public EntityEvent(Entity entity) {  this.entity = entity; }
    public Entity getEntity() { return entity; }
    public EntityType getEntityType() { return entity.getType(); }
}
