/*
 * Matches a player by the slot index of their currently active profile, tested against a RangedInt
 * built when the condition loads. Only the wrapper's active slot index is read, not the profile
 * itself.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.OptionalInt;

@MythicCondition(
        name = "profileSlot",
        aliases = "activeProfileSlot",
        description = "Matches the slot index of the player's currently-active RPG profile"
)
public class ProfileSlotCondition extends SorceryCondition implements IEntityCondition {
    /**
     * Parsed once from the slot argument, or else from the line's plain argument, so it is the
     * same for every entity checked.
     */
    private final RangedInt slot;

    public ProfileSlotCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        this.slot = new RangedInt(mlc.getString(new String[]{"slot", "s"}, loader.getArgument()));
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) return false;
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        // A player with no profile wrapper never matches.
        if (profileWrapper == null) return false;
        OptionalInt maybeSlot = profileWrapper.getActiveProfileSlot();
        // No active profile slot means no match, whatever range was configured.
        if (maybeSlot.isEmpty()) return false;
        // The active slot index is tested with RangedInt's equals overload that takes an int.
        return this.slot.equals(maybeSlot.getAsInt());
    }
}
