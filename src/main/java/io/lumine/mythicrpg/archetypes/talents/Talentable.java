/*
 * Supplies a talent tree owner's pack, names and tree.
 */
package io.lumine.mythicrpg.archetypes.talents;

import io.lumine.mythic.api.packs.Pack;

public interface Talentable {

    Pack getPack();

    String getInternalName();

    String getDisplayName();

    TalentTree getTalentTree();
}
