/*
 * Opens a talent-tree menu through the MythicBukkit menu manager. When a talent tree is
 * configured, that tree's menu is opened; otherwise the menu belongs to the talent tree of the
 * player's current archetype in the configured group. Both paths read the tree's menu name and
 * look it up, with separate errors for a missing name and a missing menu. Command arguments are
 * never read. The constructor reads config without a null check, so it requires a non-null config.
 */
package io.lumine.mythicrpg.skills.commands.functions;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.menus.custom.CustomMenu;
import io.lumine.mythic.core.skills.commands.CustomCommandFunction;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Opens the talent tree menu for a configured talent tree, or for the player's current archetype in a group.
 */
public class OpenTalentMenuFunction implements CustomCommandFunction {

    private final MythicRPG plugin;
    private final String group;
    private final String talentTreeName;

    public OpenTalentMenuFunction(MythicRPG plugin, MythicConfig config) {
        this.plugin = plugin;
        // Used only when no talent tree is configured.
        this.group = config.getString("Group");
        this.talentTreeName = config.getString(new String[]{"TalentTree", "Archetype"}, null);
    }

    @Override
    public void execute(Player player, String[] strings, SkillMetadata skillMetadata) {
        ProfileWrapper profileWrapper = plugin.getProfileManager().getProfile(player);
        // The same active-profile check as the shared base class, written out here because this
        // class does not extend it.
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return;
        }
        Profile profile = profileWrapper.getActiveProfile().get();

        // A configured tree takes precedence and the group is ignored. The check uses isEmpty, so
        // a whitespace-only name still goes on to the lookup.
        if (talentTreeName != null && !talentTreeName.isEmpty()) {
            Optional<TalentTree> maybeTalentTree = plugin.getTalentManager().getTalentTree(talentTreeName);
            if (maybeTalentTree.isEmpty()) {
                // An unknown tree is reported with the ARCHETYPE_INVALID language key.
                RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_INVALID);
                return;
            }

            String menuName = maybeTalentTree.get().getMenu();
            if (menuName == null || menuName.isEmpty()) {
                CommandHelper.sendError(player, "TalentTree Menu Name Not Defined");
                return;
            }
            Optional<CustomMenu> maybeMenu = MythicBukkit.inst().getMenuManager().getMenu(menuName);
            // A null result and an empty result are both reported as "not found".
            if (maybeMenu == null || maybeMenu.isEmpty()) {
                CommandHelper.sendError(player, "TalentTree Menu Not Found");
                return;
            }

            maybeMenu.get().openMenu(player);
            // Returning here keeps the group-based path from also running.
            return;
        }

        Optional<ArchetypeGroup> maybeArchetypeGroup = plugin.getArchetypeManager().getArchetypeGroup(group);
        if (maybeArchetypeGroup == null || maybeArchetypeGroup.isEmpty()) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_GROUP_INVALID);
            return;
        }
        ArchetypeGroup archetypeGroup = maybeArchetypeGroup.get();

        // A player with no archetype in this group gets a message naming the group's display name.
        Optional<Archetype> maybeArchetype = profile.getCurrentArchetype(archetypeGroup);
        if (maybeArchetype == null || maybeArchetype.isEmpty()) {
            CommandHelper.sendError(player, "You do not currently have a " + archetypeGroup.getDisplayName() + ".");
            return;
        }

        Archetype archetype = maybeArchetype.get();
        // An archetype with no talent tree is reported as an invalid archetype.
        if (archetype.getTalentTree() == null) {
            RPGLang.sendError(player, RPGLang.LangKey.ARCHETYPE_INVALID);
            return;
        }

        // From here on the steps mirror the configured-tree path, using the archetype's own tree.
        String menuName = archetype.getTalentTree().getMenu();
        if (menuName == null || menuName.isEmpty()) {
            CommandHelper.sendError(player, "TalentTree Menu Name Not Defined");
            return;
        }
        Optional<CustomMenu> maybeMenu = MythicBukkit.inst().getMenuManager().getMenu(menuName);
        if (maybeMenu == null || maybeMenu.isEmpty()) {
            CommandHelper.sendError(player, "TalentTree Menu Not Found");
            return;
        }

        // Reached only after the profile, group, archetype, tree, menu name and menu all resolved.
        maybeMenu.get().openMenu(player);
    }
}
