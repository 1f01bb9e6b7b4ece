/*
 * Provides a premium-only skill condition that counts how many of a player's loaded archetypes
 * belong to a category and tests that count against a configured integer range. Without premium it
 * logs a warning each time it is loaded and every check returns false. The category is a
 * placeholder resolved per check, defaulting to CLASS.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedInt;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

@MythicCondition(name = "hasarchetypesincategory", description = "Matches if the player has a certain amount of archetypes that belong to a category")
public class HasArchetypesInCategoryCondition extends SorceryCondition implements IEntityCondition {
    private PlaceholderString category;
    /**
     * Range the count must fall in, from amount or a, else the inline argument.
     */
    private RangedInt amount;

    public HasArchetypesInCategoryCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        if(!MythicRPG.isPremium()) {
            Log.warn("The hasarchetypesincategory condition requires MythicRPG Premium and will always return false.");
        }

        MythicLineConfig mlc = loader.getConfig();

        category = mlc.getPlaceholderString(new String[] { "category", "cat", "c" }, "CLASS");
        amount = new RangedInt(mlc.getString(new String[] { "amount", "a" }, loader.getArgument()));
    }

    @Override
    public boolean check(AbstractEntity entity) {

        // Checked before anything else, so non-premium installs never touch profiles here.
        if(!MythicRPG.isPremium()) {
            return false;
        }

        if(!entity.isPlayer()) {
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());

        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();

        String category = this.category.get(entity);

        // Starts at zero, so with no matching archetypes an amount of 0 still passes.
        int found = 0;

        for(Archetype archetype : profile.getLoadedArchetypes().values()) {
            // Compared with exact, case-sensitive String equality, so a category of Class does not
            // count toward CLASS.
            if(archetype.getCategory().equals(category)) {
                found++;
            }
        }

        // For example two loaded archetypes in the category and an amount of 1to3 gives true.
        return amount.equals(found);
    }
}
