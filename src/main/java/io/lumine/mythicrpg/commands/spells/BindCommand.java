/*
 * Handles "/cast bind <spell> <slot>", which binds a spell the player can cast to a numbered
 * quick-cast slot on their active profile. The arguments are checked in a fixed order: argument
 * count, active profile, slot syntax, slot range, spell existence, bindability, then whether the
 * profile can cast it. Only when every check passes does the profile's bindSkill run, followed by
 * a success message. Tab completion suggests the profile's loaded active skills for the first
 * argument and the slot numbers from the configured bindable slot count for the second.
 */
package io.lumine.mythicrpg.commands.spells;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.util.StringUtil;
import org.jetbrains.annotations.NotNull;

/**
 * /cast bind (spell) (slot)
 */
public class BindCommand extends Command<MythicRPG> {
    public BindCommand(MythicRPG plugin) {
        super(plugin);
    }

    public BindCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull String[] args) {
        // Fewer than two arguments means the spell or slot is missing, so only the usage text is
        // sent.
        if (args == null || args.length < 2) {
            CommandHelper.sendError(sender, "/cast bind <spell> <slot>");
            return true;
        }

        // The binding is stored on the active profile, so a player without one gets an error
        // before any argument is parsed.
        var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }
        var profile = profileWrapper.getActiveProfile().get();

        if (args.length == 0) {
            return true;
        }
        var strFind = args[0];

        // A non-numeric slot such as "abc" gives an empty result and the same invalid-slot error
        // as an out-of-range number.
        var maybeSlot = Numbers.parseInteger(args[1]);
        if (maybeSlot.isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_BINDING_INVALID_SLOT);
            return true;
        }
        var slot = maybeSlot.getAsInt();
        var ss = getPlugin().getSkillManager().getSkill(strFind);

        // Slots run from 1 to the configured count inclusive. With 5 bindable slots, "0" and "6"
        // are rejected and "1" to "5" pass.
        if (slot < 1 || slot > getPlugin().getConfiguration().getQuickCastBindableSlots()) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_BINDING_INVALID_SLOT);
            return true;
        }
        if (ss.isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_NOT_FOUND);
            return true;
        }

        var skill = ss.get();

        if (!skill.isBindable()) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_NOT_BINDABLE);
            return true;
        }

        // A skill that exists and is bindable is still refused when the active profile cannot cast
        // it. This reuses the not-found message, so the player cannot tell the two cases apart.
        if (profile.getCastableSpell(skill.getInternalName()).isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.SPELL_ERROR_NOT_FOUND);
            return true;
        }

        profile.bindSkill(skill, slot);
        RPGLang.sendSuccess(sender, RPGLang.LangKey.SPELL_BINDING_SUCCESS, skill.getInternalName(), slot);

        return true;
    }

    @Override
    public @NotNull List<String> onTabComplete(@NotNull CommandSender sender, @NotNull String[] args) {
        // The first argument completes against the keys of the profile's loaded active skills,
        // matched by prefix.
        if (args.length == 1) {
            var profileWrapper = getPlugin().getProfileManager().getProfile((Player) sender);
            if (profileWrapper.getActiveProfile().isEmpty()) {
                return Collections.emptyList();
            }
            var profile = profileWrapper.getActiveProfile().get();

            return StringUtil.copyPartialMatches(args[0], profile.getLoadedActiveSkills().keySet(), new ArrayList<>());
        } else if (args.length == 2) {
            var slots = new ArrayList<String>();
            for (var i = 1; i <= getPlugin().getConfiguration().getQuickCastBindableSlots(); i++) {
                slots.add(String.valueOf(i));
            }
            return StringUtil.copyPartialMatches(args[1], slots, new ArrayList<>());
        }
        return Collections.emptyList();
    }

    @Override
    public String getName() {
        return "bind";
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.bind";
    }

    @Override
    public boolean isConsoleFriendly() {
        return false;
    }

}
