/*
 * Provides a skill condition that passes only when the target is a player with an active profile
 * whose current archetype in a given group is one of a configured list. The list is parsed once at
 * load, while the group is a placeholder resolved against the entity on every check. Names are
 * compared upper-cased on both sides, so matching ignores case.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.logging.MythicLogger.DebugLevel;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

@MythicCondition(name="archetype", aliases = {"class"}, description = "Matches the player's current class")
public class ArchetypeCondition extends SorceryCondition implements IEntityCondition {
    // Archetype group to look in; defaults to CLASS when neither group nor g is set.
    private PlaceholderString group;
    // Upper-cased archetype names accepted by the condition.
    private Set<String> values = new HashSet<>();

    public ArchetypeCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();

        group = mlc.getPlaceholderString(new String[] {"group", "g" }, "CLASS");

        // Falls back to the condition's inline argument when none of the listed keys is present.
        String strClass = mlc.getString(new String[] { "archetypes", "archetype", "type", "types", "a", "classes", "class", "c" }, loader.getArgument());

        try {
            // Items are not trimmed, so "warrior, mage" yields WARRIOR and " MAGE", and the second
            // never matches a name without a leading space.
            for(String s : strClass.split(",")) {
                values.add(s.toUpperCase());
            }
        } catch(Exception ex) {
            // A failure while splitting is printed and the condition keeps whatever names were
            // added before it.
            ex.printStackTrace();
        }
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if(!entity.isPlayer()) {
            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeCondition failed: Not player");
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());

        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeCondition failed: No profile");
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        // Resolved per check so the group may depend on the target entity.
        String group = this.group.get(entity);

        Optional<Archetype> maybeClass = profile.getCurrentArchetype(group);

        if(maybeClass.isEmpty()) {
            MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeCondition failed: No archetype found");
            return false;
        }

        // Upper-cased to match the stored values; for example a current archetype named Mage gives
        // MAGE and passes when the list was "mage".
        String clazz = maybeClass.get().getInternalName().toUpperCase();

        boolean ret = values.contains(clazz);

        MythicLogger.debug(DebugLevel.CONDITION, "ArchetypeCondition returning {0} for {1}", ret, clazz);

        return ret;
    }

}
