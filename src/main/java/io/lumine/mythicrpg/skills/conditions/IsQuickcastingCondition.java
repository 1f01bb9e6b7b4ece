/*
 * Matches a player whose active profile has a quickcaster that reports itself active. The profile
 * wrapper comes from the profile manager, its active profile is unwrapped, and the profile's
 * optional quickcaster is queried. The constructor reads no arguments from the condition line, so
 * the result depends only on the player's state.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.skills.SorceryCondition;

@MythicCondition(
        name = "isQuickcastingActive",
        aliases = { "quickcastingActive", "isQuickcasting" },
        description = "If the target player is currently using a quickcasting method"
)
public class IsQuickcastingCondition extends SorceryCondition implements IEntityCondition {
    private PlaceholderString spellId;

    public IsQuickcastingCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        // A non-player writes a debug line at the CONDITION level before failing.
        if (!entity.isPlayer()) {
            MythicLogger.debug(MythicLogger.DebugLevel.CONDITION, "hasLearnedSpell failed: Not player");
            return false;
        }
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        // With no wrapper or no active profile, control falls through to the final false.
        if (profileWrapper != null && !profileWrapper.getActiveProfile().isEmpty()) {
            Profile profile = profileWrapper.getActiveProfile().get();
            // A profile without a quickcaster never matches.
            if (profile.getQuickcaster().isEmpty()) return false;
            QuickCaster quickcaster = profile.getQuickcaster().get();
            return quickcaster.isActive();
        }
        return false;
    }
}
