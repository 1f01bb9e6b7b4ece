/*
 * Matches a player whose active profile has unlocked a named archetype within an archetype group,
 * whether or not that archetype is the one in use. Group and archetype are placeholders resolved
 * for each entity. The group key is then looked up in the archetype manager, and the profile is
 * asked about the archetype within that group. Every failed step along the way, from a non-player
 * to an unknown group, yields false.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.Optional;

@MythicCondition(
        name = "hasUnlockedArchetype",
        aliases = { "hasUnlockedClass", "archetypeUnlocked", "classUnlocked" },
        description = "Matches if the player has unlocked the given archetype, regardless of whether it is currently active"
)
public class HasUnlockedArchetypeCondition extends SorceryCondition implements IEntityCondition {
    private final PlaceholderString group;
    private final PlaceholderString archetype;

    public HasUnlockedArchetypeCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // Without a group argument the lookup uses the CLASS group key.
        this.group = mlc.getPlaceholderString(new String[]{"group", "g"}, "CLASS");
        // The archetype falls back to the condition line's plain argument when no keyed form is
        // set; check guards against this field being null.
        this.archetype = mlc.getPlaceholderString(new String[]{"archetype", "type", "a", "class", "c"}, loader.getArgument());
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) {
            return false;
        }
        if (this.archetype == null) {
            return false;
        }
        ProfileWrapper profileWrapper = this.getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        String groupKey = this.group.get(entity);
        String archetypeKey = this.archetype.get(entity);
        // A blank resolved archetype name fails here, before the group lookup.
        if (archetypeKey == null || archetypeKey.isBlank()) {
            return false;
        }
        Optional<ArchetypeGroup> maybeGroup = this.getRPG().getArchetypeManager().getArchetypeGroup(groupKey);
        // An unknown group key fails instead of matching any archetype.
        if (maybeGroup.isEmpty()) {
            return false;
        }
        return profile.hasUnlockedClass(maybeGroup.get(), archetypeKey);
    }
}
