/*
 * Registry module for talent trees and talent component types. Trees are registered under
 * upper-cased ids, either from each pack's talents.yml or by callers, and registration also builds
 * a case-insensitive talent index per tree and an index from archetype to trees. Component type
 * names map to factory classes that Talent instantiates reflectively while loading. On load, the
 * OnInvest and OnDivest skill lists are read from the talent-tree config, and the run methods
 * execute those skills with metadata describing the talent. unload clears everything; load
 * restores only the default component types.
 */
package io.lumine.mythicrpg.archetypes.talents;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.talents.components.SpellStatsTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.SpellTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.StatTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponentFactory;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

public class TalentManager extends ReloadableModule<MythicRPG> {

    /**
     * Keys are always the normalizeLookupKey form of the tree id.
     */
    private Map<String, TalentTree> talentTrees = new HashMap<>();
    /**
     * The outer key is the normalized tree id, and the inner map matches talent ids without regard
     * to case.
     */
    private Map<String, Map<String, Talent>> talentLookup = new HashMap<>();
    private Map<String, Set<TalentTree>> talentTreesByArchetype = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Created on first use by getComponentFactories and keyed by upper-cased type names.
     */
    private Map<String, Class<? extends TalentComponentFactory>> componentFactories;
    /**
     * Stays null when no OnInvest lines are configured, which makes the invest run a no-op;
     * onDivestSkill behaves the same way.
     */
    private SkillMechanic onInvestSkill;
    private SkillMechanic onDivestSkill;

    /**
     * Defaults are registered here so talents can build components even before load runs.
     */
    public TalentManager(MythicRPG plugin) {
        super(plugin);
        registerDefaultComponents();
    }

    @Override
    public void load(MythicRPG plugin) {
        // Restores the default types after unload has cleared them; custom types registered before
        // the unload are not restored.
        if (getComponentFactories().isEmpty()) {
            registerDefaultComponents();
        }
        // A missing config yields empty lists, so both skills stay null.
        final MythicConfig config = Scope.TALENT_TREES.getConfig();
        this.onInvestSkill = getWrappedSkill(config == null ? List.of() : config.getStringList("Configuration.Talents.OnInvest"));
        this.onDivestSkill = getWrappedSkill(config == null ? List.of() : config.getStringList("Configuration.Talents.OnDivest"));
    }

    public void unload() {
        talentTrees.clear();
        talentLookup.clear();
        talentTreesByArchetype.clear();
        onInvestSkill = null;
        onDivestSkill = null;
        if (componentFactories != null) {
            componentFactories.clear();
        }
    }

    /**
     * Null or blank keys are ignored without a log. If a tree id is registered twice, the first
     * tree is kept. Talent ids in one tree that match without regard to case keep the first one
     * met while iterating, and a tree is indexed under each of its non-blank archetype ids.
     */
    public void registerTalentTree(String key, TalentTree talentTree) {
        final String normalizedKey = normalizeLookupKey(key);
        if (normalizedKey == null) {
            return;
        }
        if (talentTrees.containsKey(normalizedKey)) {
            Log.warn("Skipping duplicate talent tree id '" + key + "'. The first loaded tree will be kept.");
            return;
        }
        talentTrees.put(normalizedKey, talentTree);
        final Map<String, Talent> talentLookupMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        talentLookup.put(normalizedKey, talentLookupMap);
        for (Map.Entry<String, Talent> talentEntry : talentTree.getTalents().entrySet()) {
            String talentKey = talentEntry.getKey();
            Talent talent = talentEntry.getValue();
            if (talentLookupMap.containsKey(talentKey)) {
                Log.warn("Skipping duplicate talent '" + talentKey + "' in tree '" + key + "'.");
                continue;
            }
            talentLookupMap.put(talentKey, talent);
        }
        for (String archetypeId : talentTree.getAssociatedArchetypes()) {
            if (archetypeId == null || archetypeId.isBlank()) {
                continue;
            }
            talentTreesByArchetype.computeIfAbsent(archetypeId, ignored -> new HashSet<>()).add(talentTree);
        }
    }

    public Optional<TalentTree> getTalentTree(String key) {
        final String normalizedKey = normalizeLookupKey(key);
        if (normalizedKey == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(talentTrees.get(normalizedKey));
    }

    /**
     * The tree key is upper-cased and the talent key is matched case-insensitively, so ("warrior",
     * "Slash") finds the same talent as ("WARRIOR", "slash").
     */
    public Optional<Talent> getTalent(String treeKey, String talentKey) {
        final String normalizedTreeKey = normalizeLookupKey(treeKey);
        if (normalizedTreeKey == null || talentKey == null || talentKey.isBlank()) {
            return Optional.empty();
        }
        Map<String, Talent> talents = talentLookup.get(normalizedTreeKey);
        if (talents == null) {
            return Optional.empty();
        }
        return Optional.ofNullable(talents.get(talentKey));
    }

    public Collection<TalentTree> getTalentTrees() {
        // Returns an unmodifiable snapshot, so later registrations do not show up in it.
        return List.copyOf(talentTrees.values());
    }

    public Collection<TalentTree> getTalentTreesForArchetype(String archetypeId) {
        if (archetypeId == null || archetypeId.isBlank()) {
            return List.of();
        }
        // An unknown or blank archetype gives an empty set, and a known one gives an unmodifiable
        // copy.
        return Set.copyOf(talentTreesByArchetype.getOrDefault(archetypeId, Set.of()));
    }

    /**
     * Only a pack's talents.yml that exists as a regular file is read, and each top-level key in
     * it becomes one tree.
     */
    public void loadStandaloneTalentTrees() {
        for (Pack pack : getPlugin().getMythic().getPackManager().getPacks()) {
            File file = pack.getPackFile("talents.yml");
            if (file == null || !file.exists() || !file.isFile()) {
                continue;
            }
            registerTalentTreesFromFile(pack, file);
        }
    }

    private void registerTalentTreesFromFile(Pack pack, File file) {
        MythicConfigImpl fileConfig = new MythicConfigImpl(file);
        for (String treeId : fileConfig.getKeys()) {
            TalentTree tree = new TalentTree(pack, treeId, fileConfig.getNestedConfig(treeId));
            registerTalentTree(treeId, tree);
        }
    }

    /**
     * A null or empty name, or a null class, is ignored; registering an existing name replaces the
     * earlier class.
     */
    public void registerComponent(String name, Class<? extends TalentComponentFactory> factory) {
        if (name == null || name.isEmpty() || factory == null) return;
        getComponentFactories().put(name.toUpperCase(), factory);
    }

    /**
     * The factory class must have a public constructor that takes (Talent, MythicConfig,
     * MythicConfig). Any reflection failure is logged with its stack trace and returns null, which
     * Talent reports as an unknown component.
     */
    public TalentComponentFactory getTalentComponentFactory(String name, Talent talent, MythicConfig config, MythicConfig componentConfig) {
        if (name == null || name.isEmpty()) return null;
        final Class<? extends TalentComponentFactory> clazz = getComponentFactories().get(name.toUpperCase());
        if (clazz == null) return null;

        try {
            return clazz.getConstructor(Talent.class, MythicConfig.class, MythicConfig.class).newInstance(talent, config, componentConfig);
        } catch (Exception e) {
            MythicLogger.error("Failed to construct talent component {0}", name);
            e.printStackTrace();
        }

        return null;
    }

    private void registerDefaultComponents() {
        registerComponent("SPELL", SpellTalentComponent.Factory.class);
        registerComponent("STATS", StatTalentComponent.Factory.class);
        registerComponent("SPELLSTATS", SpellStatsTalentComponent.Factory.class);
    }

    public void runTalentInvestSkills(Profile profile, Archetype archetype, Talent talent, int currentRanks) {
        runTalentActionSkill(profile, archetype, talent, currentRanks, SpellSkillTriggers.TALENT_INVEST, onInvestSkill);
    }

    public void runTalentDivestSkills(Profile profile, Archetype archetype, Talent talent, int currentRanks) {
        runTalentActionSkill(profile, archetype, talent, currentRanks, SpellSkillTriggers.TALENT_DIVEST, onDivestSkill);
    }

    /**
     * All configured lines are combined into one skill, resolved against the talent-trees config
     * file.
     */
    private SkillMechanic getWrappedSkill(List<String> list) {
        if (list == null || list.isEmpty()) return null;
        return getPlugin().getMythic().getSkillManager().getWrappedSkill(Scope.TALENT_TREES.getFile(), list);
    }

    /**
     * Returns silently when the profile, its player data, the talent or the skill is missing.
     * Otherwise it exposes the tree, talent, point type, ranks (negative values become 0) and the
     * player's per-point cost as variables; for example, 3 ranks at cost 2 gives talent-ranks 3
     * and talent-point-cost 2. Archetype data is added only when an archetype is given.
     */
    private void runTalentActionSkill(Profile profile, Archetype archetype, Talent talent, int currentRanks, SkillTrigger trigger, SkillMechanic skill) {
        if (profile == null || profile.getPlayerData() == null || talent == null || skill == null) return;
        SkillMetadata data = getPlugin().getMythic().getSkillManager().getEventBus().buildSkillMetadata(trigger, profile.getPlayerData(), profile.getPlayerData().getEntity(), profile.getPlayerData().getLocation(), true);
        data.setMetadata("talent", talent);
        data.setMetadata("talenttree", talent.getTree());
        data.getVariables().putString("talenttree", talent.getTree().getTreeId());
        data.getVariables().putString("talent", talent.getId());
        data.getVariables().putString("point-type", talent.getTree().getPointType());
        data.getVariables().putFloat("talent-ranks", Math.max(0, currentRanks));
        data.getVariables().putFloat("talent-point-cost", Math.max(0, talent.getPointCost(profile.getPlayerData())));
        if (archetype != null) {
            data.setMetadata("archetype", archetype);
            data.getVariables().putString("archetype", archetype.getInternalName());
        }
        skill.execute(data);
    }

    private Map<String, Class<? extends TalentComponentFactory>> getComponentFactories() {
        if (componentFactories == null) {
            componentFactories = new ConcurrentHashMap<>();
        }
        return componentFactories;
    }

    /**
     * Null or blank keys give null, which the callers treat as not found; other keys are
     * upper-cased with Locale.ROOT, so "warrior" becomes "WARRIOR".
     */
    private static String normalizeLookupKey(String key) {
        if (key == null || key.isBlank()) {
            return null;
        }
        return key.toUpperCase(Locale.ROOT);
    }
}
