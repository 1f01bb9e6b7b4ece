/*
 * Teleports the calling player to a graveyard chosen by id. The id is matched against the loaded
 * death rules without regard to case. The graveyard's stored world and coordinates are turned into
 * a Location through resolveLocation. Only players may run the command, and tab completion offers
 * the ids that are currently loaded.
 */
package io.lumine.mythicrpg.commands.admin.death;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.death.Graveyard;

import java.util.Collections;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class GraveyardTpCommand extends Command<MythicRPG> {

    public GraveyardTpCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // Only a Player can be teleported, so console senders are refused before the id is read.
        if (!(sender instanceof Player player)) {
            CommandHelper.sendError(sender, "Only players can teleport.");
            return true;
        }
        if (args.length < 1) {
            CommandHelper.sendError(sender, "/mythicrpg graveyards tp [id]");
            return true;
        }
        String id = args[0];
        // This uses the same case-insensitive, first-match lookup as the delete command, so both
        // commands treat an id in the same way.
        Graveyard target = getPlugin().getConfiguration().getDeathRules().getGraveyards().stream()
                .filter(g -> g.getId().equalsIgnoreCase(id))
                .findFirst()
                .orElse(null);

        if (target == null) {
            CommandHelper.sendError(sender, "No graveyard with id '" + id + "'.");
            return true;
        }

        // An empty result from resolveLocation is reported to the sender as the graveyard's world
        // not being loaded.
        Location loc = target.resolveLocation().orElse(null);
        if (loc == null) {
            CommandHelper.sendError(sender, "World '" + target.getWorldName() + "' is not loaded.");
            return true;
        }
        // The success message uses the stored id rather than the typed one.
        player.teleport(loc);
        CommandHelper.sendSuccess(sender, "Teleported to " + target.getId() + ".");
        return true;
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        // Only the first argument completes, using the ids of the loaded graveyards.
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
        return false;
    }

    @Override
    public String getName() {
        return "tp";
    }

    @Override
    public String[] getAliases() {
        return new String[] { "teleport" };
    }
}
