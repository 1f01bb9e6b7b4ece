/*
 * Handles the /waypoints command and its tab completion. With no arguments it opens the waystone
 * menu for a player. "list" prints the discovered waystones of the sender's active profile.
 * "reload" and every "admin" action require the mythicrpg.admin permission. handleAdmin checks the
 * arguments, finds the target player, finds the waystone by id and gets the target's active
 * profile, in that order, before it calls WaypointManager. Every path returns true, so the
 * framework never treats input as unhandled. If the plugin has no waypoint manager, each branch
 * stops without a message.
 */
package io.lumine.mythicrpg.commands.waypoints;

import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;
import io.lumine.mythicrpg.waypoints.menus.WaystoneMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Unified command surface for Waystones.
 *
 * Player UI:
 *  - /waypoints
 *  - /waypoints list [network]
 *
 * Admin:
 *  - /waypoints admin discover <player> <waystone>
 *  - /waypoints admin forget   <player> <waystone>
 *  - /waypoints admin tp       <player> <waystone>
 *  - /waypoints admin setrespawn <player> <waystone>
 *  - /waypoints admin clearrespawn <player>
 *  - /waypoints admin list
 *
 * Reload:
 *  - /waypoints reload
 */
public class WaypointsCommand extends Command<MythicRPG> {

    public WaypointsCommand(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {
        // A bare /waypoints needs a player to open the menu on, so the console only gets a hint
        // about the admin form.
        if (args.length == 0) {
            if (sender instanceof Player player) {
                WaystoneMenu menu = getPlugin().getMenuManager().getWaystoneMenu();
                if (menu == null) {
                    CommandHelper.sendError(sender, "Waystone menu not initialized.");
                    return true;
                }
                menu.open(player);
                return true;
            }
            CommandHelper.sendError(sender, "Use /waypoints from in-game, or /waypoints admin ...");
            return true;
        }

        // Subcommands are lowercased, so "LIST" and "list" match the same case; later arguments
        // such as names and ids keep their case.
        String sub = args[0].toLowerCase();
        switch (sub) {
            case "list" -> {
                if (!(sender instanceof Player player)) {
                    CommandHelper.sendError(sender, "Player-only");
                    return true;
                }
                WaypointManager manager = getPlugin().getWaypointManager();
                // A missing manager ends the command with no feedback, the same as in the reload
                // and admin branches.
                if (manager == null) return true;

                ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
                // A profile wrapper can exist without an active profile, so both the null check
                // and the empty Optional are needed before get() on the next lines.
                if (wrapper == null || wrapper.getActiveProfile().isEmpty()) {
                    CommandHelper.sendError(sender, "No active profile.");
                    return true;
                }

                Profile profile = wrapper.getActiveProfile().get();
                // Only the first argument after "list" is used as the filter, and it must equal a
                // network name exactly, because List.contains uses equals.
                String networkFilter = args.length > 1 ? args[1] : null;

                // Filtering happens on the caller's side. For example, with discovered waystones A
                // (networks [north]) and B (networks [south]), "/waypoints list north" prints only
                // A.
                List<Waystone> discovered = manager.getDiscoveredFor(profile).stream()
                    .filter(w -> networkFilter == null || w.getNetworks().contains(networkFilter))
                    .toList();

                // The error text names the network only when a filter was given, so an empty
                // result can be told apart from an unmatched filter.
                if (discovered.isEmpty()) {
                    CommandHelper.sendError(sender, "No waystones discovered" + (networkFilter == null ? "." : " in network '" + networkFilter + "'."));
                    return true;
                }
                CommandHelper.sendSuccess(sender, "Discovered waystones (" + discovered.size() + "):");
                for (Waystone waystone : discovered) {
                    sender.sendMessage("- " + waystone.getId() + " (" + waystone.getDisplayName() + ")");
                }
                return true;
            }
            case "reload" -> {
                // Reload is checked here and not through a separate permission node, so it needs
                // the same mythicrpg.admin permission as the admin actions.
                if (!sender.hasPermission("mythicrpg.admin")) {
                    CommandHelper.sendError(sender, "No permission.");
                    return true;
                }
                WaypointManager manager = getPlugin().getWaypointManager();
                if (manager == null) return true;
                manager.reloadWaystones();
                // The count is read after reloadWaystones, so it reports the set that was just
                // loaded.
                CommandHelper.sendSuccess(sender, "Waystones reloaded (" + manager.getWaystones().size() + " loaded).");
                return true;
            }
            case "admin" -> {
                if (!sender.hasPermission("mythicrpg.admin")) {
                    CommandHelper.sendError(sender, "No permission.");
                    return true;
                }
                // The whole args array is passed on, so handleAdmin reads the action at args[1],
                // the player at args[2] and the waystone at args[3].
                return handleAdmin(sender, args);
            }
            default -> {
                CommandHelper.sendError(sender, "Unknown subcommand. Try /waypoints, /waypoints list [network], /waypoints reload");
                return true;
            }
        }
    }

    /**
     * Runs an admin action after onCommand has checked the permission. "list" needs no target,
     * "clearrespawn" needs a player, and the other four need both a player and a waystone id.
     */
    private boolean handleAdmin(CommandSender sender, String[] args) {
        if (args.length < 2) {
            CommandHelper.sendError(sender, "/waypoints admin <discover|forget|tp|setrespawn|clearrespawn|list> [player] [waystone]");
            return true;
        }
        String action = args[1].toLowerCase();
        WaypointManager manager = getPlugin().getWaypointManager();
        // The manager is looked up once here and shared by every action below.
        if (manager == null) return true;

        switch (action) {
            // Prints every loaded waystone with its networks joined by commas and its world
            // coordinates, whether or not anyone has discovered it.
            case "list" -> {
                CommandHelper.sendSuccess(sender, "Loaded waystones (" + manager.getWaystones().size() + "):");
                for (Waystone waystone : manager.getWaystones()) {
                    sender.sendMessage("- " + waystone.getId()
                        + " [networks=" + String.join(",", waystone.getNetworks()) + "]"
                        + " (" + waystone.getWorldName() + " " + waystone.getX() + "," + waystone.getY() + "," + waystone.getZ() + ")");
                }
                return true;
            }
            // These four actions share the same checks, so a bad player, bad waystone or missing
            // profile is reported before any action-specific code runs.
            case "discover", "forget", "tp", "setrespawn" -> {
                // Four arguments are needed. For example, "/waypoints admin tp Steve" gives
                // [admin, tp, Steve], which has length 3, so only the usage line is sent.
                if (args.length < 4) {
                    CommandHelper.sendError(sender, "/waypoints admin " + action + " <player> <waystone>");
                    return true;
                }
                // getPlayerExact finds only online players whose name matches exactly, so offline
                // targets are reported as not found.
                Player target = Bukkit.getPlayerExact(args[2]);
                if (target == null) {
                    CommandHelper.sendError(sender, "Player not found: " + args[2]);
                    return true;
                }
                Optional<Waystone> maybe = manager.getById(args[3]);
                if (maybe.isEmpty()) {
                    CommandHelper.sendError(sender, "Waystone not found: " + args[3]);
                    return true;
                }

                // Every action works on the target's active profile and not on the player, so
                // discoveries and respawn points belong to that profile.
                ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(target);
                if (wrapper == null || wrapper.getActiveProfile().isEmpty()) {
                    CommandHelper.sendError(sender, "Target has no active profile.");
                    return true;
                }
                Profile profile = wrapper.getActiveProfile().get();

                switch (action) {
                    case "discover" -> {
                        // discover reports whether anything changed; false is shown as an error
                        // that guesses the waystone was already discovered.
                        if (manager.discover(target, profile, maybe.get())) {
                            CommandHelper.sendSuccess(sender, "Discovered " + maybe.get().getId() + " for " + target.getName());
                        } else {
                            CommandHelper.sendError(sender, "Could not discover " + maybe.get().getId() + " for " + target.getName() + " (already in that state?)");
                        }
                    }
                    case "forget" -> {
                        if (manager.forget(target, profile, maybe.get())) {
                            CommandHelper.sendSuccess(sender, "Forgot " + maybe.get().getId() + " for " + target.getName());
                        } else {
                            CommandHelper.sendError(sender, "Could not forget " + maybe.get().getId() + " for " + target.getName() + " (already in that state?)");
                        }
                    }
                    case "setrespawn" -> {
                        // setRespawnWaystone returns nothing, so success is reported whatever its
                        // effect.
                        manager.setRespawnWaystone(profile, maybe.get());
                        CommandHelper.sendSuccess(sender, "Respawn waystone set to " + maybe.get().getId() + " for " + target.getName());
                    }
                    case "tp" -> {
                        // The third argument is passed as null; the result decides whether success
                        // or failure is reported to the sender.
                        boolean ok = manager.teleport(
                            target,
                            profile,
                            null,
                            maybe.get()
                        );
                        if (ok) {
                            CommandHelper.sendSuccess(sender, "Teleported " + target.getName() + " to " + maybe.get().getId());
                        } else {
                            CommandHelper.sendError(sender, "Could not teleport " + target.getName() + " to " + maybe.get().getId() + " (undiscovered, conditions failed, or cancelled)");
                        }
                    }
                    // The outer case lets only these four actions reach this switch, so the
                    // default branch has nothing to do.
                    default -> {}
                }
                return true;
            }
            case "clearrespawn" -> {
                // clearrespawn takes no waystone, so three arguments are enough, for example
                // [admin, clearrespawn, Steve].
                if (args.length < 3) {
                    CommandHelper.sendError(sender, "/waypoints admin clearrespawn <player>");
                    return true;
                }
                Player target = Bukkit.getPlayerExact(args[2]);
                if (target == null) {
                    CommandHelper.sendError(sender, "Player not found: " + args[2]);
                    return true;
                }
                ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(target);
                // A target with no active profile ends the command here without any message to the
                // sender.
                if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return true;
                // Passing null as the waystone is how the respawn waystone is cleared.
                manager.setRespawnWaystone(wrapper.getActiveProfile().get(), null);
                CommandHelper.sendSuccess(sender, "Cleared respawn waystone for " + target.getName());
                return true;
            }
            default -> {
                CommandHelper.sendError(sender, "Unknown admin subcommand.");
                return true;
            }
        }
    }

    /**
     * Suggestions depend only on the argument position: the subcommand, then the admin action,
     * then an online player name, then a waystone id.
     */
    @Override
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            // The list is built as an ArrayList so "admin" can be appended for senders with
            // permission; List.of alone could not be changed.
            List<String> out = new ArrayList<>(List.of("list", "reload"));
            if (sender.hasPermission("mythicrpg.admin")) {
                out.add("admin");
            }
            return out;
        }
        // Admin actions are suggested whenever the first word is "admin"; the permission is
        // checked again when the command runs.
        if (args.length == 2 && args[0].equalsIgnoreCase("admin")) {
            return List.of("discover", "forget", "tp", "setrespawn", "clearrespawn", "list");
        }
        if (args.length == 3 && args[0].equalsIgnoreCase("admin")) {
            // Player names are offered for any admin action, including "list", which takes no
            // player.
            return Bukkit.getOnlinePlayers().stream()
                .map(Player::getName)
                .collect(Collectors.toList());
        }
        if (args.length == 4 && args[0].equalsIgnoreCase("admin")) {
            WaypointManager manager = getPlugin().getWaypointManager();
            // With no manager there are no ids to suggest, so an empty list is returned.
            if (manager == null) return Collections.emptyList();
            return manager.getWaystones().stream()
                .map(w -> w.getId())
                .collect(Collectors.toList());
        }
        return Collections.emptyList();
    }

    @Override
    public String getPermissionNode() {
        return "mythicrpg.command.waystones";
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }
}
