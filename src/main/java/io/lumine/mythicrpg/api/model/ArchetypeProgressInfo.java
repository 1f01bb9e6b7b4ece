/*
 * Snapshot of one archetype's level, experience, target experience and unlock flag.
 */
package io.lumine.mythicrpg.api.model;

public record ArchetypeProgressInfo(
    String archetypeId,
    int level,
    double experience,
    double targetExperience,
    boolean unlocked
) {
}
