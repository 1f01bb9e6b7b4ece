/*
 * Shared experience choices read from Party.SharedExperience.Mode, defaulting to REPLICATE.
 */
package io.lumine.mythicrpg.social;

public enum SharedExperienceMode {
    REPLICATE,
    SPLIT
}
