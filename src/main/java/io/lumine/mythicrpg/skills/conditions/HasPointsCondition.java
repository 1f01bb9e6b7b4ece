/*
 * Provides a skill condition that compares one of a player's point totals for a point type against
 * an integer range. The metric option picks earned, spent or available points, and the type is a
 * placeholder resolved on every check. Without a type option, or when it resolves blank, the check
 * always fails.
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
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;

@MythicCondition(name = "hasPoints", aliases = "hasPoint", description = "Matches if the target player has a certain amount of points of the given type")
public class HasPointsCondition extends SorceryCondition implements IEntityCondition {

    /**
     * Null when no type option is given, which makes every check return false.
     */
    private final PlaceholderString pointType;
    private final RangedInt amount;
    private final String metric;

    public HasPointsCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        this.pointType = mlc.getPlaceholderString(new String[]{"type", "pointType", "t"}, null);
        this.amount = new RangedInt(mlc.getString(new String[]{"amount", "a"}, loader.getArgument()));
        // Lower-cased once so Earned or SPENT select the same branch as earned and spent.
        this.metric = mlc.getString(new String[]{"metric", "m"}, "available").toLowerCase();
    }

    @Override
    public boolean check(AbstractEntity entity) {
        if (!entity.isPlayer()) {
            return false;
        }

        if (this.pointType == null) {
            return false;
        }

        ProfileWrapper profileWrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());
        if (profileWrapper == null || profileWrapper.getActiveProfile().isEmpty()) {
            return false;
        }

        Profile profile = profileWrapper.getActiveProfile().get();
        // Resolved per check; a null or blank result fails rather than querying an empty key.
        String typeKey = this.pointType.get(entity);
        if (typeKey == null || typeKey.isBlank()) {
            return false;
        }

        int value = switch (this.metric) {
            case "earned" -> profile.getTotalEarnedPoints(typeKey);
            case "spent" -> profile.getSpentPoints(typeKey);
            // Any metric other than earned or spent, including a misspelling, falls back to
            // available points.
            default -> profile.getAvailablePoints(typeKey);
        };

        // For example 4 available points and an amount of 3to makes this true when the range is
        // read as 3 or more.
        return this.amount.equals(value);
    }
}
