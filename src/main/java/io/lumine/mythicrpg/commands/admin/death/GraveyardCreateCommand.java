/*
 * Saves the calling player's current location as a named graveyard in a YAML file, then reloads
 * the death rules from disk so the new entry is loaded. The command takes an id, an optional file
 * spec and an optional priority. GraveyardWriter resolves the spec to a file and writes the entry.
 * Every check that fails sends an error and returns true without writing.
 */
package io.lumine.mythicrpg.commands.admin.death;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.death.GraveyardWriter;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GraveyardCreateCommand extends Command<MythicRPG> {

    public GraveyardCreateCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The pattern binding gives a Player whose location becomes the graveyard position, so
        // console senders are rejected first.
        if (!(sender instanceof Player player)) {
            CommandHelper.sendError(sender, "Only players can create graveyards.");
            return true;
        }
        if (args.length < 1) {
            CommandHelper.sendError(sender, "/mythicrpg graveyards create [id] < file> <priority>");
            return true;
        }

        String id = args[0];
        // The id must be one or more letters, digits, underscores or hyphens: "north_gate-2"
        // passes, but "north gate" fails on the space.
        if (!id.matches("[A-Za-z0-9_\\-]+")) {
            CommandHelper.sendError(sender, "Graveyard id must be alphanumeric (with - or _).");
            return true;
        }

        String fileSpec = args.length >= 2 ? args[1] : null;
        // A priority that is not a number falls back to 0 rather than raising an error: "5" gives
        // 5, "high" gives 0, and leaving it out also gives 0.
        int priority = args.length >= 3 ? Numbers.parseInteger(args[2]).orElse(0) : 0;

        // The file spec passed here is null when only an id was given; resolveFile decides what
        // that means.
        Optional<File> maybeFile = GraveyardWriter.resolveFile(fileSpec);
        if (maybeFile.isEmpty()) {
            CommandHelper.sendError(sender, "Could not resolve target file. Use 'name.yml' or 'pack:<pack>/name.yml'.");
            return true;
        }

        File file = maybeFile.get();
        // writeGraveyard reports failure through its boolean, and in that case no reload runs.
        if (!GraveyardWriter.writeGraveyard(file, id, player.getLocation(), priority)) {
            CommandHelper.sendError(sender, "Failed to write graveyard. Check console.");
            return true;
        }

        // Quick reload so the new id is ready
        getPlugin().getConfiguration().reloadDeathRulesFromDisk();

        // Only the file name is shown, not its full path.
        CommandHelper.sendSuccess(sender, "Saved graveyard '" + id + "' to " + file.getName() + " (priority " + priority + ").");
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
    public boolean isConsoleFriendly() {
        return false;
    }

    @Override
    public String getName() {
        return "create";
    }

    @Override
    public String[] getAliases() {
        return new String[] { "add", "set" };
    }
}
