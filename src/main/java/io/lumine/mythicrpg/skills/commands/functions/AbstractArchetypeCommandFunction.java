/*
 * Resolves the active profile and the target archetype group that archetype commands need. Each
 * failure sends its own error to the player and returns an empty Optional, so callers only need to
 * return. A group set under "Group" in the config takes precedence over command arguments.
 * Otherwise the first argument names the group. The resolved GroupResolution also records how many
 * leading arguments the group used up, which tells subclasses where their own arguments begin.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Shared group resolution/usage behavior for explicitly configured archetype commands.
 */
abstract class AbstractArchetypeCommandFunction {

    protected final MythicRPG plugin;
    protected final String configuredGroup;
    protected final String usage;

    protected AbstractArchetypeCommandFunction(MythicRPG plugin, MythicConfig config, String defaultUsage) {
        this.plugin = plugin;
        // With no config, or no "Group" key, this is null and the group has to come from the first
        // argument.
        this.configuredGroup = config == null ? null : config.getString("Group", null);
        this.usage = config == null ? defaultUsage : config.getString("Usage", defaultUsage);
    }

    /**
     * Sends the no-active-profile error itself, so an empty result means the caller should stop
     * without sending anything more.
     */
    protected Optional<Profile> getActiveProfile(Player player) {
        ProfileWrapper profileWrapper = plugin.getProfileManager().getProfile(player);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return Optional.empty();
        }
        return profileWrapper.getActiveProfile();
    }

    /**
     * Example: with no configured group, args ["classes", "mage"] resolve "classes" with
     * consumedArgs 1, so the archetype sits at index 1. With "Group" configured, consumedArgs is 0
     * and args[0] is already the archetype.
     */
    protected Optional<GroupResolution> resolveGroup(Player player, String[] args) {
        String configured = normalize(configuredGroup);
        if (configured != null) {
            return resolveGroup(player, configured, 0);
        }

        // A missing or blank first argument counts as absent and falls through to the usage
        // message. The raw argument is what gets looked up; normalize only decides whether it is
        // present.
        if (args != null && args.length >= 1 && normalize(args[0]) != null) {
            return resolveGroup(player, args[0], 1);
        }

        sendUsage(player);
        return Optional.empty();
    }

    protected void sendUsage(Player player) {
        // A blank configured usage turns the usage message off entirely.
        if (usage != null && !usage.isBlank()) {
            CommandHelper.sendError(player, usage);
        }
    }

    /**
     * An unknown group and a locked group each send a distinct language error. The lock is checked
     * by the group's property node.
     */
    private Optional<GroupResolution> resolveGroup(Player player, String groupName, int consumedArgs) {
        Optional<ArchetypeGroup> maybeGroup = plugin.getArchetypeManager().getArchetypeGroup(groupName);
        if (maybeGroup.isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_GROUP_INVALID);
            return Optional.empty();
        }

        if (plugin.getArchetypeManager().isGroupLocked(maybeGroup.get().getPropertyNode())) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED);
            return Optional.empty();
        }

        return Optional.of(new GroupResolution(maybeGroup.get(), consumedArgs));
    }

    /**
     * Returns the trimmed text, or null for null or blank input, so callers test a single
     * condition.
     */
    protected static String normalize(String value) {
        return value == null || value.isBlank() ? null : value.trim();
    }

    /**
     * consumedArgs is 0 when the group came from config and 1 when it came from args[0].
     */
    protected record GroupResolution(ArchetypeGroup group, int consumedArgs) {
    }
}
