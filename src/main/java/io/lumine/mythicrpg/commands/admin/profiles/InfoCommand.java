/*
 * Prints an online player's profile state to the sender: the active profile id, each archetype
 * group with the archetype chosen in it, and the spells the profile has learned. onCommand checks
 * for a player argument, an online player and a loaded profile wrapper, and returns after an error
 * on any failure. The listing is wrapped between the shared command header and footer. Archetype
 * groups come from the plugin's archetype manager, while level, experience and talent figures come
 * from the profile's loaded archetype data.
 */
package io.lumine.mythicrpg.commands.admin.profiles;

import io.lumine.mythic.bukkit.utils.CollectionUtils;
import io.lumine.mythic.bukkit.utils.commands.Command;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;
import io.lumine.mythicrpg.profiles.ProfileSpellData;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class InfoCommand extends Command<MythicRPG> {

    public InfoCommand(final Command<MythicRPG> parent) {
        super(parent);
    }

    @Override
    public boolean onCommand(CommandSender sender, String[] args) {

        if (args.length < 1) {
            CommandHelper.sendError(sender, "/rpg profile info [player]");
            return true;
        }

        // Only online players are found, so this command cannot inspect an offline player.
        final Player player = Bukkit.getPlayer(args[0]);

        if (player == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NOT_FOUND);
            return true;
        }

        final ProfileWrapper profileWrapper = this.getPlugin().getProfileManager().getProfile(player);
        if (profileWrapper == null) {
            RPGLang.sendError(sender, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return true;
        }

        CommandHelper.sendCommandHeader(sender);

        // Show the active profile info
        CommandHelper.sendSuccess(sender, "Profile Information for " + player.getName() + ":");

        // A wrapper can exist without an active profile; in that case only a notice is printed
        // between the header and footer.
        if (profileWrapper.getActiveProfile().isEmpty()) {
            Text.sendMessage(sender, "No active profile loaded");

        } else {
            final Profile profile = profileWrapper.getActiveProfile().get();
            Text.sendMessage(sender, "<gold><bold>Active Profile<gray>: <white>" + profileWrapper.getActiveProfileId());
            // A line holding only a colour tag, used as a blank separator between sections.
            Text.sendMessage(sender, "<red>");

            Text.sendMessage(sender, "<gold>Archetypes:");
            // Every configured group is listed, including groups where the profile has chosen
            // nothing; those get a [-] line instead of details.
            for ( ArchetypeGroup group : this.getPlugin().getArchetypeManager().getArchetypeGroups().values() ) {

                final Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(group);
                if (maybeArchetype.isPresent()) {
                    final Archetype archetype = maybeArchetype.get();
                    // Progress is looked up in the profile's loaded data map, keyed by the
                    // archetype currently chosen for this group.
                    final ProfileArchetypeData data = profile.getLoadedArchetypeDataByArchetype().get(archetype);
                    final String name = group.getDisplayName() + " (" + group.getPropertyNode() + ")";
                    Text.sendMessage(sender, "[+] Group " + name + " -> <green>" + archetype.getInternalName());

                    Text.sendMessage(sender, "----- Level " + data.getLevel());
                    // Experience is shown as current over target; for example, 40 earned toward a
                    // target of 100 prints as 40/100.
                    Text.sendMessage(sender, "----- Exp " + data.getExperience() + "/" + data.getTargetExperience());
                    Text.sendMessage(sender, "----- Talents " + data.getTotalTalentPointsInvested());

                    // Each talent tree entry is printed as key: value, one line per entry.
                    for ( var entry : data.getTalentTree().entrySet() ) {
                        Text.sendMessage(sender, "------- " + entry.getKey() + ": " + entry.getValue());
                    }

                } else {
                    final String name = group.getDisplayName() + " (" + group.getPropertyNode() + ")";
                    Text.sendMessage(sender, "[-] Group " + name + " -> <red>None");
                }
            }

            Text.sendMessage(sender, "<red>");
            Text.sendMessage(sender, "<gold>Spells:");
            for ( var entry : profile.getLearnedSkills().entrySet() ) {
                final String spellName = entry.getKey();
                final ProfileSpellData spellData = entry.getValue();

                Text.sendMessage(sender, "[+] <green>" + spellName + " (level " + spellData.getLevel() + ")");

                // A spell can list several sources; each line shows the source, its extra data and
                // the level stored on that source.
                for (ProfileSpellData.SpellSourceData sourceData : spellData.getSources()) {
                    Text.sendMessage(sender, "-> Source " + sourceData.getSource().toString() + " " + sourceData.getSourceData() + " - " + sourceData.getLevel());
                }
            }
        }

        CommandHelper.sendCommandFooter(sender);

        return true;
    }

    @Override
    public @Nullable List<String> onTabComplete(CommandSender sender, String[] args) {
        if (args.length == 1) {
            return CollectionUtils.filterMatches(args[0],
                Bukkit.getOnlinePlayers().stream().map(Player::getName).toList(), 2);
        }
        return Collections.emptyList();
    }

    @Override
    public @Nullable String getPermissionNode() {
        return null;
    }

    @Override
    public boolean isConsoleFriendly() {
        return true;
    }

    @Override
    public @NotNull String getName() {
        return "info";
    }

    @Override
    public String[] getAliases() {
        return new String[] {"i"};
    }
}
