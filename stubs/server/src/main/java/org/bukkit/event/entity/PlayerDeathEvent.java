// Stand-in for the game server's PlayerDeathEvent: constructor and the members the plug-in calls.
package org.bukkit.event.entity;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Declares no handler list of its own, so getHandlers returns EntityDeathEvent's list, while the
 * server's event keeps a separate one. Both constructors pass zero dropped experience, while the
 * server's take it as an argument.
 */
public class PlayerDeathEvent extends EntityDeathEvent {
    private Component deathMessage;
    private boolean keepLevel;
    private boolean keepInventory;
    private int newExp;
    private int newLevel;
    private int newTotalExp;
    public PlayerDeathEvent(Player entity, List<ItemStack> drops, Component deathMessage, boolean keepLevel, boolean keepInventory, int newExp, int newLevel, int newTotalExp) { super(entity, drops); this.deathMessage = deathMessage; this.keepLevel = keepLevel; this.keepInventory = keepInventory; this.newExp = newExp; this.newLevel = newLevel; this.newTotalExp = newTotalExp; }
    public Component deathMessage() { return deathMessage; }
    public void deathMessage(Component deathMessage) { this.deathMessage = deathMessage; }
    public int getNewExp() { return newExp; }
    public void setNewExp(int newExp) { this.newExp = newExp; }
    public int getNewLevel() { return newLevel; }
    public void setNewLevel(int newLevel) { this.newLevel = newLevel; }
    public int getNewTotalExp() { return newTotalExp; }
    public void setNewTotalExp(int newTotalExp) { this.newTotalExp = newTotalExp; }
    public PlayerDeathEvent(Player player, List<ItemStack> drops, Component deathMessage) { super(player, drops); this.deathMessage = deathMessage; }
    @Override public Player getEntity() { return (Player) super.getEntity(); }
    public Player getPlayer() { return getEntity(); }
    public boolean getKeepLevel() { return keepLevel; }
    public void setKeepLevel(boolean k) { keepLevel = k; }
    public boolean getKeepInventory() { return keepInventory; }
    public void setKeepInventory(boolean k) { keepInventory = k; }
}
