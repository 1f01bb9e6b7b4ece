/*
 * Clears one quickcast binding on a player's active profile, for the caster through cast or for a
 * targeted entity through castAtEntity. Both entry points delegate to doSpellBinding, which checks
 * that the entity is a player, fetches its active profile and calls bindSkill with a null skill
 * for the resolved slot. It checks neither for a quickcaster nor for any learned spell.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.ITargetedEntitySkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryMechanic;

@MythicMechanic(
        name = "unsetSpellBinding",
        aliases = {"unsetBinding", "unsetQuickcastBinding"},
        description = "Forces a binding for a spell"
)
public class UnbindSpellMechanic extends SorceryMechanic implements ITargetedEntitySkill, INoTargetSkill {

    // Slot to clear, read from the slot or l key with a default of 1.
    private PlaceholderInt slot;

    public UnbindSpellMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        final MythicLineConfig mlc = loader.getConfig();
        this.slot = mlc.getPlaceholderInteger(new String[] { "slot", "l" }, 1);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        return doSpellBinding(data, data.getCaster().getEntity());
    }

    @Override
    public SkillResult castAtEntity(SkillMetadata data, AbstractEntity target) {
        return doSpellBinding(data, target);
    }

    // Shared by both entry points; target is the caster's own entity when this is called from
    // cast.
    private SkillResult doSpellBinding(SkillMetadata data, AbstractEntity target) {
        if (!target.isPlayer())
            return SkillResult.INVALID_TARGET;
        AbstractPlayer caster = target.asPlayer();
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(caster);
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty())
            return SkillResult.INVALID_TARGET;
        Profile profile = profileWrapper.getActiveProfile().get();
        // The slot resolves against the skill data only, even when a target is given, so
        // target-relative placeholders are not applied here.
        int slot = this.slot.get(data);
        // Binds null into the slot, which is the mechanic's only change to the profile; with the
        // default config this targets slot 1.
        profile.bindSkill(null, slot);
        return SkillResult.SUCCESS;
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // Synchronous only, so the profile change happens on the main server thread.
        return ThreadSafetyLevel.SYNC_ONLY;
    }

    @Override
    public boolean getTargetsSpectators() {
        return true;
    }

    @Override
    public boolean getTargetsCreatives() {
        return true;
    }
}
