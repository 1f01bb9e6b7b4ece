/*
 * Provides a skill condition that tests a player's archetype level in a group against a configured
 * integer range. Without an archetype option it uses the player's current archetype in the group;
 * with one it looks up that named archetype's level directly, whether or not it is current.
 * Non-players and players without an active profile always fail.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.Optional;

@MythicCondition(name="archetypelevel", aliases = {"classlevel"}, description = "Matches the player's current level")
public class ArchetypeLevelCondition extends SorceryCondition implements IEntityCondition {
    // Range parsed once from level or l, or from the inline argument, and compared against the
    // level on each check.
    private RangedInt level;
    // Group placeholder, default CLASS, resolved against the entity at check time.
    private PlaceholderString archetypeGroup;
    // Optional fixed archetype name; null selects the current-archetype path.
    private String className = null;

    public ArchetypeLevelCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        level = new RangedInt(mlc.getString(new String[]{ "level", "l" }, loader.getArgument()));
        archetypeGroup = mlc.getPlaceholderString(new String[] {"group", "g" }, "CLASS");
        // The name is passed to the profile as written, with no case change here.
        className = mlc.getString(new String[] { "archetype", "type", "a", "class", "c" }, null);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if(!entity.isPlayer()) {
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());

        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeLevelCondition failed: No profile");
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        String group = this.archetypeGroup.get(entity);

        // Having no current archetype in the group fails the check outright on this path, whereas
        // the named path below always asks the profile for a level.
        if(className == null) {
            Optional<Archetype> maybeClass = profile.getCurrentArchetype(group);
            if (maybeClass.isEmpty()) {
                return false;
            }

            String clazz = maybeClass.get().getInternalName();
            int level = profile.getArchetypeLevel(group, clazz);

            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeLevel matching {0} vs {1}", level, this.level);

            // RangedInt.equals tests membership in the range, so a range like 5to10 accepts any
            // level from 5 through 10.
            return this.level.equals(level);
        } else {
            // Uses the configured name even if the player's current archetype in the group is a
            // different one.
            int level = profile.getArchetypeLevel(group, className);

            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeLevel matching {0} vs {1}", level, this.level);

            return this.level.equals(level);
        }
    }

}
