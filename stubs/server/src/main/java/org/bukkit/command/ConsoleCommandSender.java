// Stand-in for the game server's console: has every permission, prints what it is sent as "[Console] ...".
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

public class ConsoleCommandSender implements CommandSender {
    @Override public void sendMessage(String message) { Server.print("Console", "chat", Server.legacyToPlain(message)); }
    @Override public void sendMessage(Component message) { Server.print("Console", "chat", Server.plain(message)); }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    @Override public void setOp(boolean op) {}
    @Override public boolean hasPermission(String permission) { return true; }
}
