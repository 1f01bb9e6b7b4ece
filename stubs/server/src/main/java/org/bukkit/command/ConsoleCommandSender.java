// Stand-in for the game server's console: has every permission, prints what it is sent as "[Console] ...".
package org.bukkit.command;

import net.kyori.adventure.text.Component;
import org.bukkit.Server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConsoleCommandSender implements CommandSender {
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    @Override public void sendMessage(String message) { show(Server.legacyToPlain(message)); }
    @Override public void sendMessage(Component message) { show(Server.plain(message)); }
    private void show(String text) { seen.add("chat: " + text); Server.print("Console", "chat", text); }
    /** Everything the console was sent, kept for tests. */
    public List<String> seen() { synchronized (seen) { return new ArrayList<>(seen); } }
    @Override public String getName() { return "CONSOLE"; }
    @Override public boolean isOp() { return true; }
    /**
     * Ignored here, where the server's console throws an UnsupportedOperationException when its
     * operator status is changed.
     */
    @Override public void setOp(boolean op) {}
    @Override public boolean hasPermission(String permission) { return true; }
}
