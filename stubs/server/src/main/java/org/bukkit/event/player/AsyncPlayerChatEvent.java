// Stand-in for the game server's chat event: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class AsyncPlayerChatEvent extends PlayerEvent implements Cancellable {
    private boolean cancelled;
    @Override public boolean isCancelled() { return cancelled; }
    @Override public void setCancelled(boolean cancel) { cancelled = cancel; }
    private String message;
    private Set<Player> recipients;
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public Set<Player> getRecipients() { return recipients; }
    private String format = "<%1$s> %2$s";
    public AsyncPlayerChatEvent(boolean async, Player who, String message, Set<Player> recipients) { super(who, async); this.message = message; this.recipients = recipients; }
    public String getFormat() { return format; }
    /**
     * Accepts any string; Bukkit first formats it with the player and message and throws if that
     * fails.
     */
    public void setFormat(String f) { format = f; }
}
