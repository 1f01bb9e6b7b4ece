// Stand-in for the game server's PlayerStatisticIncrementEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerStatisticIncrementEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private Statistic statistic;
    private int previousValue;
    private int newValue;
    public PlayerStatisticIncrementEvent(Player player, Statistic statistic, int previousValue, int newValue) { super(player); this.statistic = statistic; this.previousValue = previousValue; this.newValue = newValue; }
    public Statistic getStatistic() { return statistic; }
    public int getPreviousValue() { return previousValue; }
    public int getNewValue() { return newValue; }
}
