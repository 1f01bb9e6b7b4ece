/*
 * Closed set of outcomes for an archetype change; isSuccess is true only for SUCCESS.
 */
package io.lumine.mythicrpg.api.model;

public enum ArchetypeChangeResult {
    SUCCESS,
    NO_PROFILE,
    UNKNOWN_GROUP,
    UNKNOWN_ARCHETYPE,
    NOT_ELIGIBLE,
    FAILED,
    PREMIUM_REQUIRED;

    public boolean isSuccess() {
        return this == SUCCESS;
    }
}
