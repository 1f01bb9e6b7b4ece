/*
 * Prints every loaded graveyard, with its id, world, coordinates and priority. It can be narrowed
 * to a single world by giving the world name as the first argument. Console senders may use it.
 */
package io.lumine.mythicrpg.commands.admin.death;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.death.Graveyard;

import java.util.Collections;
import java.util.List;

import org.bukkit.command.CommandSender;

public class GraveyardListCommand extends Command<MythicRPG> {

    public GraveyardListCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // The world filter is compared without regard to case; when no argument is given, every
        // graveyard is printed.
        String filter = args.length >= 1 ? args[0] : null;
        List<Graveyard> graveyards = getPlugin().getConfiguration().getDeathRules().getGraveyards();
        // The empty check runs against the unfiltered list, so a world filter that matches nothing
        // still prints the header with no rows after it.
        if (graveyards.isEmpty()) {
            sender.sendMessage(Text.colorizeLegacy("<gray>No graveyards loaded."));
            return true;
        }
        sender.sendMessage(Text.colorizeLegacy("<aqua>Loaded graveyards:"));
        for (Graveyard g : graveyards) {
            if (filter != null && !g.getWorldName().equalsIgnoreCase(filter)) continue;
            // %.1f rounds each coordinate to one decimal place; for example, x = 12.345 is shown
            // as 12.3.
            sender.sendMessage(Text.colorizeLegacy(String.format("  <gray>- <yellow>%s<gray> @ <white>%s <gray>(%.1f, %.1f, %.1f) <gray>priority <aqua>%d",
                    g.getId(), g.getWorldName(), g.getX(), g.getY(), g.getZ(), g.getPriority())));
        }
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
        return true;
    }

    @Override
    public String getName() {
        return "list";
    }

    @Override
    public String[] getAliases() {
        return new String[] { "ls" };
    }
}
