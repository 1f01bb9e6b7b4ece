/*
 * Resolves "reagent.*" to the scoped player's current amount of the named reagent. The reagent
 * named by the first wildcard argument is found in the skill manager's reagent manager, and the
 * amount is then read from the active profile.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.NumericEntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(
    placeholder = "reagent.*"
)
public class ReagentPlaceholder extends NumericEntityScopedPlaceholder implements RPGPlaceholderInterface {
    private final ResolvedPlaceholderSegment<PlaceholderString> reagent = this.getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);

    public ReagentPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context, 0);
    }

    @Override
    public @Nullable Number applyToScopeWithNumericFormatting(PlaceholderContext placeholderContext) {
        AbstractEntity abstractEntity = this.getEntity.get(placeholderContext);
        // A missing entity, a non-player or a missing profile returns 0 rather than null, so these
        // cases still render a number.
        if (abstractEntity == null) return 0;
        if (!abstractEntity.isPlayer()) return 0;

        Profile profile = this.getProfile(abstractEntity.asPlayer());
        if (profile == null) return 0;

        // With no wildcard argument the name defaults to "", and it is looked up like any other
        // name.
        String reagent = this.reagent.getOrDefault(placeholderContext, PlaceholderString::get, "");

        // The amount is read from the profile, not from the reagent. When no reagent matches the
        // name, orElse supplies 0.0.
        return MythicRPG.inst().getSkillManager().getReagentManager().getReagent(reagent).map(profile::getResourceAmount).orElse(0D);
    }
}
