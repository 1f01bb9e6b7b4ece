// Stand-in for the utility library's command framework: a command tree where the first argument picks a child
// by name or alias, each node checks its permission node and whether the console may run it, and tab
// completion offers the children's names plus the node's own suggestions.
package io.lumine.mythic.bukkit.utils.commands;

import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public abstract class Command<T extends Plugin> implements CommandExecutor, TabCompleter {
    protected final T plugin;
    private final Command<T> parent;
    private final List<Command<T>> subCommands = new ArrayList<>();

    public Command(T plugin) { this.plugin = plugin; this.parent = null; }

    public Command(Command<T> parent) { this.plugin = parent.getPlugin(); this.parent = parent; }

    /** Runs the command with the arguments after its own name; false only for a usage error. */
    public abstract boolean onCommand(CommandSender sender, String[] args);

    /** Suggestions for the last argument, or null for none of its own. */
    public abstract List<String> onTabComplete(CommandSender sender, String[] args);

    /** Permission needed to run this command or any below it; null or empty for none. */
    public abstract String getPermissionNode();

    /** Whether senders that are not players may run it. */
    public abstract boolean isConsoleFriendly();

    public abstract String getName();

    public String[] getAliases() { return new String[0]; }

    public T getPlugin() { return plugin; }

    public Command<T> getParent() { return parent; }

    public List<Command<T>> getSubCommands() { return subCommands; }

    @SafeVarargs
    public final void addSubCommands(Command<T>... commands) { subCommands.addAll(Arrays.asList(commands)); }

    public void addSubCommand(Command<T> command) { subCommands.add(command); }

    private boolean matches(String label) {
        if (label.equalsIgnoreCase(getName())) return true;
        for (String a : getAliases()) if (label.equalsIgnoreCase(a)) return true;
        return false;
    }

    private Command<T> findSub(String label) {
        for (Command<T> c : subCommands) if (c.matches(label)) return c;
        return null;
    }

    private boolean permitted(CommandSender sender) {
        String node = getPermissionNode();
        return node == null || node.isEmpty() || sender.hasPermission(node);
    }

    /** Checks this node, then passes the rest on to a matching child or runs this command. */
    public boolean process(CommandSender sender, String[] args) {
        if (!permitted(sender)) {
            sender.sendMessage("§cYou do not have permission to use this command.");
            return true;
        }
        if (args.length > 0) {
            Command<T> sub = findSub(args[0]);
            if (sub != null) return sub.process(sender, Arrays.copyOfRange(args, 1, args.length));
        }
        if (!isConsoleFriendly() && !(sender instanceof Player)) {
            sender.sendMessage("§cThis command can only be used by players.");
            return true;
        }
        return onCommand(sender, args);
    }

    /** Completion for the typed arguments (the last one may be partial). */
    public List<String> complete(CommandSender sender, String[] args) {
        if (!permitted(sender)) return List.of();
        if (args.length > 1) {
            Command<T> sub = findSub(args[0]);
            if (sub != null) return sub.complete(sender, Arrays.copyOfRange(args, 1, args.length));
        }
        List<String> own = onTabComplete(sender, args);
        if (args.length != 1 || subCommands.isEmpty()) return own;
        String typed = args[0].toLowerCase(Locale.ROOT);
        List<String> out = new ArrayList<>();
        for (Command<T> c : subCommands) {
            if (!c.permitted(sender) || c.getName() == null) continue;
            if (c.getName().toLowerCase(Locale.ROOT).startsWith(typed)) out.add(c.getName());
        }
        if (own != null) for (String s : own) if (!out.contains(s)) out.add(s);
        return out;
    }

    // ---- the server's executor/completer for the plugin.yml command ----

    @Override
    public final boolean onCommand(CommandSender sender, org.bukkit.command.Command command, String label, String[] args) {
        return process(sender, args);
    }

    @Override
    public final List<String> onTabComplete(CommandSender sender, org.bukkit.command.Command command, String alias, String[] args) {
        List<String> out = complete(sender, args);
        return out == null ? new ArrayList<>() : out;
    }
}
