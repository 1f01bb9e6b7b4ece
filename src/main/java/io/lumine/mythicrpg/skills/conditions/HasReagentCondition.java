/*
 * Provides a skill condition that checks whether a player's current amount of a named reagent
 * falls within a configured amount. Both the reagent name and the amount text are placeholders
 * resolved against the entity on every check, and the amount is parsed with RangedAmount each
 * time. An unknown reagent or an unparsable amount logs an error and fails the check.
 */
package io.lumine.mythicrpg.skills.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import io.lumine.mythicrpg.utils.RangedAmount;

import java.util.Optional;

@MythicCondition(name = "hasreagent", aliases = "hasresource", description = "Matches if the player has a certain amount of a reagent")
public class HasReagentCondition extends SorceryCondition implements IEntityCondition {
    private PlaceholderString reagent;
    /**
     * Kept as unparsed text so placeholders inside it can change the bounds per entity.
     */
    private PlaceholderString amount;
    public HasReagentCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();

        // Defaults to MANA when no reagent option is given.
        this.reagent = mlc.getPlaceholderString(new String[] { "reagent", "resource", "r" }, "MANA");

        // Falls back to the inline argument when amount and a are absent.
        String amountString = mlc.getString(new String[] { "amount", "a" }, loader.getArgument());

        if(amountString == null) {
            MythicLogger.error("HasReagent condition has no amount");
        }

        this.amount = PlaceholderString.of(amountString);
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if(!entity.isPlayer() || this.amount == null) {
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());

        if(profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        String reagentName = this.reagent.get(entity);

        // Looked up on every check, so an unknown name logs an error each time the condition runs.
        Optional<SkillResource> maybeReagent = getRPG().getSkillManager().getReagentManager().getReagent(reagentName);

        if(maybeReagent.isEmpty()) {
            MythicLogger.error("Reagent " + reagentName + " not found");
            return false;
        }

        // The profile reports the amount as a double, so fractional reagent values are compared
        // directly.
        double has = profile.getResourceAmount(maybeReagent.get());

        String amountString = this.amount.get(entity);
        try {
            // Parsing inside the try turns a bad amount into a logged false result instead of an
            // exception escaping the condition.
            return RangedAmount.parse(amountString).equals(has);
        } catch(Exception ex) {
            MythicLogger.error("Invalid HasReagent amount '" + amountString + "'");
            return false;
        }
    }
}
