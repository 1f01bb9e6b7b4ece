/*
 * Handles the admin subcommand that adds ranks to one talent on an online player's active profile,
 * following the same steps as divest but without the tree's forgettable check. After flag parsing,
 * player, tree, talent and an optional positive amount are read by position, and each failure
 * replies with an error and ends the command. Ranks are added one call at a time through
 * Profile.investTalentPoint, and the reply reports how many calls succeeded.
 */
package io.lumine.mythicrpg.commands.admin.talents;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class InvestTalentCommand extends Command<MythicRPG> {

    public InvestTalentCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Flags are removed here, so args[0] to args[3] below are positional only.
        final CommandHelper.ParsedFlags parsed = CommandHelper.parseOptionalSilentAndForceFlags(args);
        args = parsed.args();
        final boolean silent = parsed.silent();
        final boolean force = parsed.force();

        // Fewer than three positional arguments means player, tree or talent is missing, so the
        // usage line is sent instead.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "/rpg talents invest <-s|-f> [player] [tree] [talent] <amount><gray>- <white>Invest ranks into a talent.");
            return true;
        }

        final Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        final ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
        // Ranks live on the wrapper's active profile, and without one the command stops before
        // anything is changed.
        if (wrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        final Profile profile = wrapper.getActiveProfile().get();

        final Optional<Talent> maybeTalent = getPlugin().getTalentManager().getTalent(args[1], args[2]);
        if (maybeTalent.isEmpty()) {
            CommandHelper.sendError(sender, "Talent " + args[1] + "/" + args[2] + " not found.");
            return true;
        }
        final Talent talent = maybeTalent.get();

        // Defaults to one rank when no amount is given; a given amount must parse as an integer
        // above 0, so 0 or ten is refused.
        int amount = 1;
        if (args.length >= 4) {
            final var parsedAmount = Numbers.parseInteger(args[3]);
            if (parsedAmount.isEmpty() || parsedAmount.getAsInt() <= 0) {
                CommandHelper.sendError(sender, "Invalid amount specified.");
                return true;
            }
            amount = parsedAmount.getAsInt();
        }

        int applied = 0;
        // force is passed straight through with no tree check first, so any limits on investing
        // are left to investTalentPoint. The loop breaks at the first false, so amount 3 with room
        // for one more rank gives applied = 1.
        for (int i = 0; i < amount; i++) {
            if (profile.investTalentPoint(talent, force)) {
                applied++;
            } else {
                break;
            }
        }

        // Zero happens only when the first call already failed, since the loop ends at the first
        // refusal.
        if (applied <= 0) {
            CommandHelper.sendError(sender, "Could not invest into " + talent.getId() + ".");
            return true;
        }

        // The reply appends (forced) when -f was used, so the sender can tell the override was
        // applied.
        if (!silent) {
            CommandHelper.sendCommandMessage(sender, new String[]{
                    ChatColor.AQUA
                            + "Invested "
                            + ChatColor.GREEN
                            + applied
                            + ChatColor.AQUA
                            + " rank(s) into "
                            + ChatColor.GOLD
                            + talent.getId()
                            + ChatColor.AQUA
                            + " for "
                            + ChatColor.GOLD
                            + wrapper.getName()
                            + ChatColor.AQUA
                            + (force ? ChatColor.LIGHT_PURPLE + " (forced)" : "")
            });
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        } else if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], getPlugin().getTalentManager().getTalentTrees().stream().map(TalentTree::getTreeId).toList(), 2);
        } else if (args.length == 3) {
            // Suggestions are the talent keys of the tree named in args[1], and the list is empty
            // if no such tree exists.
            return getPlugin().getTalentManager().getTalentTree(args[1])
                    .map(tree -> CollectionUtils.filterMatches(args[2], tree.getTalents().keySet().stream().toList(), 2))
                    .orElse(Collections.emptyList());
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "invest";
    }

    @Override
    public String[] getAliases() {
        return new String[]{
                "add",
                "upgrade",
                "up",
                "+",
        };
    }
}
