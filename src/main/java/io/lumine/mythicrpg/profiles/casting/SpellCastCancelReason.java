/*
 * Lists the reasons a spell cast in progress can end without completing.
 */
package io.lumine.mythicrpg.profiles.casting;

public enum SpellCastCancelReason {
    CANCELLED,
    MOVED,
    DAMAGED,
    INTERACTED,
    INTERRUPTED,
    REPLACED,
    FAILED,
    DEATH,
    QUIT,
    PROFILE_UNLOADED
}
