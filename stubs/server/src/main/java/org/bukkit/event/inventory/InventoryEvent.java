// Stand-in for the game server's InventoryEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public abstract class InventoryEvent extends Event {
    private InventoryView view;
    public InventoryEvent(InventoryView view) {  this.view = view; }
    public InventoryView getView() { return view; }
    public Inventory getInventory() { return view.getTopInventory(); }
    public List<HumanEntity> getViewers() { return getInventory().getViewers(); }
}
