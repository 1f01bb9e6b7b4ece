/*
 * Reloadable module that only gathers the profile manager, the casting manager taken from it and
 * the plugin's skill manager, and hands them out through getters; its load and unload do nothing.
 */
package io.lumine.mythicrpg.profiles.casting.dance;

import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.casting.CastingManager;
import io.lumine.mythicrpg.skills.SpellManager;

public class DanceCastingManager extends ReloadableModule<MythicRPG> {

    private final ProfileManager profileManager;
    private final CastingManager castingManager;
    private final SpellManager skillManager;

    public DanceCastingManager(MythicRPG plugin, ProfileManager profileManager) {
        super(plugin, false);
        this.profileManager = profileManager;
        // The casting manager comes from the profile manager, so that manager must be ready before
        // this module is built.
        this.castingManager = profileManager.getCastingManager();
        this.skillManager = plugin.getSkillManager();
        // All fields are set before load runs, so load can rely on them.
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
    }

    public void unload() {
    }

    public ProfileManager getProfileManager() {
        return profileManager;
    }

    public CastingManager getCastingManager() {
        return castingManager;
    }

    public SpellManager getSkillManager() {
        return skillManager;
    }
}
