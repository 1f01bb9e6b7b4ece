/*
 * Switches an online player's active profile to a named archetype within a named group. It unlocks
 * the archetype first if needed and then calls setArchetype. The checks run in order: arguments,
 * player, active profile, group existence, group lock, and whether the archetype belongs to that
 * group. The first failure ends the command. Success feedback is gated twice, by the silent flag
 * and by a configurable CommandFeedback option. Tab completion walks through players, then groups,
 * then the archetypes of the group typed in the second argument.
 */
package io.lumine.mythicrpg.commands.admin.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.core.config.Scope;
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
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class SetArchetypeCommand extends Command<MythicRPG> {
    private final String propertyNode = "Configuration";
    /**
     * The option is read from the archetypes configuration scope under the key
     * "Configuration.CommandFeedback" and defaults to true.
     */
    private final BooleanProp commandFeedback = Property.Boolean(Scope.ARCHETYPES, this.propertyNode + ".CommandFeedback", true);

    public SetArchetypeCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // Unlike the level commands, silent mode here suppresses the error messages as well as the
        // success message.
        var parsed = CommandHelper.parseOptionalSilentFlag(args);
        args = parsed.args();
        boolean optSilent = parsed.silent();

        if (args.length < 3) {
            if (!optSilent) {
                CommandHelper.sendError(sender, "/mythicrpg archetypes set [name] [group] [archetype]");
            }
            return true;
        }

        Player player = Bukkit.getPlayer(args[0]);
        if (player == null) {
            if (!optSilent) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            }
            return true;
        }

        ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper.getActiveProfile().isEmpty()) {
            if (!optSilent) {
                RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            }
            return true;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        String strArchetypeGroup = args[1];
        String strArchetype = args[2];

        Optional<ArchetypeGroup> maybeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
        if (!maybeGroup.isPresent()) {
            if (!optSilent) {
                RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_INVALID);
            }
            return true;
        }

        ArchetypeGroup group = maybeGroup.get();
        // A locked group is refused even though it exists, using the premium-required message.
        if (this.getPlugin().getArchetypeManager().isGroupLocked(group.getPropertyNode())) {
            if (!optSilent) {
                RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED);
            }
            return true;
        }

        // The archetype is looked up by name across all groups and then kept only if its group
        // string matches this group's property node, ignoring case. A valid archetype from another
        // group is reported as invalid.
        Optional<Archetype> clazz = this.getPlugin().getArchetypeManager().getArchetype(strArchetype)
                .filter(archetype -> archetype.getGroup().equalsIgnoreCase(group.getPropertyNode()));
        if (!clazz.isPresent()) {
            if (!optSilent) {
                RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_INVALID);
            }
            return true;
        }

        Archetype archetype = clazz.get();
        // Setting an archetype also grants it. A missing unlock is added with the GENERAL source,
        // and the player's own name is passed as the last argument.
        if (!profile.hasUnlockedClass(group, archetype.getInternalName())) {
            profile.unlockArchetype(group, archetype, ArchetypeSource.GENERAL, player.getName());
        }

        // A false return from setArchetype ends the command with no message, whether or not silent
        // mode is on.
        if (!profile.setArchetype(group, clazz.get())) {
            return true;
        }

        if (!optSilent) {
            // A group holding exactly one archetype uses the single-form message, which names only
            // the archetype. The lookup key is args[1] exactly as it was typed.
            boolean single = this.getPlugin().getArchetypeManager().getArchetypesByGroup().get(strArchetypeGroup).size() == 1;
            String output;
            if (single) {
                output = RPGLang.get(RPGLang.LangKey.ARCHETYPE_CHANGE_SUCCESS_SINGLE, clazz.get().getDisplayName());
            } else {
                output = RPGLang.get(RPGLang.LangKey.ARCHETYPE_CHANGE_SUCCESS_MULTI, group.getDisplayName(), clazz.get().getDisplayName());
            }

            // Feedback is sent only when the config option is enabled and the language entry
            // produced a non-empty string.
            if (commandFeedback.get() && output != null && !output.isEmpty()) {
                CommandHelper.sendSuccess(sender, output);
            }
        }

        return true;
    }

    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], Bukkit.getOnlinePlayers().stream().map((pl) -> pl.getName()).toList(), 2);
        } else if (args.length == 2) {
            return CollectionUtils.filterMatches(args[1], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        } else {
            // The third argument completes against the archetypes of the group typed in args[1].
            // An unknown group name gives no suggestions.
            return args.length == 3 ? CollectionUtils.filterMatches(args[2], this.getPlugin().getArchetypeManager().getArchetypesByGroup().getOrDefault(args[1], Collections.emptyMap()).keySet(), 2) : Collections.emptyList();
        }
    }

    public String getPermissionNode() {
        return null;
    }

    public boolean isConsoleFriendly() {
        return true;
    }

    public String getName() {
        return "set";
    }

    /**
     * This exposes the "Configuration" prefix that forms the CommandFeedback key.
     */
    public String getPropertyNode() {
        return this.propertyNode;
    }
}
