/*
 * Handles the admin subcommand that removes ranks from one talent on an online player's active
 * profile. onCommand strips the silent and force flags first. It then reads player, tree, talent
 * and an optional amount by position, and any bad input ends it with an error. Ranks are removed
 * one call at a time through Profile.divestTalentPoint until the amount is reached or a call
 * fails, and that count decides the reply. onTabComplete suggests the same positions, using the
 * tree typed second to list talents for the third.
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

public class DivestTalentCommand extends Command<MythicRPG> {

    public DivestTalentCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The parsed args replace the originals, so every index read below counts only positional
        // arguments and never -s or -f.
        final CommandHelper.ParsedFlags parsed = CommandHelper.parseOptionalSilentAndForceFlags(args);
        args = parsed.args();
        final boolean silent = parsed.silent();
        final boolean force = parsed.force();

        // Player, tree and talent are required and the amount is optional, so three positional
        // arguments is the minimum.
        if (args.length < 3) {
            CommandHelper.sendError(sender, "/rpg talents divest <-s|-f> [player] [tree] [talent] <amount><gray>- <white>Remove ranks from a talent.");
            return true;
        }

        // Bukkit.getPlayer only finds online players, so an offline name fails here even if saved
        // data exists.
        final Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        final ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
        if (wrapper.getActiveProfile().isEmpty()) {
            CommandHelper.sendError(sender, "No profile currently loaded for player.");
            return true;
        }
        final Profile profile = wrapper.getActiveProfile().get();

        // The talent is found by tree id and talent id together, and the error echoes both as
        // tree/talent.
        final Optional<Talent> maybeTalent = getPlugin().getTalentManager().getTalent(args[1], args[2]);
        if (maybeTalent.isEmpty()) {
            CommandHelper.sendError(sender, "Talent " + args[1] + "/" + args[2] + " not found.");
            return true;
        }
        final var talent = maybeTalent.get();

        // Without -f the tree must allow forgetting; with -f this check is skipped and force is
        // also handed to every divestTalentPoint call.
        if (!force && !talent.getTree().areTalentsForgettable()) {
            CommandHelper.sendError(sender, "That talent tree does not allow forgetting talents. Use -f to override.");
            return true;
        }

        int amount = 1;
        if (args.length >= 4) {
            final var parsedAmount = Numbers.parseInteger(args[3]);
            // Only whole numbers of 1 or more pass, so 0, -2 or abc are all rejected before any
            // rank is touched.
            if (parsedAmount.isEmpty() || parsedAmount.getAsInt() <= 0) {
                CommandHelper.sendError(sender, "Invalid amount specified.");
                return true;
            }
            amount = parsedAmount.getAsInt();
        }

        int applied = 0;
        // The loop stops at the first refused removal, so applied is the number of ranks really
        // removed: asking for 5 when only 2 can go gives applied = 2.
        for (int i = 0; i < amount; i++) {
            if (profile.divestTalentPoint(talent, force)) {
                applied++;
            } else {
                break;
            }
        }

        // Reached only when the very first removal failed; a partial result still counts as
        // success.
        if (applied <= 0) {
            CommandHelper.sendError(sender, "Could not divest from " + talent.getId() + ".");
            return true;
        }

        // -s suppresses only this success line, while the errors above are always sent.
        if (!silent) {
            CommandHelper.sendCommandMessage(sender, new String[]{
                    ChatColor.AQUA
                            + "Divested "
                            + ChatColor.GREEN
                            + applied
                            + ChatColor.AQUA
                            + " rank(s) from "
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
        // args.length tells which position is being typed: 1 is the player, 2 the tree, 3 the
        // talent.
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        } else if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], getPlugin().getTalentManager().getTalentTrees().stream().map(TalentTree::getTreeId).toList(), 2);
        } else if (args.length == 3) {
            // An unknown tree in args[1] gives no talent suggestions rather than an error.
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
        return "divest";
    }

    @Override
    public String[] getAliases() {
        return new String[]{
                "remove",
                "downgrade",
                "down",
                "-",
        };
    }
}
