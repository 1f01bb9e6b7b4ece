/*
 * Deletes a graveyard by id. It looks the id up in the loaded death rules, removes the entry from
 * the file it was loaded from through GraveyardWriter, and then reloads the death rules. Console
 * senders may use it. Tab completion offers the ids of the graveyards that are currently loaded.
 */
package io.lumine.mythicrpg.commands.admin.death;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.death.Graveyard;
import io.lumine.mythicrpg.death.GraveyardWriter;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class GraveyardDeleteCommand extends Command<MythicRPG> {

    public GraveyardDeleteCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        if (args.length < 1) {
            CommandHelper.sendError(sender, "/mythicrpg graveyards delete [id]");
            return true;
        }
        String id = args[0];
        // The id is matched without regard to case and the first match wins, so "North" finds a
        // graveyard stored as "north".
        Graveyard target = getPlugin().getConfiguration().getDeathRules().getGraveyards().stream()
                .filter(g -> g.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);

        if (target == null) {
            CommandHelper.sendError(sender, "No graveyard with id '" + id + "'.");
            return true;
        }

        File sourceFile = target.getSourceFile();
        // Without a source file there is nothing to edit on disk, so the command stops before
        // calling the writer.
        if (sourceFile == null) {
            CommandHelper.sendError(sender, "Graveyard '" + id + "' has no known source file (was it loaded at runtime?).");
            return true;
        }

        // The stored id from the graveyard is passed here, not the typed one, so the lookup inside
        // the file uses its exact casing.
        if (!GraveyardWriter.removeGraveyard(sourceFile, target.getId())) {
            CommandHelper.sendError(sender, "Failed to remove '" + id + "' from " + sourceFile.getName() + ". Check console.");
            return true;
        }

        // The reload only happens after a successful removal, so the in-memory list and the tab
        // completion stop showing the deleted id.
        getPlugin().getConfiguration().reloadDeathRulesFromDisk();
        CommandHelper.sendSuccess(sender, "Removed graveyard '" + target.getId() + "' from " + sourceFile.getName() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes, using the ids of the graveyards loaded at the moment.
        if (args.length == 1) {
            List<String> ids = getPlugin().getConfiguration().getDeathRules().getGraveyards().stream()
                    .map(Graveyard::getId)
                    .toList();
            return CollectionUtils.filterMatches(args[0], ids, 2);
        }
        return Collections.emptyList();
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
        return "delete";
    }

    @Override
    public String[] getAliases() {
        return new String[] { "remove", "rm" };
    }
}
