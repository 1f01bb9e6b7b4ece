/*
 * Reload sub-command. It asks the plugin to reload itself, then reports success to the sender
 * using the COMMAND_RELOADED language key. It offers no tab completions, needs the admin node and
 * can run from the console.
 */
package io.lumine.mythicrpg.commands.admin;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class ReloadCommand extends Command<MythicRPG> {

    public ReloadCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        getPlugin().reloadPlugin();
        // The success message is sent only after reloadPlugin returns, so it follows the reload
        // rather than preceding it.
        RPGLang.sendSuccess(sender, RPGLang.LangKey.COMMAND_RELOADED);
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.admin";
    }

    @Override
    public String getName() {
        return "reload";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }
}
