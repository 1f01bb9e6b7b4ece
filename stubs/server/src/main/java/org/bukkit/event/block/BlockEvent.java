// Stand-in for the game server's BlockEvent: constructor and the members the plug-in calls.
package org.bukkit.event.block;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public abstract class BlockEvent extends Event {
    private Block block;
    public BlockEvent(Block block) {  this.block = block; }
    public Block getBlock() { return block; }
}
