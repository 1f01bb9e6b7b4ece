/*
 * Turns one skill definition's configuration into a castable, levelled spell, and runs its checks,
 * costs and execution. The constructor reads every setting once and builds a pointer mechanic from
 * the trigger and targeter text. It also fills the modifier, stat and learn-condition collections,
 * and schedules reagent lookup for the next tick. Casting runs through isUsable, which checks
 * profile, cooldown, conditions, reagents and targets in that order. The execute methods then run
 * the skill, spend the reagents and report the cast to the profile. Descriptions and stat
 * contributions are worked out per level through a "spell" metadata entry or the level passed in.
 */
package io.lumine.mythicrpg.skills;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.api.skills.SkillCaster;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.config.MythicLineConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.lumine.mythic.core.skills.MetaSkill;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.SkillTargeter;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythic.core.skills.placeholders.PlaceholderContext;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatSource;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.targeters.IEntitySelector;
import io.lumine.mythic.core.skills.targeters.ILocationSelector;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.events.MythicSpellCastEvent;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.menus.spells.GenericSpellButton;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.profiles.casting.SpellCastManager;
import io.lumine.mythicrpg.profiles.casting.SpellCastOptions;
import io.lumine.mythicrpg.skills.modifiers.FormulaicSpellModifier;
import io.lumine.mythicrpg.skills.modifiers.SimpleSpellModifier;
import io.lumine.mythicrpg.skills.modifiers.SpellModifier;
import io.lumine.mythicrpg.skills.reagents.InvalidReagent;
import io.lumine.mythicrpg.skills.stats.SpellStat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.bukkit.entity.Player;

/**
 * A spell wraps one skill and keeps the settings parsed from it, such as levels, binding, click
 * combos, modifiers, stat contributions, reagents and learn conditions. It is ordered for display
 * by compareTo and serves as the stat source for its own contributions.
 */
public class Spell implements Cloneable, Comparable<Spell>, Iconable, StatSource {

    /**
     * Manager that gives access to the plugin, the profiles and the cast manager used during
     * casting.
     */
    private final SpellManager manager;
    protected final String internalName;
    protected final MetaSkill mythicSkill;
    /**
     * Mechanic built in the constructor from a "pointer{}" line; createActiveMetadata uses it to
     * resolve targets.
     */
    protected final SkillMechanic skillPointer;

    protected String displayName;
    protected int displayOrder;
    protected ItemFactory icon;
    /**
     * Field starts as USE; the constructor replaces it with the pointer's parsed trigger and maps
     * DEFAULT back to USE.
     */
    protected SkillTrigger trigger = SkillTriggers.USE;
    /**
     * Interval parsed from a TIMER trigger; stays 0 for any other trigger or when no number can be
     * parsed.
     */
    protected int timerInterval = 0;
    protected List<PlaceholderString> description = new ArrayList<>();
    protected List<String> killMessages = new ArrayList<>();
    /**
     * Keyed by each modifier's own key, in configuration order; a later modifier with the same key
     * replaces an earlier one.
     */
    protected Map<String, SpellModifier> spellModifiers = new LinkedHashMap<>();
    protected Map<StatType, SpellStat> statContributions = new LinkedHashMap<>();
    protected int maxLevel = 1;
    protected boolean global;
    protected boolean bindable;
    protected List<String> clickCombos = new ArrayList<>();
    protected SpellCastOptions castOptions;
    protected List<SkillCondition> learnConditions = new ArrayList<>();
    protected List<String> childSpells = new ArrayList<>();
    private GenericSpellButton genericButton;
    /**
     * Zero-based hotbar slot after the constructor's conversion; negative values mean no usable
     * binding slot.
     */
    protected int actionBarSlot = -1;

    /**
     * Filled one tick after construction by scheduled tasks, so it stays empty until those tasks
     * run.
     */
    protected Map<String, SpellReagent> reagents = new HashMap<>();

    public Spell(SpellManager manager, MetaSkill skill) {
        this.manager = manager;
        this.internalName = skill.getInternalName();
        this.mythicSkill = skill;

        MythicConfig mc = skill.getConfig();
        // Global flag and cast options are read before everything else; castOptions later decides
        // whether an active cast is instant.
        this.global = mc.getBoolean("Global", false);
        this.castOptions = SpellCastOptions.from(mc);

        // Display name
        this.displayName = mc.getString("Display", this.internalName);
        // Colour codes are applied here, so the stored name holds colour codes and those codes
        // take part in compareTo's name comparison.
        this.displayName = Text.colorizeLegacy(this.displayName);
        this.displayOrder = mc.getInt("DisplayOrder", 0);

        // Description
        this.description = mc.getStringList("Description").stream().map(PlaceholderString::of).toList();

        // Kill messages
        this.killMessages = mc.getStringList("KillMessages");

        // Upgradable
        this.maxLevel = mc.getInteger("Upgrades", 1);
        // Later keys override earlier ones. Given "Upgrades: 3" and "Level.Maximum: 5", the result
        // is 5; with none of the four keys set, maxLevel stays 1.
        this.maxLevel = mc.getInteger("Upgrades.Max", this.maxLevel);
        this.maxLevel = mc.getInteger("Upgrades.Amount", this.maxLevel);
        this.maxLevel = mc.getInteger("Level.Maximum", this.maxLevel);

        // Turns the trigger text into the "~onXXX" form. For example, "onTimer:20" becomes
        // "ONTIMER:20", then "TIMER:20", then "~onTIMER:20", and the default "~onCombat" becomes
        // "~onCOMBAT".
        String strTrigger = mc.getString("Trigger", "~onCombat").toUpperCase();
        if (strTrigger.startsWith("~")) strTrigger = strTrigger.substring(1);
        if (strTrigger.startsWith("ON")) strTrigger = strTrigger.substring(2);
        strTrigger = "~on" + strTrigger;

        String strTargeter = mc.getString("Targeter", "@self");
        // A bare targeter such as "self" gets the "@" prefix and becomes "@self".
        if (!strTargeter.startsWith("@")) strTargeter = "@" + strTargeter;

        // Builds a mechanic line such as "pointer{} @self ~onCOMBAT" so the skill library parses
        // both the targeter and the trigger; the trigger field then comes from that parse.
        String line = "pointer{} " + strTargeter + " " + strTrigger;
        MythicLineConfig mlc = new MythicLineConfigImpl(line);
        this.skillPointer = new SpellPointer(this.mythicSkill, line, mlc);
        this.trigger = this.skillPointer.getTrigger();

        this.childSpells = mc.getStringList("ChildSpells");

        // The interval is read from the normalized text, so "~onTIMER:20" gives 20.
        if (this.getTrigger() == SkillTriggers.TIMER) {
            Pattern Rpattern = Pattern.compile("TIMER:([0-9]+)");
            Matcher Rmatcher = Rpattern.matcher(strTrigger);
            // The find result is not checked. If the text has no digits, group(1) throws, the
            // catch logs an error and timerInterval keeps 0.
            Rmatcher.find();
            try {
                this.timerInterval = Integer.parseInt(Rmatcher.group(1));
            } catch (Exception e) {
                Log.error("Error parsing Timer skill, invalid interval specified (must be an integer). AbstractSkill=" + this.internalName);
            }
        }

        // A DEFAULT trigger is treated as a manual-use spell.
        if (this.trigger == SkillTriggers.DEFAULT) {
            this.trigger = SkillTriggers.USE;
        }

        // Binding and click combos
        this.bindable = mc.getBoolean("Bindable", false);
        // Binding is read as a 1-based slot and moved to 0-based. Binding 1 gives 0, 9 gives 8,
        // and 10 or higher gives -1. With no Binding key, the default -1 is decremented to -2.
        this.actionBarSlot = mc.getInteger("Binding", this.actionBarSlot);
        this.actionBarSlot--;
        if (this.actionBarSlot > 8) this.actionBarSlot = -1;
        // Combos from the ClickCombos list come first, then a single non-blank ClickCombo value is
        // appended after them.
        this.clickCombos.addAll(mc.getStringList("ClickCombos"));
        String singleCombo = mc.getString("ClickCombo", null);
        if (singleCombo != null && !singleCombo.isBlank()) this.clickCombos.add(singleCombo);

        // Spell Modifiers
        if (mc.isConfigurationSection("Modifiers")) {
            for (String modifierNode : mc.getKeys("Modifiers")) {
                SimpleSpellModifier modifier = new SimpleSpellModifier(this, modifierNode, mc.getNestedConfig("Modifiers." + modifierNode));
                this.spellModifiers.put(modifier.getKey(), modifier);
            }
        } else if (mc.isList("Modifiers")) {
            for (String modifierLine : mc.getStringList("Modifiers")) {
                FormulaicSpellModifier modifier = new FormulaicSpellModifier(this, modifierLine);
                this.spellModifiers.put(modifier.getKey(), modifier);
            }
        }

        // Each child of Stats must name a known stat; unknown names are logged and skipped, and
        // known ones become a SpellStat read from that child section.
        if (mc.isConfigurationSection("Stats")) {
            for (String statNode : mc.getKeys("Stats")) {
                Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(statNode);
                if (maybeStat.isEmpty()) {
                    MythicLogger.error("Unknown stat ''{0}'' on spell ''{1}''", statNode, this.internalName);
                    continue;
                }
                StatType statType = maybeStat.get();
                SpellStat spellStat = new SpellStat(statType, mc.getNestedConfig("Stats." + statNode));
                this.statContributions.put(statType, spellStat);
            }
        }

        // The icon and generic menu button are built after all other fields are set, because both
        // receive this spell.
        this.icon = Iconable.get(this, mc);
        this.genericButton = new GenericSpellButton(manager, this);

        Log.info("Loading Reagents...");
        List<String> costs = mc.getStringList("Cost");
        // Each cost line gets its own task; rName is copied into a final local so the lambda
        // captures it.
        for (String s : costs) {
            final String rName = s;

            // Reagents are resolved one tick later
            Schedulers.sync().runLater(() -> {
                SpellReagent sr = SpellReagent.getReagent(rName);
                // Unresolvable costs come back as InvalidReagent and are dropped; two costs with
                // the same internal name keep only the later one.
                if (!(sr instanceof InvalidReagent)) {
                    this.reagents.put(sr.getInternalName(), sr);
                }
            }, 1L);
        }

        List<String> nTConditions = mc.getStringList("LearnConditions");
        for (String s : nTConditions) {
            // Each line is unparsed before the condition lookup; InvalidCondition results are
            // dropped, so an unknown condition never blocks learning.
            s = MythicLineConfigImpl.unparseBlock(s);
            SkillCondition sc = MythicBukkit.inst().getSkillManager().getCondition(s);
            if (!(sc instanceof InvalidCondition)) {
                this.learnConditions.add(sc);
            }
        }
    }

    /**
     * Lower-cased internal name, used as the name a spell is cast by.
     */
    public String getCastableName() {
        return this.internalName.toLowerCase();
    }

    @Override
    public List<String> getDescription() {
        // The no-argument form renders the description at level 1 with no caster.
        return Lists.newArrayList(getDescription(1));
    }

    public Collection<String> getDescription(int level) {
        return getDescription(level, null);
    }

    public Collection<String> getDescription(int level, SkillCaster caster) {
        // Builds USE-trigger metadata with the caster and its entity (or nulls) and attaches a
        // SpellPlaceholderContext for the given level under the "spell" key.
        SkillMetadataImpl meta = new SkillMetadataImpl(SkillTriggers.USE, caster, caster == null ? null : caster.getEntity());
        meta.setMetadata("spell", new SpellPlaceholderContext(this, level));
        return getDescription(meta);
    }

    public Collection<String> getDescription(LearnedSkill learnedSkill) {
        // A null learned skill falls back to the level-1 description.
        if (learnedSkill == null) return getDescription();
        return getDescription(learnedSkill.getActiveMetadata());
    }

    public Collection<String> getDescription(SkillMetadata metadata) {
        // Null metadata is replaced by empty USE metadata. A missing "spell" entry is filled with
        // level 1, which mutates the metadata the caller passed in.
        SkillMetadata meta = metadata != null ? metadata : new SkillMetadataImpl(SkillTriggers.USE, null, null);
        if (meta.getMetadata("spell").isEmpty()) meta.setMetadata("spell", new SpellPlaceholderContext(this, 1));
        return getDescription(PlaceholderContext.builder().meta(meta).build());
    }

    /**
     * Every overload ends here: each non-null line is resolved against the placeholder context, in
     * configuration order.
     */
    private Collection<String> getDescription(PlaceholderContext context) {
        List<String> description = Lists.newArrayList();
        for (PlaceholderString line : this.description) {
            if (line == null) continue;
            description.add(line.get(context));
        }
        return description;
    }

    public MythicConfig getSkillConfig() {
        return this.mythicSkill.getConfig();
    }

    public SpellModifier getModifier(String modifier) {
        return this.spellModifiers.get(modifier);
    }

    public void applyStatsToProfile(Profile profile, int level) {
        // Nothing happens for a spell without stat contributions or a profile without player data,
        // and in that case no runtime effect is tracked either.
        if (this.statContributions.isEmpty() || profile.getPlayerData() == null) return;
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        // Registers removeStatsFromProfile as the cleanup for this spell's effect before the
        // values are written.
        profile.trackRuntimeEffect(this, () -> removeStatsFromProfile(profile));
        for (Map.Entry<StatType, SpellStat> entry : this.statContributions.entrySet()) {
            SpellStat spellStat = entry.getValue();
            double value = spellStat.getValue(level);
            // Values go in silently, keyed by this spell as source, so dirty stats are
            // recalculated once after the loop instead of once per stat.
            statRegistry.putValueSilently(entry.getKey(), this, spellStat.getOperation(), value);
        }
        statRegistry.updateDirtyStats();
    }

    public void removeStatsFromProfile(Profile profile) {
        if (this.statContributions.isEmpty() || profile.getPlayerData() == null) return;
        StatRegistry statRegistry = profile.getPlayerData().getStatRegistry();
        // Removes only the stat types this spell contributes, then recalculates once and stops
        // tracking the runtime effect.
        for (StatType statType : this.statContributions.keySet()) {
            statRegistry.removeValueSilently(statType, this);
        }
        statRegistry.updateDirtyStats();
        profile.untrackRuntimeEffect(this);
    }

    public int getActionBarBinding() {
        return this.actionBarSlot;
    }

    public boolean hasKillMessages() {
        return !this.killMessages.isEmpty();
    }

    public Optional<String> getKillMessage() {
        if (!hasKillMessages()) return Optional.empty();
        String s;
        // The configured kill-message prefix is put in front of the chosen message.
        String prefix = getManager().getMythicMobs().getConfiguration().getKillMessagePrefix();
        if (this.killMessages.size() == 1) {
            s = prefix + this.killMessages.get(0);
        } else {
            // With two or more messages, one is picked at random.
            s = prefix + this.killMessages.get(Numbers.randomInt(killMessages.size()));
        }
        return Optional.of(s);
    }

    public boolean isLearnable(Profile profile) {
        // Every learn condition must pass against the player's entity; the loop stops at the first
        // failure, and an empty list makes the spell learnable.
        boolean learnable = true;
        for (SkillCondition condition : this.learnConditions) {
            if (!condition.evaluateEntity(profile.getPlayerData().getEntity())) {
                learnable = false;
                break;
            }
        }
        return learnable;
    }

    public boolean isUsable(SkillMetadata meta) {
        return isUsable(meta, true);
    }

    public boolean isUsable(SkillMetadata meta, boolean checkReagents) {
        // The caster's entity is cast to a Bukkit Player to look up its profile wrapper; with no
        // active profile the spell is not usable.
        Player playerCaster = ((Player) meta.getCaster().getEntity().asPlayer().getBukkitEntity());
        ProfileWrapper profileWrapper = getManager().getPlugin().getProfileManager().getProfile(playerCaster);
        if (profileWrapper.getActiveProfile().isEmpty()) return false;
        Profile profile = profileWrapper.getActiveProfile().get();

        // Spell Cooldowns
        if (this.getMythicSkill().onCooldown(meta.getCaster())) {
            // The failure message is sent only when the cause is a manual USE, so passive or timed
            // triggers fail quietly.
            if (meta.getCause() == SkillTriggers.USE) {
                meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_COOLDOWN));
            }
            return false;
        }

        // Trigger Conditions
        if (this.getMythicSkill().getConditionsTrigger() != null) {
            for (SkillCondition mc : this.getMythicSkill().getConditionsTrigger()) {
                if (!mc.evaluateTrigger(meta)) {
                    if (meta.getCause() == SkillTriggers.USE) {
                        meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_CONDITIONS));
                    }
                    MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: TriggerConditions failed.");
                    return false;
                }
            }
        }

        // Usable Conditions
        if (this.getMythicSkill().getConditions() != null) {
            for (SkillCondition mc : this.getMythicSkill().getConditions()) {
                if (!mc.evaluateCaster(meta)) {
                    if (meta.getCause() == SkillTriggers.USE) {
                        meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_CONDITIONS));
                    }
                    MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: Conditions failed.");
                    return false;
                }
            }
        }

        // Target Conditions
        if (this.getMythicSkill().getConditionsTarget() != null) {
            for (SkillCondition mc : this.getMythicSkill().getConditionsTarget()) {
                if (!mc.evaluateTargets(meta)) {
                    if (meta.getCause() == SkillTriggers.USE) {
                        meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_NO_TARGET));
                    }
                    MythicLogger.debug(MythicLogger.DebugLevel.SKILL_CHECK, "! Skill not usable: TargetConditions pruned all targets.");
                    return false;
                }
            }
        }

        // Reagents
        if (checkReagents && !hasReagents(profile, meta, true)) {
            return false;
        }

        // Targeter
        if (this.mythicSkill.getTargeter().isPresent()) {
            SkillTargeter targeter = this.mythicSkill.getTargeter().get();
            if (targeter instanceof IEntitySelector) {
                if (meta.getEntityTargets().isEmpty()) {
                    meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_NO_TARGET));
                    return false;
                }
            } else if (targeter instanceof ILocationSelector) {
                if (meta.getLocationTargets().isEmpty()) {
                    meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_NO_TARGET));
                    return false;
                }
            }
        }

        return true;
    }

    public SkillMetadata createActiveMetadata(LearnedSkill learnedSkill) {
        // Resolves the pointer's targets on the learned skill's active metadata, producing the
        // metadata that usability checks and execution use.
        return this.skillPointer.evaluateTargets(learnedSkill.getActiveMetadata());
    }

    public boolean hasReagents(Profile profile, SkillMetadata meta, boolean notify) {
        // Every reagent must be held; the first missing one returns false and, when notify is set
        // and the cause is USE, messages the caster.
        for (SpellReagent sr : reagents.values()) {
            if (!sr.has(profile, meta)) {
                if (notify && meta.getCause() == SkillTriggers.USE) {
                    meta.getCaster().getEntity().asPlayer().sendMessage(RPGLang.get(RPGLang.LangKey.SPELL_CAST_FAILED_REAGENTS));
                }
                return false;
            }
        }
        return true;
    }

    public void consumeReagents(Profile profile) {
        consumeReagents(profile, null);
    }

    public void consumeReagents(Profile profile, SkillMetadata meta) {
        // Spends every reagent; the one-argument form passes null metadata to each reagent.
        reagents.values().forEach(r -> r.consume(profile, meta));
    }

    public void refundReagents(Profile profile) {
        refundReagents(profile, null);
    }

    public void refundReagents(Profile profile, SkillMetadata meta) {
        // Returns every reagent; the one-argument form passes null metadata, mirroring
        // consumeReagents.
        reagents.values().forEach(r -> r.refund(profile, meta));
    }

    /**
     * Execute this spell as a manual active cast. This respects the global cooldown,
     * usability checks, cast time and spell cast events.
     */
    public boolean executeAsActive(LearnedSkill learnedSkill) {
        return executeAsActive(learnedSkill, false);
    }

    /**
     * Execute this spell as a manual active cast with explicit instant handling.
     *
     * @param ignoreCastTime whether to skip the cast time and execute immediately
     */
    public boolean executeAsActive(LearnedSkill learnedSkill, boolean ignoreCastTime) {
        // The global cooldown check comes before any targeting, so a blocked cast resolves no
        // targets.
        Player player = learnedSkill.getProfile().getPlayer();
        SpellCastManager spellCastManager = manager.getPlugin().getProfileManager().getCastingManager().getSpellCastManager();

        if (spellCastManager.isOnGlobalCooldown(player)) {
            RPGLang.send(player, RPGLang.LangKey.SPELL_CAST_FAILED_GLOBAL_COOLDOWN);
            return false;
        }

        SkillMetadata data = createActiveMetadata(learnedSkill);
        // A non-instant cast is handed to the cast manager, and the global cooldown starts only if
        // the cast actually began; the usability check and execution are not run on this path.
        if (!ignoreCastTime && !castOptions.isInstant(data)) {
            boolean started = spellCastManager.startCast(learnedSkill, data);
            if (started) spellCastManager.triggerGlobalCooldown(player);
            return started;
        }

        // An instant or forced cast must pass isUsable. On success, reagents are consumed, the
        // global cooldown starts and the instant completion is reported.
        if (isUsable(data)) {
            boolean success = executeCompletedActive(learnedSkill, data, true);
            if (success) {
                spellCastManager.triggerGlobalCooldown(player);
                spellCastManager.fireInstantComplete(learnedSkill, data);
            }
            return success;
        }
        return false;
    }

    /**
     * Execute the spell with already-created active metadata, firing the cast event
     * and optionally consuming reagents.
     */
    public boolean executeCompletedActive(LearnedSkill learnedSkill, SkillMetadata data, boolean consumeReagents) {
        Profile profile = learnedSkill.getProfile();
        // The cast event is fired before the skill runs, so a listener that cancels it stops the
        // execution, the reagent spending and the profile update.
        MythicSpellCastEvent event = new MythicSpellCastEvent(profile.getPlayer(), profile, learnedSkill, this, learnedSkill.getLevel(), data);
        Events.call(event);
        if (event.isCancelled()) return false;

        this.mythicSkill.execute(data);
        // Reagents are spent after the skill has executed, and only when the caller asks for it.
        if (consumeReagents) consumeReagents(profile, data);
        profile.onSpellCast(this, learnedSkill.getLevel());
        return true;
    }

    public boolean executeAsPassive(SkillMetadata data) {
        // Passive execution runs the full usability check, reagents included, but fires no cast
        // event and starts no global cooldown.
        if (isUsable(data)) {
            this.mythicSkill.execute(data);
            // Reagents are spent only for a player caster with an active profile.
            if (data.getCaster().getEntity().isPlayer()) {
                Player playerCaster = ((Player) data.getCaster().getEntity().asPlayer().getBukkitEntity());
                ProfileWrapper profileWrapper = getManager().getPlugin().getProfileManager().getProfile(playerCaster);
                if (profileWrapper.getActiveProfile().isPresent()) {
                    Profile profile = profileWrapper.getActiveProfile().get();
                    consumeReagents(profile, data);
                }
            }
        }
        return false;
    }

    @Override
    public int compareTo(Spell other) {
        // Sorts by displayOrder first, then by display name ignoring case. For example, order 0
        // "Fire" comes before order 0 "ice", and both come before order 1 "Arcane".
        int cmp = Integer.compare(this.displayOrder, other.displayOrder);
        if (cmp == 0) {
            return this.displayName.compareToIgnoreCase(other.displayName);
        }
        return cmp;
    }

    public Pack getPack() {
        return this.mythicSkill.getPack();
    }

    public SpellManager getManager() {
        return manager;
    }

    /**
     * @return the internalName
     */
    public String getInternalName() {
        return internalName;
    }

    /**
     * @return the mythicSkill
     */
    public MetaSkill getMythicSkill() {
        return mythicSkill;
    }

    /**
     * @return the skillPointer
     */
    public SkillMechanic getSkillPointer() {
        return skillPointer;
    }

    /**
     * @return the displayName
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * @return the displayOrder
     */
    public int getDisplayOrder() {
        return displayOrder;
    }

    /**
     * @return the icon
     */
    public ItemFactory getIcon() {
        return icon;
    }

    /**
     * @return the trigger
     */
    public SkillTrigger getTrigger() {
        return trigger;
    }

    /**
     * @return the timerInterval
     */
    public int getTimerInterval() {
        return timerInterval;
    }

    /**
     * @return the spellModifiers
     */
    public Map<String, SpellModifier> getSpellModifiers() {
        // Returns the live map, so changes made by callers change this spell's modifiers.
        return spellModifiers;
    }

    /**
     * @return the statContributions
     */
    public Map<StatType, SpellStat> getStatContributions() {
        return statContributions;
    }

    /**
     * @return the maxLevel
     */
    public int getMaxLevel() {
        return maxLevel;
    }

    /**
     * @return the global
     */
    public boolean isGlobal() {
        return global;
    }

    /**
     * @return the bindable
     */
    public boolean isBindable() {
        return bindable;
    }

    /**
     * @return list of click combo patterns bound to this spell
     */
    public List<String> getClickCombos() {
        return clickCombos;
    }

    /**
     * @return parsed cast options declared on the spell.
     */
    public SpellCastOptions getCastOptions() {
        return castOptions;
    }

    /**
     * @return list of child spells
     */
    public List<String> getChildSpells() {
        return childSpells;
    }

    /**
     * @return the genericButton
     */
    public GenericSpellButton getGenericButton() {
        return genericButton;
    }

    public Map<String, SpellReagent> getReagents() {
        // Returns the live reagent map; it stays empty until the tasks scheduled in the
        // constructor have run.
        return reagents;
    }

}
