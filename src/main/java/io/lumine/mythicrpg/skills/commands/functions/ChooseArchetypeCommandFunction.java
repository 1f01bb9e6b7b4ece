/*
 * Handles choosing an archetype. The steps run in this order: find the active profile, resolve the
 * group, read the archetype name from the next argument, check eligibility, check the swap policy,
 * deduct the swap cost, unlock the archetype if needed, then set it. The cost is taken before the
 * swap and refunded both when setArchetype returns false and when anything throws. A confirmation
 * is sent afterwards unless the archetypes config turns command feedback off.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.commands.CustomCommandFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.archetypes.SwapPreflight;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

/**
 * Chooses any archetype by group.
 */
public class ChooseArchetypeCommandFunction extends AbstractArchetypeCommandFunction implements CustomCommandFunction {

    public ChooseArchetypeCommandFunction(MythicRPG plugin, MythicConfig config) {
        super(plugin, config, "/archetype choose <group> <archetype>");
    }

    @Override
    public void execute(Player player, String[] strings, SkillMetadata skillMetadata) {
        Optional<Profile> maybeProfile = getActiveProfile(player);
        if (maybeProfile.isEmpty()) {
            return;
        }
        Profile profile = maybeProfile.get();

        Optional<GroupResolution> maybeGroup = resolveGroup(player, strings);
        if (maybeGroup.isEmpty()) {
            return;
        }

        GroupResolution groupResolution = maybeGroup.get();
        // The archetype argument follows whatever the group used: strings[0] when the group is
        // configured, strings[1] when it was typed.
        int archetypeIndex = groupResolution.consumedArgs();
        if (strings == null || strings.length <= archetypeIndex || normalize(strings[archetypeIndex]) == null) {
            sendUsage(player);
            return;
        }

        // An archetype that exists but belongs to another group is filtered out and gets the same
        // "does not exist" error. The comparison with the group's property node ignores case.
        Optional<Archetype> maybeArchetype = plugin.getArchetypeManager().getArchetype(strings[archetypeIndex])
                .filter(archetype -> archetype.getGroup().equalsIgnoreCase(groupResolution.group().getPropertyNode()));
        if (maybeArchetype.isEmpty()) {
            CommandHelper.sendError(player, "That archetype does not exist.");
            return;
        }

        // Check if player meets requirements
        Archetype archetypeToSet = maybeArchetype.get();
        ArchetypeGroup archetypeGroup = groupResolution.group();
        // Eligibility is checked before any cost is taken, so a failure here charges nothing.
        if (!profile.isEligibleForArchetype(archetypeGroup, archetypeToSet)) {
            CommandHelper.sendError(player, "You do not meet the requirements for that archetype.");
            return;
        }

        // Swap policy check
        SwapPreflight preflight = profile.checkSwapAllowed(archetypeGroup, player);
        // The preflight result carries the message shown to the player when the swap is not
        // allowed.
        if (!preflight.allowed()) {
            CommandHelper.sendError(player, preflight.message());
            return;
        }

        // Deduct swap cost (refunded below if the swap fails)
        if (!profile.tryDeductSwapCost(archetypeGroup, player)) {
            CommandHelper.sendError(player, "Failed to deduct swap cost.");
            return;
        }

        // Only the try block assigns this. Because the catch rethrows, the check after the try
        // runs only when the try finished normally.
        boolean success;
        try {
            // Choosing an archetype that is not yet unlocked first unlocks it, with the GENERAL
            // source and the player's name, before setting it.
            if (!profile.hasUnlockedClass(archetypeGroup, archetypeToSet.getInternalName())) {
                profile.unlockArchetype(archetypeGroup, archetypeToSet, ArchetypeSource.GENERAL, player.getName());
            }
            success = profile.setArchetype(archetypeGroup, archetypeToSet);
            if (success) {
                // Runs only after setArchetype reports success.
                profile.onArchetypeSwapped(archetypeGroup);
            }
        } catch (Throwable ex) {
            // Refund swap cost on failure
            profile.refundSwapCost(archetypeGroup, player);
            CommandHelper.sendError(player, "Swap failed; cost refunded.");
            // Rethrows after the refund so the caller still sees the failure. This compiles
            // without a throws clause because the try block can only throw unchecked exceptions,
            // so Java's precise rethrow applies.
            throw ex;
        }

        // A false result means setArchetype did not apply the swap without throwing; the refund
        // here mirrors the catch path.
        if (!success) {
            // Swap was cancelled, refund the cost
            profile.refundSwapCost(archetypeGroup, player);
            CommandHelper.sendError(player, "Swap was cancelled; cost refunded.");
            return;
        }

        // Feedback is on when the key is absent.
        if (Scope.ARCHETYPES.getConfig().getBoolean("Configuration.CommandFeedback", true)) {
            CommandHelper.sendCommandMessage(player, new String[]{
                    ChatColor.AQUA + "Your " + archetypeGroup.getDisplayName() +" has been changed to: " + ChatColor.WHITE + archetypeToSet.getDisplayName()
            });
        }
    }
}
