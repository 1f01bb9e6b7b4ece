// Stand-in for the game server's PrePlayerAttackEntityEvent: constructor and the members the plug-in calls.
package io.papermc.paper.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;
import org.bukkit.event.player.PlayerEvent;

public class PrePlayerAttackEntityEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    /**
     * The attacked entity is kept, but unlike Paper there is no getAttacked() to read it back.
     */
    private Entity attacked;
    public PrePlayerAttackEntityEvent(Player player, Entity attacked) { super(player); this.attacked = attacked; }
}
