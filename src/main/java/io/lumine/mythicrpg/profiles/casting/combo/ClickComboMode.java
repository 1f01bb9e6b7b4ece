/*
 * Lists the two click-combo modes, SLOTS and SPELLS.
 */
package io.lumine.mythicrpg.profiles.casting.combo;

public enum ClickComboMode {
    SLOTS,
    SPELLS;
}
