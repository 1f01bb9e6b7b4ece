/*
 * Lifecycle hooks a talent runs on a profile; each hook does nothing by default.
 */
package io.lumine.mythicrpg.archetypes.talents.components;

import io.lumine.mythicrpg.profiles.Profile;

public interface TalentComponent
{
    default void initializeTalent(Profile profile, int points) {}
    default void applyTalent(Profile profile, int points) {}
    default void removeTalent(Profile profile) {}
}
