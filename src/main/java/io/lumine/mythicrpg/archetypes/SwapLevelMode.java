/*
 * Three constants for level handling on swap; SwapRules defaults to PER_CLASS.
 */
package io.lumine.mythicrpg.archetypes;

public enum SwapLevelMode {
    PER_CLASS,
    MIRRORED,
    RESET
}
