/*
 * Admin subcommand that creates a spell tome item for a named skill and puts it into the sending
 * player's inventory. onCommand reads the skill, an optional level suffix and an optional use
 * count, and checks that the skill exists. It then asks the tome manager for the item. Tab
 * completion offers skill ids for the first argument.
 */
package io.lumine.mythicrpg.commands.admin.spells;

import com.google.common.collect.Lists;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;

public class TomeGetCommand extends Command<MythicRPG> {

    public TomeGetCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "get";
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The cast assumes a player sender; isConsoleFriendly returns false for this command.
        var player = (Player) sender;

        if (args.length == 0) {
            CommandHelper.sendError(sender, "Skill name is required");
            return true;
        }

        var strSkill = args[0];
        int level = 1;
        try {
            // Level may be given as "spell:level"
            if (strSkill.contains(":")) {
                // "fireball:2" gives level 2. Without a colon the level stays 1, and a missing or
                // non-numeric part after the colon leads to the invalid-level error.
                var split = strSkill.split(":");
                strSkill = split[0];
                level = Integer.parseInt(split[1]);
            }
        } catch (Throwable ex) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_INVALID_LEVEL);
            return true;
        }
        // Uses default to 1. A second argument must parse through Numbers.parseInteger, and an
        // empty result stops the command.
        int uses = 1;

        if (args.length > 1) {
            var maybeUses = Numbers.parseInteger(args[1]);
            if (maybeUses.isEmpty()) {
                CommandHelper.sendError(sender, "Uses must be a number");
                return true;
            }
            uses = maybeUses.getAsInt();
        }

        var skill = getPlugin().getSkillManager().getSkill(strSkill);
        if (skill.isEmpty()) {
            CommandHelper.sendError(sender, "That skill doesn't exist.");
            return true;
        }

        // The tome is built only after parsing and the skill lookup have succeeded, with the
        // skill, level and uses passed together.
        var item = getPlugin().getSkillManager().getTomeManager().createTome(skill.get(), level, uses);

        player.getInventory().addItem(item);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return StringUtil.copyPartialMatches(args[0], getPlugin().getSkillManager().getSkillList().keySet(), Lists.newArrayList());
        }

        return Collections.emptyList();
    }
}
