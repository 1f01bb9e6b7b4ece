/*
 * Resolves an entity to its player's active profile. It then tests whether that profile holds an
 * archetype from a set of upper-cased ids, either in one named group or across all loaded
 * archetypes. The reagent, spell and talent filters call activeProfile as their shared entry
 * point.
 */
package io.lumine.mythicrpg.skills.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/** Shared class-check logic used by the various player-by-archetype targeters. */
final class PlayerArchetypeFilter {

    private PlayerArchetypeFilter() {
    }

    /**
     * archetypeIds must already be upper-cased with Locale.ROOT, because only the archetype's
     * internal name is upper-cased before the lookup.
     */
    static boolean matches(AbstractEntity entity, String group, Set<String> archetypeIds) {
        Profile profile = activeProfile(entity);
        if (profile == null) {
            return false;
        }

        // With a group, only the current archetype of that group counts, and a group with no
        // current archetype yields false.
        if (group != null && !group.isBlank()) {
            return profile.getCurrentArchetype(group)
                    .map(arch -> archetypeIds.contains(arch.getInternalName().toUpperCase(Locale.ROOT)))
                    .orElse(false);
        }

        // Without a group, a match on any loaded archetype is enough.
        for (Archetype loaded : profile.getLoadedArchetypes().values()) {
            if (archetypeIds.contains(loaded.getInternalName().toUpperCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    static Profile activeProfile(AbstractEntity entity) {
        // Non-players, players without a profile wrapper, and wrappers with no active profile all
        // yield null.
        if (entity == null || !entity.isPlayer()) {
            return null;
        }
        ProfileWrapper wrapper = MythicRPG.inst().getProfileManager().getProfile(entity.asPlayer());
        if (wrapper == null) {
            return null;
        }
        Optional<Profile> active = wrapper.getActiveProfile();
        return active.orElse(null);
    }
}
