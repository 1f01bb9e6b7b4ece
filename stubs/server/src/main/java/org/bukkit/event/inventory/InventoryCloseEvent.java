// Stand-in for the game server's InventoryCloseEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class InventoryCloseEvent extends InventoryEvent {
    public InventoryCloseEvent(InventoryView view) { super(view); }
    public HumanEntity getPlayer() { return getView().getPlayer(); }
}
