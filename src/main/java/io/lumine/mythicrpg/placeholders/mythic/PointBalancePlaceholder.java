/*
 * Resolves the "points.*" placeholder to a point count from the active profile of the player it is
 * scoped to. applyToScope reads the metric from the wildcard arguments, and the point type and
 * archetype key from the regular arguments. It then switches on the lowercased metric to pick a
 * profile getter. For the tree metrics, getTalentTreeSpentPoints uses resolveTalentTree, which
 * tries the talent manager first and then an archetype's talent tree.
 */
package io.lumine.mythicrpg.placeholders.mythic;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.segments.SegmentSource;
import io.lumine.mythic.core.skills.placeholders.segments.types.ResolvedPlaceholderSegment;
import io.lumine.mythic.core.skills.placeholders.types.EntityScopedPlaceholder;
import io.lumine.mythic.core.skills.placeholders.types.GenericPlaceholderTypes.IntegerPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPlaceholder;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.profiles.Profile;

import java.util.Optional;

import org.jetbrains.annotations.Nullable;

@MythicPlaceholder(placeholder = "points.*", usedPlaceholderArguments = -1)
public class PointBalancePlaceholder extends EntityScopedPlaceholder<Integer> implements IntegerPlaceholder, RPGPlaceholderInterface {
    /**
     * Index 0 of the wildcard arguments. The two fields below use the overload with no
     * SegmentSource, so their index 0 is a different segment from this one.
     */
    private final ResolvedPlaceholderSegment<PlaceholderString> metric = this.getPlaceholderString(0, SegmentSource.WILDCARD_ARGS);
    private final ResolvedPlaceholderSegment<PlaceholderString> pointType = this.getPlaceholderString(0);
    private final ResolvedPlaceholderSegment<PlaceholderString> archetype = this.getPlaceholderString(1);

    public PointBalancePlaceholder(EntityScopedPlaceholderArguments arguments) {
        super(arguments);
        this.initializeMetaKeywords();
    }

    @Override
    public @Nullable Integer applyToScope(PlaceholderContext placeholderContext) {
        AbstractEntity abstractEntity = this.getEntity.get(placeholderContext);
        // A missing entity, a non-player or a missing profile returns null, while the argument
        // problems below return 0.
        if (abstractEntity == null) return null;
        if (!abstractEntity.isPlayer()) return null;

        final Profile profile = this.getProfile(abstractEntity.asPlayer());
        if (profile == null) return null;

        final String metricName = this.metric.getOrDefault(placeholderContext, PlaceholderString::get, "");
        final String pointType = this.pointType.getOrDefault(placeholderContext, PlaceholderString::get, "");
        // An empty point type returns 0 before the metric is even read.
        if (pointType.isEmpty()) return 0;

        // Matching ignores case. For example, metric "Spent" with point type "skill" calls
        // profile.getSpentPoints("skill"). Any unknown metric falls to 0.
        return switch (metricName.toLowerCase()) {
            case "available" -> profile.getAvailablePoints(pointType);
            case "earned" -> profile.getTotalEarnedPoints(pointType);
            case "spent" -> profile.getSpentPoints(pointType);
            // Three aliases share this branch. With no archetype argument the key is blank, so
            // resolveTalentTree returns null and the result is 0.
            case "archetype", "tree", "talenttree" -> this.getTalentTreeSpentPoints(profile, pointType,
                    this.archetype.getOrDefault(placeholderContext, PlaceholderString::get, ""));
            // The archetype key goes straight to the profile here, without resolving a talent
            // tree.
            case "archetypeearned", "earnedarchetype" -> profile.getArchetypePoints(pointType,
                    this.archetype.getOrDefault(placeholderContext, PlaceholderString::get, ""));
            default -> 0;
        };
    }

    /**
     * Returns 0 when no tree matches or when the tree is bound to a different point type, compared
     * ignoring case. A tree whose point type is null accepts any point type.
     */
    private int getTalentTreeSpentPoints(Profile profile, String pointType, String key) {
        TalentTree tree = resolveTalentTree(key);
        if (tree == null) return 0;
        if (tree.getPointType() != null && !tree.getPointType().equalsIgnoreCase(pointType)) return 0;
        return profile.getTalentPointsInvested(tree);
    }

    /**
     * A null or blank key returns null before either manager is queried. If a talent tree and an
     * archetype share a key, the talent tree wins, because it is checked first.
     */
    private TalentTree resolveTalentTree(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }

        MythicRPG plugin = MythicRPG.inst();
        Optional<TalentTree> tree = plugin.getTalentManager().getTalentTree(key);
        if (tree.isPresent()) {
            return tree.get();
        }

        // Falls back to the talent tree of the archetype with this key. The result is null when
        // neither lookup matches.
        return plugin.getArchetypeManager().getArchetype(key)
            .map(Archetype::getTalentTree)
            .orElse(null);
    }
}
