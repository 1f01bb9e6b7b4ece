/*
 * Switches the archetype a player holds in one archetype group of their active profile. onCommand
 * runs its checks in this order: argument count, loaded profile, group exists, group not locked,
 * archetype belongs to that group, profile eligibility, and the profile's swap preflight. Only
 * after all of these pass is the swap cost deducted. Once the cost is taken, a thrown error or a
 * swap that setArchetype reports as not done leads to refundSwapCost, so the player gets the cost
 * back whenever the archetype did not change. The confirmation message depends on a boolean from
 * the archetypes config scope.
 */
package io.lumine.mythicrpg.commands.archetypes;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.archetypes.SwapPreflight;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class ChooseCommand extends Command<MythicRPG> {
    /**
     * This node is the prefix of the feedback property path and is also the value getPropertyNode
     * returns.
     */
    private final String propertyNode = "Configuration";
    /**
     * Read from Configuration.CommandFeedback in archetype-scoped config and defaults to true.
     * When false, a successful swap sends no confirmation, but error messages are still sent.
     */
    private final BooleanProp commandFeedback = Property.Boolean(Scope.ARCHETYPES, this.propertyNode + ".CommandFeedback", true);

    public ChooseCommand(Command<MythicRPG> parent) {
        super(parent);
    }

    public boolean onCommand(CommandSender sender, String[] args) {
        // Both the group name and the archetype name are required. Arguments after the second are
        // ignored, and fewer than two print the usage line.
        if (args != null && args.length >= 2) {
            Player player = (Player)sender;
            ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
            if (profileWrapper.getActiveProfile().isEmpty()) {
                CommandHelper.sendError(sender, "No profile currently loaded.");
                return true;
            } else {
                Profile profile = profileWrapper.getActiveProfile().get();
                String strArchetypeGroup = args[0];
                String strArchetype = args[1];
                Optional<ArchetypeGroup> maybeArchetypeGroup = this.getPlugin().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
                if (maybeArchetypeGroup.isEmpty()) {
                    CommandHelper.sendError(sender, "That type of archetype does not exist.");
                    return true;
                } else {
                    ArchetypeGroup group = maybeArchetypeGroup.get();
                    // The lock check takes the group's property node, not the typed name. A locked
                    // group stops the command before any archetype is looked up.
                    if (this.getPlugin().getArchetypeManager().isGroupLocked(group.getPropertyNode())) {
                        RPGLang.sendError(sender, RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED);
                        return true;
                    } else {
                        // The archetype is looked up by name alone, so the filter drops one that
                        // exists in a different group (group names are compared ignoring case).
                        // That case gets the same "does not exist" reply as an unknown name.
                        Optional<Archetype> maybeArchetype = this.getPlugin().getArchetypeManager().getArchetype(strArchetype).filter((value) -> {
                            return value.getGroup().equalsIgnoreCase(group.getPropertyNode());
                        });
                        if (maybeArchetype.isEmpty()) {
                            CommandHelper.sendError(sender, "That archetype does not exist.");
                            return true;
                        } else {
                            Archetype archetype = maybeArchetype.get();
                            if (!profile.isEligibleForArchetype(group, archetype)) {
                                CommandHelper.sendError(sender, "You do not meet the requirements for that archetype.");
                                return true;
                            } else {
                                // The preflight runs before any cost is taken, so a refused swap
                                // needs no refund. Its message goes to the player unchanged.
                                SwapPreflight preflight = profile.checkSwapAllowed(group, player);
                                if (!preflight.allowed()) {
                                    CommandHelper.sendError(sender, preflight.message());
                                    return true;
                                } else if (!profile.tryDeductSwapCost(group, player)) {
                                    CommandHelper.sendError(sender, "Failed to deduct swap cost.");
                                    return true;
                                } else {
                                    boolean swapped = false;
                                    try {
                                        // An archetype not yet unlocked is unlocked on the spot,
                                        // with source GENERAL and the player's name, before
                                        // setArchetype runs.
                                        if (!profile.hasUnlockedClass(group, archetype.getInternalName())) {
                                            profile.unlockArchetype(group, archetype, ArchetypeSource.GENERAL, player.getName());
                                        }

                                        // This boolean decides the outcome: true fires
                                        // onArchetypeSwapped, and false leads to the refund below.
                                        swapped = profile.setArchetype(group, maybeArchetype.get());
                                        if (swapped) {
                                            profile.onArchetypeSwapped(group);
                                        }
                                    } catch (Throwable ex) {
                                        profile.refundSwapCost(group, player);
                                        CommandHelper.sendError(sender, "Swap failed; cost refunded.");
                                        throw ex;
                                    }

                                    // A false result with no exception, such as a cancelled swap,
                                    // also refunds the cost.
                                    if (!swapped) {
                                        profile.refundSwapCost(group, player);
                                        CommandHelper.sendError(sender, "Swap was cancelled; cost refunded.");
                                        return true;
                                    } else {
                                        // For example, a group shown as "Class" and an archetype
                                        // shown as "Warrior" produce "Your Class has been changed
                                        // to: Warrior", with the first part in aqua and the name
                                        // in white.
                                        String[] response = new String[]{String.valueOf(ChatColor.AQUA) + "Your " + group.getDisplayName() + " has been changed to: " + String.valueOf(ChatColor.WHITE) + maybeArchetype.get().getDisplayName()};
                                        if (this.commandFeedback.get()) {
                                            CommandHelper.sendCommandMessage(sender, response);
                                        }

                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            CommandHelper.sendError(sender, "/archetype choose <group> <archetype>");
            return true;
        }
    }

    /**
     * The first argument is completed from group keys. The second comes from the archetypes stored
     * under exactly args[0], or an empty map when that key is unknown. Later arguments get an
     * empty list.
     */
    public List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0], this.getPlugin().getArchetypeManager().getArchetypeGroups().keySet(), 2);
        } else {
            return args.length == 2 ? CollectionUtils.filterMatches(args[1], ((Map)this.getPlugin().getArchetypeManager().getArchetypesByGroup().getOrDefault(args[0], Collections.emptyMap())).keySet(), 2) : Collections.emptyList();
        }
    }

    public String getPermissionNode() {
        return "mythicrpg.command.class.choose";
    }

    /**
     * Stays false because onCommand casts the sender straight to Player.
     */
    public boolean isConsoleFriendly() {
        return false;
    }

    public String getName() {
        return "choose";
    }

    public String getPropertyNode() {
        return this.propertyNode;
    }
}
