/*
 * Base for talent tooltip lines. It reads the Talent stored under the "talent" metadata key of the
 * menu context.
 */
package io.lumine.mythicrpg.menus.tooltips.talents;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythicrpg.archetypes.talents.Talent;

import java.util.Optional;

public class TalentLoreLine {

    public Optional<Talent> getTalent(CustomMenuContext context) {
        return context.getMetadata(Talent.class, "talent");
    }
}
