// Stand-in for the game server's EntityDamageByEntityEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class EntityDamageByEntityEvent extends EntityDamageEvent {
    private Entity damager;
    public Entity getDamager() { return damager; }
    public EntityDamageByEntityEvent(Entity damager, Entity damagee, DamageCause cause, double damage) { super(damagee, cause, damage); this.damager = damager; }
}
