/*
 * Gives the level recorded in a player's archetype data as a number. The
 * ProfileArchetypeDataPlaceholder base class supplies the ProfileArchetypeData passed to
 * applyToProfileArchetypeData, and this override only reads getLevel from it.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.profiles.ProfileArchetypeData;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "archetype.level.*")
public class ArchetypeLevelPlaceholder extends ProfileArchetypeDataPlaceholder {

    public ArchetypeLevelPlaceholder(EntityScopedPlaceholder.EntityScopedPlaceholderArguments context) {
        super(context);
    }

    @Nullable
    @Override
    public Number applyToProfileArchetypeData(@NotNull PlaceholderContext placeholderContext, @NotNull ProfileArchetypeData profileArchetypeData) {
        return profileArchetypeData.getLevel();
    }
}
