// Stand-in for the game server's PlayerLoginEvent: constructor and the members the plug-in calls.
package org.bukkit.event.player;

import net.kyori.adventure.text.Component;
import org.bukkit.*;
import org.bukkit.block.*;
import org.bukkit.entity.*;
import org.bukkit.event.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class PlayerLoginEvent extends PlayerEvent {
    private Result result;
    private String kickMessage;
    public PlayerLoginEvent(Player player, Result result, String kickMessage) { super(player); this.result = result; this.kickMessage = kickMessage; }
    public Result getResult() { return result; }
    public void setResult(Result result) { this.result = result; }
    public String getKickMessage() { return kickMessage; }
    public void setKickMessage(String kickMessage) { this.kickMessage = kickMessage; }
    public PlayerLoginEvent(Player player) { this(player, Result.ALLOWED, ""); }
    /**
     * Leaves the kick message as it was; Bukkit's allow also clears it.
     */
    public void allow() { result = Result.ALLOWED; }
    public void disallow(Result r, String message) { result = r; kickMessage = message; }
    public enum Result { ALLOWED, KICK_FULL, KICK_BANNED, KICK_WHITELIST, KICK_OTHER }
}
