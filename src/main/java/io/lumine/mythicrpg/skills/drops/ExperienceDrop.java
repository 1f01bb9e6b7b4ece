/*
 * Defines a drop that grants experience to the active profile of the player who receives it. The
 * constructor reads three names from the drop's line config: a source group, an archetype and an
 * archetype group. It resolves each name once and keeps the result as an Optional. giveDrop then
 * finds the player's profile and credits the amount to the first of these that resolved.
 */
package io.lumine.mythicrpg.skills.drops;

import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.drops.DropMetadata;
import io.lumine.mythic.api.drops.IIntangibleDrop;
import io.lumine.mythic.bukkit.events.MythicDropLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicDrop;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryDrop;

import java.util.Optional;

@MythicDrop(
        name="mythicExperience",
        aliases = {"rpgExperience"},
        description = "Gives a player experience"
)
public class ExperienceDrop extends SorceryDrop implements IIntangibleDrop {
    // Each target is resolved only once, at load time, so a name that matches nothing leaves its
    // Optional empty for the life of this drop.
    private Optional<Archetype> archetype;
    private Optional<ArchetypeGroup> archetypeGroup;
    private Optional<ExperienceSourceGroup> source;

    public ExperienceDrop(MythicRPG plugin, MythicDropLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();

        String strGroup = mlc.getString(new String[]{"source", "s", "type", "t"}, null);
        this.source = getRPG().getExperienceManager().getSourceGroup(strGroup);

        String strArchetype = mlc.getString(new String[]{"archetype", "a"}, null);
        this.archetype = getRPG().getArchetypeManager().getArchetype(strArchetype);

        String strArchetypeGroup = mlc.getString(new String[]{"group", "g"}, null);
        this.archetypeGroup = getRPG().getArchetypeManager().getArchetypeGroup(strArchetypeGroup);
    }

    @Override
    public void giveDrop(AbstractPlayer target, DropMetadata dropMetadata, double amount) {
        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(target);
        // Players without a profile wrapper or without an active profile receive nothing, and no
        // message is sent.
        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) { return; }
        Profile profile = profileWrapper.getActiveProfile().get();

        // Only one target is credited, checked in the order source group, archetype group,
        // archetype. For example, with both a source and an archetype set and an amount of 10,
        // only the source group gains 10. When none resolved, the drop does nothing.
        if(this.source.isPresent()) {
            profile.gainExperience(this.source.get(), amount);
        } else if(this.archetypeGroup.isPresent()) {
            profile.gainExperience(this.archetypeGroup.get(), amount);
        } else if(this.archetype.isPresent()) {
            profile.gainExperience(this.archetype.get(), amount);
        }
    }
}
