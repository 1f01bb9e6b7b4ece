/*
 * Lists the inputs that can start quick casting, with NONE for no activator.
 */
package io.lumine.mythicrpg.profiles.casting;

public enum QuickCastActivator {
    NONE,
    SWAP_HANDS,
    DROP_ITEM
}
