/*
 * Base for reloadable modules that start quick casting for a player through activate, giving
 * subclasses the profile, casting and spell managers.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.skills.SpellManager;

import lombok.Getter;

import org.bukkit.entity.Player;

@Getter
public abstract class QuickCastHandler extends ReloadableModule<MythicRPG> {
    private final ProfileManager profileManager;
    private final CastingManager castingManager;
    private final SpellManager skillManager;

    public QuickCastHandler(MythicRPG plugin, CastingManager castingManager, ProfileManager profileManager) {
        super(plugin, false);
        this.profileManager = profileManager;
        this.castingManager = castingManager;
        // The spell manager comes from the plugin rather than from a constructor argument.
        this.skillManager = plugin.getSkillManager();
    }

    protected abstract boolean activate(Player player);

    /**
     * True only when the player is sneaking and the configuration disables quick casting while
     * sneaking; either condition alone gives false.
     */
    protected boolean isSneakBlocked(Player player) {
        return player.isSneaking() && this.getPlugin().getConfiguration().isQuickCastDisableWhileSneaking();
    }
}
