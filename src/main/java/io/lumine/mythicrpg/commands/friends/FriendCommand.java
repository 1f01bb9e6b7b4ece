/*
 * Handles the player-only friend command. onCommand lowercases the first argument and sends
 * requests, acceptances, denials and removals to the friend manager, and prints the friend list
 * and pending requests itself. With no arguments, or with an unknown subcommand, the sender sees
 * the friend list. onTabComplete suggests subcommands for the first argument. For the second it
 * suggests online player names, pending requester names or current friend names, depending on the
 * subcommand. Both paths use one prefix filter that ignores case.
 */
package io.lumine.mythicrpg.commands.friends;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.social.friends.FriendEntry;
import io.lumine.mythicrpg.social.friends.FriendManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The command is named friend, with the aliases friends and f. The two constructors let it stand
 * alone or be added as a child of another command.
 */
public class FriendCommand extends Command<MythicRPG> {

    public FriendCommand(MythicRPG plugin) {
        super(plugin);
    }

    public FriendCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Every path in onCommand returns true, including this one. It rejects non-player senders,
        // because the manager calls below need a Player.
        if (!(sender instanceof Player player)) {
            RPGLang.send(sender, RPGLang.LangKey.SOCIAL_PLAYERS_ONLY);
            return true;
        }
        FriendManager friends = getPlugin().getFriendManager();
        if (args.length == 0) {
            sendFriends(player);
            return true;
        }
        // Locale.ROOT keeps the lowercasing independent of the server locale. Several spellings
        // share each branch: for example add, request and invite all send a request.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "add", "request", "invite" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/friend add <player>");
                    return true;
                }
                // getPlayerExact needs the full name of a player who is online. A partial or
                // offline name gets the not-found message and never reaches the manager.
                Player target = Bukkit.getPlayerExact(args[1]);
                if (target == null) {
                    RPGLang.send(sender, RPGLang.LangKey.SOCIAL_PLAYER_NOT_FOUND);
                    return true;
                }
                friends.sendRequest(player, target);
            }
            case "accept", "confirm" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/friend accept <player>");
                    return true;
                }
                // Accept, deny and remove do no online lookup here. They pass the name exactly as
                // typed and leave resolving it to FriendManager.
                friends.acceptRequest(player, args[1]);
            }
            case "deny", "decline", "reject" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/friend deny <player>");
                    return true;
                }
                friends.denyRequest(player, args[1]);
            }
            case "remove", "delete", "unfriend" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/friend remove <player>");
                    return true;
                }
                friends.removeFriend(player, args[1]);
            }
            case "requests", "pending" -> sendRequests(player);
            case "list" -> sendFriends(player);
            case "gui", "menu" -> getPlugin().getMenuManager().openFriendsMenu(player);
            // Any unknown subcommand falls back to the list, so /friend xyz prints the same output
            // as /friend.
            default -> sendFriends(player);
        }
        return true;
    }

    /**
     * Prints a header with the friend count, then one line per entry. Each line is chosen as
     * online or offline by whether Bukkit currently has a player with that entry's UUID.
     */
    private void sendFriends(Player player) {
        Collection<FriendEntry> friends = getPlugin().getFriendManager().getFriends(player.getUniqueId());
        RPGLang.send(player, RPGLang.LangKey.FRIEND_LIST_HEADER, friends.size());
        for (FriendEntry entry : friends) {
            if (Bukkit.getPlayer(entry.friendId()) != null) {
                RPGLang.send(player, RPGLang.LangKey.FRIEND_LIST_ONLINE, entry.name());
            } else {
                RPGLang.send(player, RPGLang.LangKey.FRIEND_LIST_OFFLINE, entry.name());
            }
        }
    }

    /**
     * Sends a single none message when nothing is pending. Otherwise it sends a header, then one
     * line per requester name in the order the manager returns them.
     */
    private void sendRequests(Player player) {
        List<String> names = getPlugin().getFriendManager().getPendingRequestNames(player.getUniqueId());
        if (names.isEmpty()) {
            RPGLang.send(player, RPGLang.LangKey.FRIEND_REQUESTS_NONE);
            return;
        }
        RPGLang.send(player, RPGLang.LangKey.FRIEND_REQUESTS_HEADER);
        for (String name : names) {
            RPGLang.send(player, RPGLang.LangKey.FRIEND_REQUESTS_ENTRY, name);
        }
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // For the first argument, only the canonical subcommand names are offered, not the aliases
        // that onCommand also accepts.
        if (args.length == 1) {
            return filter(args[0], List.of("add", "accept", "deny", "remove", "list", "requests", "gui"));
        }
        // For the second argument, the source of suggestions depends on the subcommand. Non-player
        // senders and any other subcommand get an empty list.
        if (args.length == 2 && sender instanceof Player player) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            if (sub.equals("add") || sub.equals("request") || sub.equals("invite")) {
                List<String> names = new ArrayList<>();
                // Add suggests every online player name, which includes the sender's own name.
                Bukkit.getOnlinePlayers().forEach(p -> names.add(p.getName()));
                return filter(args[1], names);
            }
            if (sub.equals("accept") || sub.equals("deny") || sub.equals("decline")) {
                return filter(args[1], getPlugin().getFriendManager().getPendingRequestNames(player.getUniqueId()));
            }
            if (sub.equals("remove") || sub.equals("delete") || sub.equals("unfriend")) {
                List<String> names = new ArrayList<>();
                for (FriendEntry entry : getPlugin().getFriendManager().getFriends(player.getUniqueId())) {
                    names.add(entry.name());
                }
                return filter(args[1], names);
            }
        }
        return List.of();
    }

    /**
     * Keeps the options whose lowercased text starts with the lowercased input, and skips null
     * entries. An empty input keeps every non-null option. For example, "a" against the subcommand
     * list yields add and accept.
     */
    private List<String> filter(String input, List<String> options) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option != null && option.toLowerCase(Locale.ROOT).startsWith(lower)) {
                result.add(option);
            }
        }
        return result;
    }

    @Override
    public String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "friend";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"friends", "f"};
    }
}
