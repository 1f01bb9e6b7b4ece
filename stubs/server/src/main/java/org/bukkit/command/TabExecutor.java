// Stand-in for the game server's executor-and-completer.
package org.bukkit.command;

public interface TabExecutor extends CommandExecutor, TabCompleter {}
