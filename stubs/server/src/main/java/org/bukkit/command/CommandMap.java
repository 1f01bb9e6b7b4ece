// Stand-in for the game server's command map: commands by label and alias, dispatch of a typed line.
package org.bukkit.command;

import java.util.*;

public class CommandMap {
    private final Map<String, Command> known = new LinkedHashMap<>();

    public synchronized boolean register(String fallbackPrefix, Command command) {
        String name = command.getName().toLowerCase(Locale.ROOT);
        boolean free = !known.containsKey(name);
        known.putIfAbsent(name, command);
        known.put(fallbackPrefix.toLowerCase(Locale.ROOT) + ":" + name, command);
        for (String a : command.getAliases()) known.putIfAbsent(a.toLowerCase(Locale.ROOT), command);
        return free;
    }
    public synchronized Command getCommand(String label) { return known.get(label.toLowerCase(Locale.ROOT)); }
    public synchronized void unregister(Command command) { known.values().removeIf(c -> c == command); }

    /** Runs a typed line (leading '/' optional); false if no such command. */
    public boolean dispatch(CommandSender sender, String line) {
        String[] parts = line.startsWith("/") ? line.substring(1).split(" ", -1) : line.split(" ", -1);
        Command c = getCommand(parts[0]);
        if (c == null) return false;
        c.execute(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
        return true;
    }
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] parts = (line.startsWith("/") ? line.substring(1) : line).split(" ", -1);
        if (parts.length == 1) {
            List<String> out = new ArrayList<>();
            // Completing the first word offers every key, prefixed labels included, with no
            // permission check and no leading slash; the server's map skips commands the sender
            // may not use and adds '/' for players.
            synchronized (this) { for (String k : known.keySet()) if (k.startsWith(parts[0].toLowerCase(Locale.ROOT))) out.add(k); }
            return out;
        }
        Command c = getCommand(parts[0]);
        return c == null ? List.of() : c.tabComplete(sender, parts[0], Arrays.copyOfRange(parts, 1, parts.length));
    }
}
