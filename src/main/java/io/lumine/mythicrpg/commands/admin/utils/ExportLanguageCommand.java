/*
 * Admin utility that walks every RPGLang key on request and sends the sender no reply when it is
 * done.
 */
package io.lumine.mythicrpg.commands.admin.utils;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;

import java.util.List;

import org.bukkit.command.CommandSender;

public class ExportLanguageCommand extends Command<MythicRPG> {

    public ExportLanguageCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    /**
     * Walks LangKey.values() and ignores every returned string; args is never read, so extra words
     * after the command change nothing.
     */
    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Looking up every key makes the language file receive all defaults
        for (RPGLang.LangKey lang : RPGLang.LangKey.values()) {
            RPGLang.get(lang);
        }
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        return null;
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return "exportlanguage";
    }
}
