/*
 * Lists the quick-cast input schemes: hotbar, click combo, or NONE.
 */
package io.lumine.mythicrpg.profiles.casting;

public enum QuickCastMethod {
    NONE,
    HOTBAR,
    CLICK_COMBO
}
