// Stand-in for the game server's plug-in command from plugin.yml: runs its executor and completer.
package org.bukkit.command;

import org.bukkit.plugin.Plugin;
import java.util.List;

public class PluginCommand extends Command {
    private final Plugin owner; private CommandExecutor executor; private TabCompleter completer;

    public PluginCommand(String name, Plugin owner) {
        super(name);
        this.owner = owner;
        this.executor = owner instanceof CommandExecutor e ? e : null;
    }
    @Override public boolean execute(CommandSender sender, String label, String[] args) {
        // A disabled owner makes the command return true silently here, where the server's plug-in
        // command throws a CommandException.
        if (!owner.isEnabled() || !testPermission(sender)) return true;
        boolean ok = executor != null && executor.onCommand(sender, this, label, args);
        if (!ok && !getUsage().isEmpty()) for (String line : getUsage().replace("<command>", label).split("\n")) sender.sendMessage(line);
        return ok;
    }
    @Override public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        TabCompleter tc = completer != null ? completer : executor instanceof TabCompleter t ? t : null;
        List<String> out = tc == null ? null : tc.onTabComplete(sender, this, alias, args);
        return out == null ? super.tabComplete(sender, alias, args) : out;
    }
    public Plugin getPlugin() { return owner; }
    public void setExecutor(CommandExecutor executor) { this.executor = executor; }
    public CommandExecutor getExecutor() { return executor; }
    public void setTabCompleter(TabCompleter completer) { this.completer = completer; }
    public TabCompleter getTabCompleter() { return completer; }
}
