/*
 * Models one talent node built from a single config section. The constructor reads display data,
 * the point cost, parent requirements, exclusions, modifiers and components. Afterwards,
 * isTalentable decides whether a profile's allocations in the owning tree allow investing, and the
 * initialize, apply and remove calls are passed to each loaded component in config order.
 * Components are created through the TalentManager's registered factories, so factories must be
 * registered before a talent is constructed. Descriptions are rendered per rank, with the talent
 * and a modifier context attached as metadata.
 */
package io.lumine.mythicrpg.archetypes.talents;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.placeholders.PlaceholderMeta;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponentFactory;
import io.lumine.mythicrpg.archetypes.talents.modifiers.FormulaicTalentModifier;
import io.lumine.mythicrpg.archetypes.talents.modifiers.SimpleTalentModifier;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentModifier;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentModifierContext;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileTalentTreeData;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

/**
 * Equality, hashCode and toString use only the explicitly included members, the id and
 * getTreeIdForIdentity, so the same id in two different trees gives two unequal talents; the final
 * fields pointCost and components get no Lombok setters.
 */
@Getter
@Setter
@EqualsAndHashCode(onlyExplicitlyIncluded = true)
@ToString(onlyExplicitlyIncluded = true)
public class Talent implements Comparable<Talent>, Iconable {

    @EqualsAndHashCode.Include
    @ToString.Include
    private String id;
    /**
     * Owning tree; it supplies the pack, the tree id used for identity, and the key for looking up
     * a profile's tree data.
     */
    private TalentTree tree;
    protected ItemFactory talentInvestmentIcon;
    private String displayName;
    private int displayOrder;

    private Collection<String> description;
    /**
     * The constructor replaces this with the unmodifiable list from Stream.toList, so templates
     * are fixed after loading.
     */
    private List<PlaceholderString> descriptionTemplates = new ArrayList<>();
    private int maxPoints;
    /**
     * Parsed from the "Cost" string so it may hold placeholders; it is resolved on every cost
     * query, not once at load.
     */
    private final PlaceholderInt pointCost;
    /**
     * Case-insensitive keys, so "Damage" and "damage" resolve to the same modifier, and a later
     * modifier with a matching key replaces an earlier one.
     */
    protected Map<String, TalentModifier> talentModifiers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Minimum total points already invested anywhere in this tree before this talent can be taken.
     */
    private int requiredPointsInTree;
    /**
     * Every entry must be satisfied (AND), while the alternatives inside one entry are OR-ed.
     */
    private List<TalentParentRequirement> parentRequirements = new ArrayList<>();
    /**
     * Talent ids that block this talent once any of them holds at least one point.
     */
    private Collection<String> mutuallyExclusiveWith = new HashSet<>();

    /**
     * Filled only by loadComponents; when it is empty, initializeTalent, applyTalent and
     * removeTalent do nothing.
     */
    private final List<TalentComponent> components = new ArrayList<>();

    /**
     * Modifiers are loaded before components, so a component factory that receives this talent
     * already finds its modifiers in place.
     */
    public Talent(TalentTree tree, String node, MythicConfig config) {
        this.tree = tree;
        this.id = node;
        // Defaults: the display name falls back to the node id, MaxPoints to 1 and Cost to "1".
        this.displayName = config.getString("Display", node);
        this.displayOrder = config.getInt("DisplayOrder", 0);
        this.description = config.getStringList("Description");
        // Each description line is compiled once into a placeholder template and rendered later
        // per rank.
        this.descriptionTemplates = description.stream().map(PlaceholderString::of).toList();
        this.requiredPointsInTree = config.getInt("RequiredPoints", 0);
        this.maxPoints = config.getInt("MaxPoints", 1);
        this.pointCost = PlaceholderInt.of(config.getString("Cost", "1"));

        // Parse parent requirements — single string or YAML list
        if (config.isSet("Parents")) {
            // A list under "Parents" yields one requirement per entry, and a scalar yields one;
            // when "Parents" is set, any "Parent" key is ignored.
            var parentsConfig = config.isList("Parents") ? config.getStringList("Parents") : null;
            if (parentsConfig != null) {
                for (var parentStr : parentsConfig) {
                    addParentRequirement(parentStr);
                }
            } else {
                // Single parent string
                addParentRequirement(config.getString("Parents"));
            }
        } else if (config.isSet("Parent")) {
            addParentRequirement(config.getString("Parent"));
        }

        if (config.isSet("ExclusiveWith")) {
            // If the list read comes back empty, the key is read again as a single string, and
            // null or empty values are dropped.
            final List<String> exclusiveWith = config.getStringList("ExclusiveWith");
            if (!exclusiveWith.isEmpty()) {
                mutuallyExclusiveWith.addAll(exclusiveWith);
            } else {
                final String excl = config.getString("ExclusiveWith");
                if (excl != null && !excl.isEmpty()) {
                    mutuallyExclusiveWith.add(excl);
                }
            }
        }

        // Setup icons
        this.talentInvestmentIcon = Iconable.get(this, config);

        // Load modifiers
        loadModifiers(config);

        // Load components
        loadComponents(config);
    }

    /**
     * Strings that parse to no parent ids return null and are dropped without a warning.
     */
    private void addParentRequirement(String raw) {
        TalentParentRequirement requirement = TalentParentRequirement.parse(raw);
        if (requirement != null) {
            parentRequirements.add(requirement);
        }
    }

    /**
     * A null profile is never talentable; otherwise the check runs against the profile's data for
     * this talent's tree.
     */
    public boolean isTalentable(Profile profile) {
        if (profile == null) return false;
        return isTalentable(profile.getOrCreateTalentTreeData(tree));
    }

    /**
     * Checks run in order: total points in the tree, then every parent requirement, then
     * exclusions. For example, RequiredPoints 5 with only 3 points invested returns false before
     * parents are examined. Neither MaxPoints nor the cost is checked here.
     */
    @SuppressWarnings("deprecation")
    public boolean isTalentable(ProfileTalentTreeData talentTreeData) {
        if (talentTreeData == null) return false;

        // Check required points in tree
        if (requiredPointsInTree > talentTreeData.getTotalTalentPointsInvested()) {
            return false;
        }

        Map<String, Integer> talentAllocations = talentTreeData.getTalentTree();

        // Check all parent requirements — each requirement is OR alternatives
        for (var parentRequirement : parentRequirements) {
            if (!parentRequirement.isSatisfiedBy(talentAllocations)) {
                return false;
            }
        }

        // Check mutual exclusions
        for (var exclId : mutuallyExclusiveWith) {
            // An excluded talent blocks only when it is present and has more than zero points, so
            // holding it at zero ranks does not block.
            if (talentTreeData.hasTalent(exclId) && talentTreeData.getPointsInvested(exclId) > 0) {
                return false;
            }
        }

        return true;
    }

    /**
     * Components run in the order they were configured.
     */
    public void initializeTalent(Profile profile, int points) {
        if (components.isEmpty()) return;
        for (TalentComponent component : components) {
            component.initializeTalent(profile, points);
        }
    }

    public void applyTalent(Profile profile, int points) {
        if (components.isEmpty()) return;
        for (TalentComponent component : components) {
            component.applyTalent(profile, points);
        }
    }

    public void removeTalent(Profile profile) {
        if (components.isEmpty()) return;
        for (TalentComponent component : components) {
            component.removeTalent(profile);
        }
    }

    /**
     * Clamped to at least one, so a cost placeholder that resolves to 0 or to a negative number
     * still charges 1 per point.
     */
    public int getPointCost() {
        return Math.max(1, pointCost.get());
    }

    /**
     * Without player data, the cost is resolved with no player context.
     */
    public int getPointCost(PlayerData playerData) {
        return playerData == null ? getPointCost() : Math.max(1, pointCost.get(playerData));
    }

    /**
     * Negative investment counts as zero; for example, 3 points at cost 2 gives 6.
     */
    public int getTotalPointCost(int investedPoints) {
        return Math.max(0, investedPoints) * getPointCost();
    }

    public int getTotalPointCost(PlayerData playerData, int investedPoints) {
        return Math.max(0, investedPoints) * getPointCost(playerData);
    }

    public boolean hasDescription() {
        return description != null && !description.isEmpty();
    }

    /**
     * Fresh metadata is built on every call, taking the caster and trigger from baseMeta when one
     * is given. The rank is clamped to at least 1, so rank 0 renders with rank-1 values. Null
     * templates are skipped, and a talent with no templates returns an empty list.
     */
    public Collection<String> getDescription(PlaceholderMeta baseMeta, int rank) {
        if (descriptionTemplates != null && !descriptionTemplates.isEmpty()) {
            SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.API, baseMeta == null ? null : baseMeta.getCaster(), baseMeta == null ? null : baseMeta.getTrigger());
            meta.setMetadata("talent", this);
            meta.setMetadata("talent_modifier_context", new TalentModifierContext(this, Math.max(1, rank)));
            var context = PlaceholderContext.builder().meta(meta).build();
            List<String> lines = new ArrayList<>();
            for (PlaceholderString line : descriptionTemplates) {
                if (line != null) {
                    lines.add(line.get(context));
                }
            }
            return lines;
        }
        return List.of();
    }

    /**
     * A null or blank name returns empty; other names are matched case-insensitively.
     */
    public Optional<TalentModifier> getModifier(String modifier) {
        if (modifier == null || modifier.isBlank()) return Optional.empty();
        return Optional.ofNullable(talentModifiers.get(modifier));
    }

    /**
     * Requires a non-null tree.
     */
    public Pack getPack() {
        return tree.getPack();
    }

    /**
     * Sorts by displayOrder ascending and breaks ties by display name, ignoring case.
     */
    public int compareTo(Talent other) {
        int cmp = Integer.compare(displayOrder, other.displayOrder);
        if (cmp == 0) {
            return displayName.compareToIgnoreCase(other.displayName);
        }
        return cmp;
    }

    /**
     * A component entry without a Type, or with a Type the manager does not know, is logged and
     * skipped. A factory whose create returns null is skipped without a log. Type names are
     * matched case-insensitively because the manager upper-cases them.
     */
    private void loadComponents(MythicConfig config) {
        for (var componentConfig : config.getConfigurationList("Components")) {
            if (componentConfig == null) continue;

            final String name = componentConfig.getString("Type");
            if (name == null || name.isEmpty()) {
                MythicLogger.error("Missing talent component type for talent {0}", id);
                continue;
            }

            // The factory receives both the whole talent config and the component's own section.
            final TalentComponentFactory factory = MythicRPG.inst().getTalentManager().getTalentComponentFactory(name, this, config, componentConfig);
            if (factory == null) {
                MythicLogger.error("Unknown talent component {0} for talent {1}", name, id);
                continue;
            }
            final TalentComponent component = factory.create();
            if (component != null) {
                components.add(component);
            }
        }
    }

    /**
     * Two formats are accepted: a section, where each key builds a SimpleTalentModifier from its
     * nested config, or a list, where each line is parsed as a FormulaicTalentModifier. Entries
     * are stored under the modifier's own key, so a later matching key replaces an earlier one.
     * Any other form leaves the talent without modifiers.
     */
    private void loadModifiers(MythicConfig config) {
        if (config == null) return;
        if (config.isConfigurationSection("Modifiers")) {
            for (final String modifierNode : config.getKeys("Modifiers")) {
                final SimpleTalentModifier modifier = new SimpleTalentModifier(this, modifierNode, config.getNestedConfig("Modifiers." + modifierNode));
                talentModifiers.put(modifier.getKey(), modifier);
            }
        } else if (config.isList("Modifiers")) {
            for (final String modifierLine : config.getStringList("Modifiers")) {
                final FormulaicTalentModifier modifier = new FormulaicTalentModifier(this, modifierLine);
                talentModifiers.put(modifier.getKey(), modifier);
            }
        }
    }

    /**
     * Included in identity, so equality needs both the same tree id and the same talent id; a
     * talent with no tree contributes null.
     */
    @EqualsAndHashCode.Include
    @ToString.Include
    String getTreeIdForIdentity() {
        return tree == null ? null : tree.getTreeId();
    }
}
