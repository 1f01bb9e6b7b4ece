/*
 * Groups the profile admin subcommands under one parent and prints their usage when run without a
 * subcommand. The constructor registers info, set and delete with this command as their parent.
 * This command carries the admin permission node, while the subcommands each return none.
 */
package io.lumine.mythicrpg.commands.admin.profiles;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;

import java.util.List;

import org.bukkit.command.CommandSender;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfilesCommand extends Command<MythicRPG> {

    public ProfilesCommand(final Command<MythicRPG> parent) {
        super(parent);

        this.addSubCommands(
            new InfoCommand(this),
            new SetProfileCommand(this),
            new DeleteProfileCommand(this)
        );
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The first line uses & colour codes through colorize; the remaining lines use tag markup
        // through colorizeLegacy.
        String[] messages = {Text.colorize("  &7Arguments: &6[] &f= Required&7, &3<> &f= Optional"), "",
            Text.colorizeLegacy(
                "<aqua>/rpg profile info [player] <gray>- <white>View profile information about a player."),
            Text.colorizeLegacy(
                "<aqua>/rpg profile set <-s> [player] [slot] <gray>- <white>Sets a player's profile. "
                    + "Additional characters require Premium."),
            Text.colorizeLegacy(
                "<aqua>/rpg profile delete [player] [slot]" + "<gray>- <white>Deletes a player's profile (Premium).")};
        CommandHelper.sendCommandMessage(sender, messages);
        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(CommandSender sender, String[] args) {
        // Returns null here, while the subcommands return an empty list when they have no
        // suggestions.
        return null;
    }

    @Override
    public @Nullable String getPermissionNode() {
        return "mythicrpg.command.admin";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public @NotNull String getName() {
        return "profile";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"profiles"};
    }
}
