// Stand-in for the game server's PlayerItemMendEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerItemMendEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private ItemStack item;
    private EquipmentSlot slot;
    private ExperienceOrb experienceOrb;
    private int repairAmount;
    public PlayerItemMendEvent(Player player, ItemStack item, EquipmentSlot slot, ExperienceOrb experienceOrb, int repairAmount) { super(player); this.item = item; this.slot = slot; this.experienceOrb = experienceOrb; this.repairAmount = repairAmount; }
    public ItemStack getItem() { return item; }
    public EquipmentSlot getSlot() { return slot; }
    public ExperienceOrb getExperienceOrb() { return experienceOrb; }
    public int getRepairAmount() { return repairAmount; }
    public void setRepairAmount(int repairAmount) { this.repairAmount = repairAmount; }
}
