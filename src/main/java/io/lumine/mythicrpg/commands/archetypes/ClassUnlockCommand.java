/*
 * Grants an archetype in a group to a player's active profile and reports the result to the
 * sender. The target is resolved first: the third argument names an online player, otherwise the
 * sender must be a player. Then the active profile, the group, the group's lock state, the
 * archetype and its group membership are checked in that order, each failure ending with its own
 * error. The unlock runs only when the archetype is not yet unlocked, and success is confirmed by
 * reading the profile again afterwards.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Unlocks an archetype in one group without making it current: for the sender, or for the player
 * named by an optional third argument. The permission node keeps it from ordinary players, since
 * it bypasses RequireUnlocking.
 */
public class ClassUnlockCommand extends Command<MythicRPG> {
    public ClassUnlockCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // Fewer than two arguments prints the usage line as the error.
        if (args == null || args.length < 2) {
            CommandHelper.sendError(sender, "/archetype unlock <group> <archetype> [player]");
            return true;
        }
        Player player;
        if (args.length >= 3) {
            // Null when no online player matches the name, which gives the not-found error below.
            player = Bukkit.getPlayer(args[2]);
        } else {
            // From the console without a third argument there is no target, so the same not-found
            // error is sent.
            player = sender instanceof Player self ? self : null;
        }
        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }
        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }
        Profile profile = profileWrapper.getActiveProfile().get();
        Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(args[0]);
        if (maybeArchetypeGroup.isEmpty()) {
            CommandHelper.sendError(sender, "That type of archetype does not exist.");
            return true;
        }
        ArchetypeGroup group = maybeArchetypeGroup.get();
        // The lock is looked up by the group's property node; a locked group blocks unlocking
        // regardless of the sender's permissions.
        if (this.getPlugin().getArchetypeManager().isGroupLocked(group.getPropertyNode())) {
            RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED);
            return true;
        }
        // An archetype from another group counts as not existing, as in the choose command.
        Optional<Archetype> maybeArchetype = this.getPlugin().getArchetypeManager().getArchetype(args[1])
                .filter(value -> value.getGroup().equalsIgnoreCase(group.getPropertyNode()));
        if (maybeArchetype.isEmpty()) {
            CommandHelper.sendError(sender, "That archetype does not exist.");
            return true;
        }
        Archetype archetype = maybeArchetype.get();
        // Checked before unlocking, so an archetype that is already unlocked is reported instead
        // of being unlocked again.
        if (profile.hasUnlockedClass(group, archetype.getInternalName())) {
            CommandHelper.sendError(sender, archetype.getDisplayName() + " is already unlocked.");
            return true;
        }
        // The sender's name is passed as the fourth argument, so a console unlock passes the
        // console's name.
        profile.unlockArchetype(group, archetype, ArchetypeSource.UNLOCK, sender.getName());
        // A cancelled unlock event leaves the archetype locked.
        if (!profile.hasUnlockedClass(group, archetype.getInternalName())) {
            CommandHelper.sendError(sender, "Unlock was cancelled.");
            return true;
        }
        CommandHelper.sendSuccess(sender, "Unlocked " + group.getDisplayName() + " " + archetype.getDisplayName() + " for " + player.getName() + ".");
        return true;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        } else if (args.length == 2) {
            // The second argument completes from the archetypes of the group typed first; that
            // group name is used exactly as typed, so a name that is not a key of the map offers
            // nothing.
            return CollectionUtils.filterMatches(args[1], ((Map) this.getPlugin().getArchetypeManager().getArchetypesByGroup().getOrDefault(args[0], Collections.emptyMap())).keySet(), 2);
        } else if (args.length == 3) {
            // The third argument completes from the names of online players.
            return CollectionUtils.filterMatches(args[2], Bukkit.getOnlinePlayers().stream().map(pl -> pl.getName()).toList(), 2);
        }
        return Collections.emptyList();
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.unlock";
    }

    public boolean isConsoleFriendly() {
        return true;
    }

    public String getName() {
        return "unlock";
    }
}
