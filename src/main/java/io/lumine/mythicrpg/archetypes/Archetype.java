/*
 * Loads one archetype from its config section and keeps the parsed result for later lookups:
 * display data, level bounds, experience curve and sources, point rewards, an optional talent
 * tree, spell unlocks by level, base stats, stat modifiers, forced bindings, click-combo overrides
 * and skill mechanics grouped by trigger. All parsing runs in the constructor in a fixed order, so
 * startingLevel and maxLevel are set before point rewards and spell unlocks read them. Most
 * malformed list lines are skipped or logged one at a time, so one bad line does not stop the rest
 * of the archetype from loading. The map getters return the internal maps themselves, not copies.
 */
package io.lumine.mythicrpg.archetypes;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.mechanics.MetaSkillMechanic;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDoubleImpl;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.archetypes.talents.Talentable;
import io.lumine.mythicrpg.commands.spells.SpellUnlock;
import io.lumine.mythicrpg.experience.ExperienceCurve;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.Levelable;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboParser;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboPattern;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Archetype implements Comparable<Archetype>, Iconable, Levelable, StatSource, Talentable {

    private final ArchetypeManager manager;
    private final Pack pack;
    private final File file;
    private final String internalName;
    private String category;
    private String group;
    private String displayName;
    private Collection<String> description;
    private Optional<String> permission;
    protected ItemFactory icon;
    private int displayOrder;
    /**
     * Lowest level; it is also the default unlock level for spell unlocks that give none, and the
     * first level the cumulative getters sum from.
     */
    private int startingLevel = 1;
    private int maxLevel;
    private Optional<ExperienceCurve> experienceCurve;
    private Optional<ExperienceSourceGroup> experienceSources;
    private TalentTree talentTree;
    /**
     * Level mapped to reward key and amount, filled once by loadPointRewards.
     */
    private Map<Integer, Map<String, Integer>> pointRewards = Maps.newConcurrentMap();

    private Map<StatType, PlaceholderDouble> baseStats = Maps.newConcurrentMap();
    private Map<StatType, Map<StatModifierType, PlaceholderDouble>> statModifiers = Maps.newConcurrentMap();
    /**
     * Level mapped to the spells unlocked at that level; levels without unlocks have no entry.
     */
    private Map<Integer, Collection<SpellUnlock>> spellUnlocks = Maps.newConcurrentMap();
    private Map<Integer, String> forcedBindings = Maps.newConcurrentMap();
    private Map<Integer, ClickComboPattern> clickComboOverrides = Maps.newConcurrentMap();
    /**
     * Mechanics for each trigger in load order; entries are added only through saveSkill.
     */
    private Map<SkillTrigger, Queue<SkillMechanic>> mechanics = Maps.newConcurrentMap();

    /**
     * Set once in loadMechanics when at least one TIMER mechanic was stored.
     */
    private boolean usingTimers = false;

    @SuppressWarnings("unchecked")
    public Archetype(ArchetypeManager manager, Pack pack, File file, String internalName, MythicConfig config) {
        this.manager = manager;
        this.pack = pack;
        this.file = file;
        this.internalName = internalName;

        // Category, group and display name fall back to the internal name when unset.
        this.category = config.getString("Category", internalName);
        this.group = config.getString("Group", internalName);
        this.displayName = config.getString("Display", internalName);
        this.displayOrder = config.getInt("DisplayOrder", 0);
        this.description = config.getStringList("Description");
        this.icon = Iconable.get(this, config);
        // The Optional is empty when Permission is absent.
        this.permission = Optional.ofNullable(config.getString("Permission", null));

        // Defaults are 1 and 50; both must be read before loadPointRewards and the SpellUnlocks
        // loop, which use them.
        this.startingLevel = config.getInt("Leveling.MinLevel", 1);
        this.maxLevel = config.getInt("Leveling.MaxLevel", 50);
        // Curve and source group are resolved by name through the experience manager and kept as
        // the Optionals it returns.
        this.experienceCurve = manager.getPlugin().getExperienceManager().getCurve(config.getString("Leveling.ExperienceCurve"));
        this.experienceSources = manager.getPlugin().getExperienceManager().getSourceGroup(config.getString("Leveling.ExperienceSource"));
        loadPointRewards(config);

        // A talent tree is built and registered under the internal name only when TalentTree is
        // set; otherwise talentTree stays null.
        if (config.isSet("TalentTree")) {
            Log.info("TalentTree {0}", internalName);
            this.talentTree = new TalentTree(this, config.getNestedConfig("TalentTree"));
            manager.getPlugin().getTalentManager().registerTalentTree(internalName, this.talentTree);
        }

        // Each line is "spell[:spellLevel] [unlockLevel]": "Fireball:2 5" unlocks Fireball at
        // spell level 2 from level 5, and "Fireball" alone gives spell level 1 at the starting
        // level.
        for (String line : config.getStringList("SpellUnlocks")) {
            try {
                String[] split = line.split(" ");
                String spellName = split[0];
                int spellLevel = 1;
                int unlockLevel = startingLevel;

                // A bad spell level after the colon is ignored; spellName is already cut by then,
                // so "Fireball:x" keeps Fireball at spell level 1.
                if (spellName.contains(":")) try {
                    String[] spellSplit = spellName.split(":");
                    spellName = spellSplit[0];
                    spellLevel = Integer.parseInt(spellSplit[1]);
                } catch (Throwable ignored) {
                }

                // A non-numeric unlock level throws here, and the outer catch drops only this
                // line.
                if (split.length > 1) {
                    unlockLevel = Integer.valueOf(split[1]);
                }

                SpellUnlock unlock = new SpellUnlock(spellName, spellLevel);
                Collection<SpellUnlock> unlocks = spellUnlocks.computeIfAbsent(unlockLevel, (l) -> {
                    return new ArrayList<>();
                });
                unlocks.add(unlock);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        // Lines are "Stat amount"; a line with fewer than two tokens or an unknown stat name is
        // skipped without a log.
        for (String statLine : config.getStringList("BaseStats")) {
            String[] split = MythicLineConfigImpl.unparseBlock(statLine).split(" ");
            if (split.length < 2) continue;
            String statName = split[0];
            PlaceholderDoubleImpl amount = (PlaceholderDoubleImpl) PlaceholderDouble.of(split[1]);
            Optional<StatType> maybeStat = manager.getPlugin().getMythic().getStatManager().getStat(statName);
            if (maybeStat.isEmpty()) continue;

            StatType stat = maybeStat.get();
            baseStats.put(stat, amount);
        }

        // Lines are "Stat value [operation]", and a missing operation means ADDITIVE, so "Health
        // 10" adds 10; a missing value token throws and only that line is skipped.
        for (String statLine : config.getStringList("StatModifiers")) {
            try {
                String[] split = MythicLineConfigImpl.unparseBlock(statLine).split(" ");
                String statName = split[0];
                PlaceholderDouble value = PlaceholderDouble.of(split[1]);
                Optional<StatType> maybeStat = manager.getPlugin().getMythic().getStatManager().getStat(statName);
                if (maybeStat.isEmpty()) continue;

                StatType stat = maybeStat.get();
                StatModifierType operation;
                if (split.length > 2) {
                    operation = StatModifierType.get(split[2]);
                } else {
                    operation = StatModifierType.ADDITIVE;
                }

                // Each stat gets a LinkedHashMap keyed by operation, so a later line with the same
                // stat and operation replaces the earlier value.
                statModifiers.computeIfAbsent(stat, (t) -> Maps.newLinkedHashMap()).put(operation, value);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Lines are "slot spell", such as "1 Fireball"; a later line for the same slot overwrites
        // the earlier one, and bad lines are logged and skipped.
        for (String line : config.getStringList("Bindings")) {
            try {
                String[] parts = line.split(" ");
                int binding = Integer.parseInt(parts[0].trim());
                String spell = parts[1].trim();
                forcedBindings.put(binding, spell);
            } catch (Throwable ex) {
                MythicLogger.error("Invalid Bindings configuration {0} in archetype {1}", line, getInternalName());
                ex.printStackTrace();
            }
        }

        // Lines are "slot combo"; the combo text goes through ClickComboParser, and a line it
        // cannot parse is logged and skipped.
        for (String line : config.getStringList("ClickCombos")) {
            try {
                String[] parts = line.split(" ");
                int slot = Integer.parseInt(parts[0].trim());
                String combo = parts[1].trim();
                Optional<ClickComboPattern> maybePattern = ClickComboParser.parse(combo);

                if (maybePattern.isEmpty()) {
                    MythicLogger.error("Invalid ClickCombos configuration {0} in archetype {1}", line, getInternalName());
                    continue;
                }

                clickComboOverrides.put(slot, maybePattern.get());
            } catch (Throwable ex) {
                MythicLogger.error("Invalid ClickCombos configuration {0} in archetype {1}", line, getInternalName());
            }
        }

        // Mechanics are loaded last, after every other section.
        this.loadMechanics(config);
    }

    /**
     * Sorts each Skills line into a trigger queue: ~onTimer lines go under TIMER with their
     * interval, ~onSignal lines under SIGNAL, and the rest under the mechanic's own trigger. Lines
     * the skill manager cannot turn into a mechanic are dropped.
     */
    private void loadMechanics(MythicConfig config) {
        SkillExecutor sm = MythicBukkit.inst().getSkillManager();

        for (String s : config.getStringList("Skills")) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "Loading mechanic line: {0}", s);
            s = MythicLineConfigImpl.unparseBlock(s);
            SkillMechanic ms = sm.getMechanic(s);
            int interval = 1;
            if (ms != null) {
                // "~onTimer:20" sets interval 20; when no digits follow, group(1) throws and the
                // line is skipped.
                if (s.contains("~onTimer")) {
                    Pattern Rpattern = Pattern.compile("~onTimer:([0-9]+)");
                    Matcher Rmatcher = Rpattern.matcher(s);
                    Rmatcher.find();

                    try {
                        interval = Integer.parseInt(Rmatcher.group(1));
                    } catch (Exception ex) {
                        continue;
                    }

                    ms.setTimerInterval(interval);
                    this.saveSkill(SkillTriggers.TIMER, ms);
                } else if (s.contains("~onSignal:")) {
                    Pattern Rpattern = Pattern.compile("~onSignal:([a-zA-Z0-9_-]*)");
                    Matcher Rmatcher = Rpattern.matcher(s);
                    Rmatcher.find();

                    String id;
                    try {
                        id = Rmatcher.group(1);
                    } catch (Exception ex) {
                        continue;
                    }

                    this.saveSkill(SkillTriggers.SIGNAL, ms);
                } else {
                    this.saveSkill(ms.getTrigger(), ms);
                }
            }
        }

        // InitSkills, QuitSkills and LevelSkills each become one wrapped meta-skill, stored under
        // CLASS_GAIN, CLASS_LOSS and LEVEL_UP respectively; an empty list adds nothing.
        List<String> initSkills = config.getStringList("InitSkills");
        if (!initSkills.isEmpty()) {
            MetaSkillMechanic metaSkill = sm.getWrappedSkill(this.file, initSkills);
            if (metaSkill != null) {
                this.saveSkill(SpellSkillTriggers.CLASS_GAIN, metaSkill);
            }
        }

        List<String> quitSkills = config.getStringList("QuitSkills");
        if (!quitSkills.isEmpty()) {
            MetaSkillMechanic metaSkill = sm.getWrappedSkill(this.file, quitSkills);
            if (metaSkill != null) {
                this.saveSkill(SpellSkillTriggers.CLASS_LOSS, metaSkill);
            }
        }

        List<String> levelSkills = config.getStringList("LevelSkills");
        if (!levelSkills.isEmpty()) {
            MetaSkillMechanic metaSkill = sm.getWrappedSkill(this.file, levelSkills);
            if (metaSkill != null) {
                this.saveSkill(SpellSkillTriggers.LEVEL_UP, metaSkill);
            }
        }

        if (this.mechanics.containsKey(SkillTriggers.TIMER)) {
            this.usingTimers = true;
        }

        // The logged count is the number of distinct triggers, not the number of mechanics.
        Log.info("* Loaded Archetype {0} with {1} mechanics", this.internalName, this.mechanics.size());
    }

    /**
     * Appends to the trigger's queue and creates the queue on first use, so mechanics keep their
     * config order within a trigger.
     */
    private void saveSkill(SkillTrigger trigger, SkillMechanic skill) {
        if (!this.mechanics.containsKey(trigger)) {
            this.mechanics.put(trigger, new LinkedList<>());
        }

        this.mechanics.get(trigger).add(skill);
    }

    /**
     * Collects unlocks for every level from startingLevel up to level inclusive, in level order:
     * with start 1, unlocks at levels 1 and 5, and level 4, only the level-1 unlocks come back. A
     * level below startingLevel gives an empty list.
     */
    public Collection<SpellUnlock> getCumulativeSpellUnlock(int level) {
        Collection<SpellUnlock> ret = Lists.newArrayList();

        for (int i = this.startingLevel; i <= level; ++i) {
            ret.addAll(this.getSpellUnlocks(i));
        }

        return ret;
    }

    /**
     * Returns the stored list itself, or a shared empty list for a level without unlocks.
     */
    public Collection<SpellUnlock> getSpellUnlocks(int level) {
        return spellUnlocks.getOrDefault(level, Collections.EMPTY_LIST);
    }

    public Map<String, Integer> getPointRewards(int level) {
        // Returns the stored map itself, or an empty map for a level without rewards.
        return pointRewards.getOrDefault(level, Collections.emptyMap());
    }

    /**
     * Sums each reward key from startingLevel to level; keys merge case-insensitively, so "A"=2 at
     * level 2 and "a"=3 at level 4 give 5 at level 4, kept under the first spelling seen, "A".
     */
    public Map<String, Integer> getCumulativePointRewards(int level) {
        Map<String, Integer> rewards = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (int i = startingLevel; i <= level; i++) {
            for (Map.Entry<String, Integer> entry : getPointRewards(i).entrySet()) {
                rewards.merge(entry.getKey(), entry.getValue(), Integer::sum);
            }
        }
        return rewards;
    }

    /**
     * Delegates parsing to ArchetypePointRewardParser with the file, name and level bounds, then
     * adds its level map into pointRewards.
     */
    private void loadPointRewards(MythicConfig config) {
        pointRewards.putAll(ArchetypePointRewardParser.load(
                file,
                internalName,
                startingLevel,
                maxLevel,
                manager.getPlugin().getAttributePointManager()
        ));
    }

    @Override
    public int compareTo(Archetype other) {
        // Orders by displayOrder, then by display name ignoring case, so "beta" and "Alpha" with
        // order 0 put Alpha first.
        int cmp = Integer.compare(this.displayOrder, other.displayOrder);
        if (cmp == 0) {
            return this.displayName.compareToIgnoreCase(other.displayName);
        }
        return cmp;
    }

    @Override
    public Pack getPack() {
        return this.pack;
    }

    @Override
    public String getInternalName() {
        return this.internalName;
    }

    public String getCategory() {
        return this.category;
    }

    public String getGroup() {
        return this.group;
    }

    @Override
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public Collection<String> getDescription() {
        return this.description;
    }

    public Optional<String> getPermission() {
        return this.permission;
    }

    public ItemFactory getIcon() {
        return this.icon;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    @Override
    public int getStartingLevel() {
        return this.startingLevel;
    }

    @Override
    public int getMaxLevel() {
        return this.maxLevel;
    }

    public Optional<ExperienceCurve> getExperienceCurve() {
        return experienceCurve;
    }

    public Optional<ExperienceSourceGroup> getExperienceSources() {
        return experienceSources;
    }

    @Override
    public TalentTree getTalentTree() {
        return this.talentTree;
    }

    public Map<Integer, Map<String, Integer>> getPointRewards() {
        return this.pointRewards;
    }

    public Map<StatType, PlaceholderDouble> getBaseStats() {
        return this.baseStats;
    }

    public Map<StatType, Map<StatModifierType, PlaceholderDouble>> getStatModifiers() {
        return this.statModifiers;
    }

    public Map<Integer, String> getForcedBindings() {
        return this.forcedBindings;
    }

    public Map<Integer, ClickComboPattern> getClickComboOverrides() {
        return this.clickComboOverrides;
    }

    public Map<SkillTrigger, Queue<SkillMechanic>> getMechanics() {
        return this.mechanics;
    }

    public boolean isUsingTimers() {
        return this.usingTimers;
    }
}
