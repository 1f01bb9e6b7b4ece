/*
 * Handles the player-only party command. onCommand lowercases the first argument and forwards each
 * subcommand to the party manager, while the member list and help text are built here. Invite
 * first resolves its target to an online player through requireOnline. Kick and promote pass the
 * typed name, and accept, deny, leave and disband take no argument. Chat either toggles party chat
 * or sends the remaining arguments as one message. Tab completion offers subcommands first, then
 * online names for invite or the sender's party member names for kick and promote.
 */
package io.lumine.mythicrpg.commands.parties;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.social.party.Party;
import io.lumine.mythicrpg.social.party.PartyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * The command is named party, with the single alias p. The two constructors let it stand alone or
 * be added as a child of another command.
 */
public class PartyCommand extends Command<MythicRPG> {

    public PartyCommand(MythicRPG plugin) {
        super(plugin);
    }

    public PartyCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Non-player senders get a message and true. Every path in this method returns true.
        if (!(sender instanceof Player player)) {
            RPGLang.send(sender, RPGLang.LangKey.SOCIAL_PLAYERS_ONLY);
            return true;
        }
        PartyManager parties = getPlugin().getPartyManager();
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        // Lowercasing with Locale.ROOT makes matching independent of the server locale. Each
        // branch accepts several spellings; for example invite, add and i all invite a player.
        switch (args[0].toLowerCase(Locale.ROOT)) {
            case "create" -> parties.create(player);
            case "invite", "add", "i" -> {
                // requireOnline has already sent the usage or not-found message, so a null target
                // simply skips the invite.
                Player target = requireOnline(sender, args, 1, "/party invite <player>");
                if (target != null) {
                    parties.invite(player, target);
                }
            }
            case "accept", "join" -> parties.acceptInvite(player);
            case "deny", "decline" -> parties.denyInvite(player);
            case "leave", "quit" -> parties.leaveParty(player);
            case "disband" -> parties.disband(player);
            case "kick", "remove" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/party kick <player>");
                    return true;
                }
                // Kick and promote do no online lookup here. They pass the name as typed and leave
                // resolving it to PartyManager.
                parties.kick(player, args[1]);
            }
            case "promote", "leader" -> {
                if (args.length < 2) {
                    CommandHelper.sendError(sender, "/party promote <player>");
                    return true;
                }
                parties.promote(player, args[1]);
            }
            case "list", "info" -> sendList(player);
            // With only "chat", the player's party chat mode is toggled. With more words, they are
            // joined with single spaces, so /party chat hello there sends "hello there".
            case "chat", "c" -> {
                if (args.length < 2) {
                    parties.togglePartyChat(player);
                } else {
                    parties.sendPartyChat(player, String.join(" ", Arrays.copyOfRange(args, 1, args.length)));
                }
            }
            case "gui", "menu" -> getPlugin().getMenuManager().openPartyMenu(player);
            // Unknown subcommands show the help text, for example /party xyz.
            default -> sendHelp(sender);
        }
        return true;
    }

    /**
     * Returns the online player named at args[index], or null after sending one of two messages.
     * It sends the usage text when the argument is missing: with index 1, args of length 1 fails
     * because the length is not greater than the index. It sends the not-found message when no
     * online player has exactly that name.
     */
    private Player requireOnline(CommandSender sender, String[] args, int index, String usage) {
        if (args.length <= index) {
            CommandHelper.sendError(sender, usage);
            return null;
        }
        Player target = Bukkit.getPlayerExact(args[index]);
        if (target == null) {
            RPGLang.send(sender, RPGLang.LangKey.SOCIAL_PLAYER_NOT_FOUND);
        }
        return target;
    }

    private void sendList(Player player) {
        // An empty Optional from the manager becomes null here. That means the player is in no
        // party and gets the not-in-party message.
        Party party = getPlugin().getPartyManager().getParty(player.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(player, RPGLang.LangKey.PARTY_NOT_IN);
            return;
        }
        // The header shows the current party size against the configured maximum, for example 3 of
        // 5.
        RPGLang.send(player, RPGLang.LangKey.PARTY_LIST_HEADER, party.size(),
                getPlugin().getSocialConfiguration().getPartyMaxSize());
        for (UUID memberId : party.getMemberIds()) {
            String name = party.getName(memberId);
            // Each member line is chosen as leader or member by party.isLeader, in the order
            // getMemberIds returns the IDs.
            if (party.isLeader(memberId)) {
                RPGLang.send(player, RPGLang.LangKey.PARTY_LIST_LEADER, name);
            } else {
                RPGLang.send(player, RPGLang.LangKey.PARTY_LIST_MEMBER, name);
            }
        }
    }

    /**
     * Each help line is colorized from its tags by Text.colorizeLegacy, and all lines are sent
     * together through CommandHelper.
     */
    private void sendHelp(CommandSender sender) {
        CommandHelper.sendCommandMessage(sender,
                Text.colorizeLegacy("<gold>Party commands:"),
                Text.colorizeLegacy("<aqua>/party create<gray> - Create a party"),
                Text.colorizeLegacy("<aqua>/party invite <player><gray> - Invite a player"),
                Text.colorizeLegacy("<aqua>/party accept<gray> | <aqua>deny<gray> - Respond to an invite"),
                Text.colorizeLegacy("<aqua>/party leave<gray> | <aqua>disband<gray> - Leave or disband"),
                Text.colorizeLegacy("<aqua>/party kick <player><gray> | <aqua>promote <player>"),
                Text.colorizeLegacy("<aqua>/party list<gray> | <aqua>chat [message]<gray> | <aqua>gui"));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // For the first argument, only the canonical subcommand names are offered, not aliases
        // such as add, join or quit.
        if (args.length == 1) {
            return filter(args[0], List.of("create", "invite", "accept", "deny", "leave", "disband",
                    "kick", "promote", "list", "chat", "gui"));
        }
        if (args.length == 2 && sender instanceof Player player) {
            String sub = args[0].toLowerCase(Locale.ROOT);
            // The invite spellings suggest every online player name, which includes the sender's
            // own name.
            if (sub.equals("invite") || sub.equals("add") || sub.equals("i")) {
                List<String> names = new ArrayList<>();
                Bukkit.getOnlinePlayers().forEach(p -> names.add(p.getName()));
                return filter(args[1], names);
            }
            // Kick and promote suggest member names from the sender's own party. With no party the
            // Optional is empty, so the result is an empty list.
            if (sub.equals("kick") || sub.equals("remove") || sub.equals("promote") || sub.equals("leader")) {
                return getPlugin().getPartyManager().getParty(player.getUniqueId())
                        .map(party -> filter(args[1], party.getMemberNames()))
                        .orElse(List.of());
            }
        }
        return List.of();
    }

    /**
     * Keeps the options whose lowercased text starts with the lowercased input, keeping their
     * original case and order. An empty input returns every option. For example, "d" yields deny
     * and disband.
     */
    private List<String> filter(String input, List<String> options) {
        String lower = input.toLowerCase(Locale.ROOT);
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase(Locale.ROOT).startsWith(lower)) {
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
        return "party";
    }

    @Override
    public String[] getAliases() {
        return new String[]{"p"};
    }
}
