// Stand-in for the game server's FurnaceExtractEvent: constructor and the members the plug-in calls.
package org.bukkit.event.inventory;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

/**
 * Extends BlockEvent and holds no experience amount, unlike Bukkit, where it extends
 * BlockExpEvent.
 */
public class FurnaceExtractEvent extends org.bukkit.event.block.BlockEvent {
    private Player player;
    private Material itemType;
    private int itemAmount;
    public FurnaceExtractEvent(Block block, Player player, Material itemType, int itemAmount) { super(block); this.player = player; this.itemType = itemType; this.itemAmount = itemAmount; }
    public Player getPlayer() { return player; }
    public Material getItemType() { return itemType; }
    public int getItemAmount() { return itemAmount; }
}
