// Stand-in for the game server's command: a name with aliases, run with the typed arguments.
package org.bukkit.command;

import java.util.*;

public abstract class Command {
    private final String name; private List<String> aliases; private String description; private String usage; private String permission;

    protected Command(String name) { this(name, "", "/" + name, new ArrayList<>()); }
    protected Command(String name, String description, String usageMessage, List<String> aliases) {
        this.name = name; this.description = description; this.usage = usageMessage; this.aliases = new ArrayList<>(aliases);
    }
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);
    /**
     * Lists online players whose names start with the last argument, unsorted and unfiltered; the
     * server's version sorts them, hides players the sender cannot see and gives an empty list for
     * no arguments.
     */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        String last = args.length == 0 ? "" : args[args.length - 1].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (var p : org.bukkit.Bukkit.getOnlinePlayers()) if (p.getName().toLowerCase(Locale.ROOT).startsWith(last)) out.add(p.getName());
        return out;
    }
    public String getName() { return name; }
    public List<String> getAliases() { return aliases; }
    public Command setAliases(List<String> aliases) { this.aliases = new ArrayList<>(aliases); return this; }
    public String getDescription() { return description; }
    public Command setDescription(String d) { this.description = d; return this; }
    public String getUsage() { return usage; }
    public Command setUsage(String u) { this.usage = u; return this; }
    public String getPermission() { return permission; }
    public void setPermission(String p) { this.permission = p; }
    public boolean testPermissionSilent(CommandSender sender) { return permission == null || permission.isEmpty() || sender.hasPermission(permission); }
    public boolean testPermission(CommandSender sender) {
        if (testPermissionSilent(sender)) return true;
        sender.sendMessage("§cI'm sorry, but you do not have permission to perform this command.");
        return false;
    }
}
