// Stand-in for the game server's PlayerExpChangeEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerExpChangeEvent extends PlayerEvent {
    private int amount;
    public PlayerExpChangeEvent(Player player, int amount) { super(player); this.amount = amount; }
    public int getAmount() { return amount; }
    public void setAmount(int amount) { this.amount = amount; }
}
