/*
 * Holds one player's RPG progression and rebuilds the live game effects that come from it. The
 * progression covers selected and unlocked archetypes per group, learned spells with their
 * sources, talent allocations, point pools, resources, hotbar bindings and waystones. The SQL
 * constructor fills the persistent maps, then initialize builds the transient state: loaded
 * archetypes, experience subscriptions, active talent trees, castable and passive spells, and the
 * quickcaster. close tears that state down again through tracked cleanup callbacks. Most mutators
 * fire a cancellable event first, then change the maps, raise a dirty flag and ask the attached
 * wrapper to save; spent points are recomputed from the talent allocations rather than counted up
 * or down.
 */
package io.lumine.mythicrpg.profiles;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractLocation;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.skills.IParentSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.lib.jooq.DSLContext;
import io.lumine.mythic.bukkit.utils.lib.jooq.Record;
import io.lumine.mythic.bukkit.utils.lib.jooq.Result;
import io.lumine.mythic.bukkit.utils.numbers.Numbers;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.bukkit.utils.uuid.DashedUUIDs;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythic.core.skills.TriggeredSkill;
import io.lumine.mythic.core.skills.placeholders.parsers.PlaceholderDoubleImpl;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatRegistry;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythic.core.skills.triggers.meta.CancellableTriggerMetadata;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.api.events.ProfileActivatedEvent;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.ArchetypeManager;
import io.lumine.mythicrpg.archetypes.ArchetypeSource;
import io.lumine.mythicrpg.archetypes.SwapLevelMode;
import io.lumine.mythicrpg.archetypes.SwapPreflight;
import io.lumine.mythicrpg.archetypes.SwapRules;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.TalentParentRequirement;
import io.lumine.mythicrpg.archetypes.talents.TalentTree;
import io.lumine.mythicrpg.archetypes.talents.components.SpellTalentComponent;
import io.lumine.mythicrpg.archetypes.talents.components.TalentComponent;
import io.lumine.mythicrpg.commands.spells.SpellUnlock;
import io.lumine.mythicrpg.config.Configuration;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.economy.VaultEconomyHook;
import io.lumine.mythicrpg.events.MythicArchetypeChangeEvent;
import io.lumine.mythicrpg.events.MythicArchetypeForgetEvent;
import io.lumine.mythicrpg.events.MythicArchetypeLevelUpEvent;
import io.lumine.mythicrpg.events.MythicArchetypeUnlockEvent;
import io.lumine.mythicrpg.events.MythicExperienceGainEvent;
import io.lumine.mythicrpg.events.MythicExperienceLossEvent;
import io.lumine.mythicrpg.events.MythicPointChangeEvent;
import io.lumine.mythicrpg.events.MythicRPGProfileLoadedEvent;
import io.lumine.mythicrpg.events.MythicReagentChangeEvent;
import io.lumine.mythicrpg.events.MythicReagentUseEvent;
import io.lumine.mythicrpg.events.MythicSpellForgetEvent;
import io.lumine.mythicrpg.events.MythicSpellLearnEvent;
import io.lumine.mythicrpg.events.MythicTalentDivestEvent;
import io.lumine.mythicrpg.events.MythicTalentInvestEvent;
import io.lumine.mythicrpg.experience.ExperienceFormatting;
import io.lumine.mythicrpg.experience.ExperienceSourceGroup;
import io.lumine.mythicrpg.experience.ExperienceSourceHandler;
import io.lumine.mythicrpg.experience.ExperienceSourceListener;
import io.lumine.mythicrpg.experience.ExperienceSourceType;
import io.lumine.mythicrpg.experience.sources.CastSpellSource;
import io.lumine.mythicrpg.experience.sources.UseResourceSource;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.points.PointManager;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.profiles.casting.CastingManager;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.profiles.casting.SpellCastCancelReason;
import io.lumine.mythicrpg.profiles.casting.bar.HotBarManager;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboCaster;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboManager;
import io.lumine.mythicrpg.skills.Spell;
import io.lumine.mythicrpg.skills.SpellManager;
import io.lumine.mythicrpg.skills.SpellSkillTriggers;
import io.lumine.mythicrpg.skills.SpellSource;
import io.lumine.mythicrpg.skills.reagents.SkillResource;
import io.lumine.mythicrpg.storage.sql.SqlStorage;
import io.lumine.mythicrpg.storage.sql.jooq.Tables;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellRecord;
import io.lumine.mythicrpg.storage.sql.jooq.tables.records.SQLProfileSpellSourceRecord;
import io.lumine.mythicrpg.waypoints.WaystoneProfileEntry;
import io.lumine.mythicrpg.waypoints.WaystoneState;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.Getter;
import lombok.Setter;

import org.bukkit.entity.Player;

/**
 * Implements Terminable so its owner can close it; close cancels any spell being cast for this
 * profile, terminates the quickcaster and runs every tracked runtime cleanup.
 */
public class Profile implements Terminable {

    /**
     * Owning wrapper, set only by initialize. requestAttachedProfileSave does nothing while it is
     * null, and getName reads from it, so getName needs an initialized profile.
     */
    private transient ProfileWrapper wrapper;
    /**
     * Cleanup callbacks keyed by the identity of their source object, so two distinct sources that
     * compare equal still get separate entries. setStatsFromArchetype registers each applied
     * archetype here, and clearRuntimeState runs every callback.
     */
    private transient Map<Object, Runnable> runtimeEffectCleanup = new IdentityHashMap<>();

    @Getter @Setter private UUID profileId;

    /**
     * Persisted selection per archetype group, keyed by the group property node.
     * initializeArchetypes resolves each entry into loadedArchetypes; setArchetype and
     * removeArchetype write it.
     */
    @Getter private Map<String, String> currentArchetypes = Maps.newConcurrentMap(); // ArchetypeGroup, ArchetypeId
    /**
     * Epoch milliseconds of the last swap in each group, written by onArchetypeSwapped and
     * compared against the group's cooldown in checkSwapAllowed.
     */
    @Getter private Map<String, Long> archetypeSwapCooldowns = Maps.newConcurrentMap();

    /**
     * Loaded from the inventory snapshot row in the SQL constructor; this class only reads it in
     * and exposes it through the getter and setter.
     */
    @Getter @Setter private String inventorySnapshot;
    @Getter @Setter private Double balanceSnapshot;

    /**
     * Outer key is the group property node and inner key the archetype id. Each inner map is
     * concurrent, and forgetArchetypeProgress removes an outer entry once its inner map empties.
     */
    @Getter private Map<String, Map<String, ProfileArchetypeData>> unlockedArchetypes = Maps.newConcurrentMap(); // { ArchetypeGroup, ArchetypeId }
    /**
     * Case-insensitive by tree id. Archetype data objects are stored here under their talent tree
     * id as well as in unlockedArchetypes, so the same object is reached from both maps and a
     * change through one shows in the other.
     */
    @Getter private Map<String, ProfileTalentTreeData> talentTrees = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Spell id to its persisted level and sources. loadedActiveSkills and loadedPassiveSkills are
     * derived from this map by initializeLearnedSpells and are never written back into it.
     */
    @Getter private Map<String, ProfileSpellData> learnedSkills = Maps.newConcurrentMap();
    /**
     * Current amount per resource property node; setResourceAmount and modifyResourceAmount clamp
     * every value they store into the resource's min and max.
     */
    @Getter private Map<String, Double> resources = Maps.newConcurrentMap();
    /**
     * Point data per point type. Entries created through getOrCreatePointData use the upper-cased
     * key from normalizePointTypeKey, and cleanupPointData drops entries that become empty.
     */
    @Getter private Map<String, ProfilePointData> points = Maps.newConcurrentMap();

    @Getter private Map<String, Double> baseStats = Maps.newConcurrentMap();
    @Getter private Map<String, Double> statModifiers = Maps.newConcurrentMap();

    /**
     * Hotbar slot to bound spell name. Every change goes through setBinding or the removeIf in
     * unbindLostSpellsRecursive, and both raise dirtyBindings.
     */
    @Getter private Map<Integer, String> actionBarSkills = Maps.newConcurrentMap();

    @Getter private transient Player player;
    @Getter private transient PlayerData playerData;
    /**
     * Amount of the last successful gain per experience source group property node, recorded by
     * gainExperience(ExperienceSourceGroup, double) only when at least one archetype took the
     * experience.
     */
    @Getter private transient Map<String, Double> lastExperienceSourceGains = Maps.newConcurrentMap();

    @Getter @Setter private transient String lastGraveyardId;

    /**
     * Waystone id to discovery entry, filled from the waystone table by the SQL constructor.
     */
    @Getter private Map<String, WaystoneProfileEntry> discoveredWaystones = Maps.newConcurrentMap();
    @Getter @Setter private String respawnWaystoneId;

    /**
     * Archetypes currently active, keyed case-insensitively by group property node;
     * registerLoadedArchetype and unregisterLoadedArchetype keep this and the next two maps in
     * step.
     */
    @Getter private transient Map<String, Archetype> loadedArchetypes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    @Getter private transient Map<String, ProfileArchetypeData> loadedArchetypeData = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * The same archetype data keyed by the Archetype instance, used by the experience methods, so
     * only loaded archetypes can gain or lose experience.
     */
    @Getter private transient Map<Archetype, ProfileArchetypeData> loadedArchetypeDataByArchetype = Maps.newConcurrentMap();
    /**
     * Ids of the trees whose talent effects are applied right now; refreshActiveTalentTreeEffects
     * brings it in line with collectDesiredActiveTalentTrees.
     */
    @Getter private transient Set<String> activeTalentTreeIds = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Experience source group to the loaded archetypes it feeds;
     * gainExperience(ExperienceSourceGroup, double) gives the amount to each archetype listed
     * here.
     */
    @Getter private transient Map<ExperienceSourceGroup, Collection<Archetype>> experienceSources = Maps.newConcurrentMap();
    /**
     * Handlers per experience source type collected from the loaded archetypes; onSpellCast and
     * onResourceUsed dispatch through this map.
     */
    @Getter private transient Map<ExperienceSourceType, Collection<ExperienceSourceHandler>> subscribedExperienceHandlers = Maps.newConcurrentMap();
    /**
     * Castable spells (USE trigger) by name, case-insensitive, so getCastableSpell and bindSkill
     * match regardless of letter case.
     */
    @Getter private transient Map<String, LearnedSkill> loadedActiveSkills = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /**
     * Non-USE spells grouped by their trigger; the runSkills variants and runTimerSkills execute
     * the set for the trigger being fired.
     */
    @Getter private transient Map<SkillTrigger, Collection<LearnedSkill>> loadedPassiveSkills = Maps.newConcurrentMap();
    /**
     * Set by loadSpell when a TIMER-triggered spell loads and reset whenever the skill caches are
     * cleared.
     */
    @Getter private transient Boolean hasTimerSkills = false;
    @Getter private transient Boolean hasClassTimerMechanics = false;
    /**
     * Skill bar or click-combo caster built in initialize; refreshActionBar swaps in a new bar,
     * and close terminates it and empties this field.
     */
    @Getter private transient Optional<QuickCaster> quickcaster = Optional.empty();

    /**
     * Dirty flags for the stored sections. Methods in this class only ever set them to true;
     * nothing here sets them back to false.
     */
    @Getter @Setter private boolean dirtyBindings = false;
    @Getter @Setter private boolean dirtyArchetypes = false;
    @Getter @Setter private boolean dirtyPoints = false;
    @Getter @Setter private boolean dirtyInventory = false;
    @Getter @Setter private boolean dirtyBalance = false;
    @Getter @Setter private boolean dirtyWaystones = false;
    @Getter @Setter private boolean dirtyRespawnWaystone = false;
    /**
     * Internal names of archetypes whose progress forgetArchetypeProgress dropped; a concurrent
     * set, and it is not persisted.
     */
    @Getter private final transient Set<String> forgottenArchetypes = ConcurrentHashMap.newKeySet();

    /**
     * Empty profile with no id; every map starts empty.
     */
    public Profile() {
    }

    /**
     * New profile for the given id, with empty progression until data is added.
     */
    public Profile(UUID uuid) {
        this.profileId = uuid;
    }

    /**
     * Rebuilds a stored profile from its row and the child tables keyed by the same binary profile
     * UUID. Talent rows are gathered first so that each archetype row can take the tree stored
     * under its own id. Trees left over become standalone talent tree data. The reads written as
     * raw SQL are each wrapped so that a failure is logged and leaves the field at its cleared
     * value while the rest still loads.
     */
    public Profile(DSLContext connection, SQLProfileRecord pRecord) {

        // Load Profile ID
        this.profileId = DashedUUIDs.fromBytes(pRecord.getProfileUuid());
        
        Log.info("Loading Profile {0} from SQL", this.profileId);

        learnedSkills.clear();

        // Load Spells
        Result<SQLProfileSpellRecord> spellRecords = connection.selectFrom(Tables.MYTHICRPG_PROFILE_SPELL).where(Tables.MYTHICRPG_PROFILE_SPELL.PROFILE_UUID.eq(pRecord.getProfileUuid())).fetch();
        for (SQLProfileSpellRecord spell : spellRecords) {
            String spellId = spell.getSpellId();

            // Load Spell Sources
            Result<SQLProfileSpellSourceRecord> sources = connection.selectFrom(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE).where(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.PROFILE_UUID.eq(pRecord.getProfileUuid())).and(Tables.MYTHICRPG_PROFILE_SPELL_SOURCE.SPELL_ID.eq(spellId)).fetch();
            List<ProfileSpellData.SpellSourceData> sourceData = Lists.newArrayList();
            for (SQLProfileSpellSourceRecord source : sources) {
                ProfileSpellData.SpellSourceData data = new ProfileSpellData.SpellSourceData(source);
                sourceData.add(data);
            }

            // Build the spell
            ProfileSpellData spellData = new ProfileSpellData(spell, sourceData);
            learnedSkills.put(spellId, spellData);
        }

        // Each attribute type stores both universal progress and per-archetype progress.
        points.clear();
        // Base point rows are read first so the per-archetype rows below can attach to an existing
        // entry.
        connection.selectFrom(Tables.MYTHICRPG_PROFILE_POINT_DATA).where(Tables.MYTHICRPG_PROFILE_POINT_DATA.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(pointRecord -> {
            ProfilePointData pointData = new ProfilePointData(pointRecord);
            points.put(pointRecord.getPointType(), pointData);
        });

        connection.selectFrom(Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE).where(Tables.MYTHICRPG_PROFILE_POINT_ARCHETYPE.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(pointArchetypeRecord -> {
            // computeIfAbsent also creates an entry for a point type that has archetype points but
            // no base row.
            ProfilePointData pointData = points.computeIfAbsent(pointArchetypeRecord.getPointType(), ignored -> new ProfilePointData());
            // Null or negative stored points become 0; for example a stored -3 is kept as 0.
            pointData.setArchetypePoints(pointArchetypeRecord.getArchetype(), Math.max(0, pointArchetypeRecord.getPoints() == null ? 0 : pointArchetypeRecord.getPoints().intValue()));
        });

        // Load Hotbars
        actionBarSkills.clear();
        connection.selectFrom(Tables.MYTHICRPG_PROFILE_BINDING).where(Tables.MYTHICRPG_PROFILE_BINDING.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(actionBar -> {
            // The stored slot becomes the hotbar key; a later row with the same slot replaces an
            // earlier one.
            actionBarSkills.put(actionBar.getSlot(), actionBar.getSpell());
        });

        // Load Assigned Archetypes
        currentArchetypes.clear();
        connection.selectFrom(Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED).where(Tables.MYTHICRPG_PROFILE_ARCHETYPE_ASSIGNED.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(assignedRecord -> {
            currentArchetypes.put(assignedRecord.getArchetypeGroup(), assignedRecord.getArchetype());
        });

        archetypeSwapCooldowns.clear();
        try {
            // Rows with a null group or null time are skipped rather than stored.
            connection.fetch("select archetype_group, last_swap_millis from mythicrpg_profile_swap_cooldown where profile_uuid = ?", pRecord.getProfileUuid()).forEach(cooldownRecord -> {
                String groupName = cooldownRecord.get("archetype_group", String.class);
                Long lastSwapMillis = cooldownRecord.get("last_swap_millis", Long.class);
                if (groupName != null && lastSwapMillis != null)
                    archetypeSwapCooldowns.put(groupName, lastSwapMillis);
            });
        } catch (Throwable ex) {
            MythicLogger.error("Failed to load archetype swap cooldowns: {0}", ex.getMessage());
        }

        inventorySnapshot = null;
        balanceSnapshot = null;
        try {
            // fetchOne yields null when the profile has no snapshot row, so both snapshot fields
            // stay null.
            Record snapshotRecord = connection.fetchOne("select inventory_data, balance_snapshot from mythicrpg_profile_inventory where profile_uuid = ?", pRecord.getProfileUuid());
            if (snapshotRecord != null) {
                inventorySnapshot = snapshotRecord.get("inventory_data", String.class);
                balanceSnapshot = snapshotRecord.get("balance_snapshot", Double.class);
            }
        } catch (Throwable ex) {
            MythicLogger.error("Failed to load profile swap snapshot: {0}", ex.getMessage());
        }

        talentTrees.clear();
        // Temporary holder for talent allocations by tree id, case-insensitive so the archetype id
        // lookup below matches regardless of letter case.
        Map<String, Map<String, Integer>> legacyTalentTrees = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        connection.selectFrom(Tables.MYTHICRPG_PROFILE_TALENT).where(Tables.MYTHICRPG_PROFILE_TALENT.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(talentRecord -> {
            // Null or negative ranks are stored as 0, so such rows still show up as entries with
            // no points.
            legacyTalentTrees.computeIfAbsent(talentRecord.getTalenttreeId(), ignored -> new TreeMap<>(String.CASE_INSENSITIVE_ORDER))
                .put(talentRecord.getTalent(), Math.max(0, talentRecord.getPoints() == null ? 0 : talentRecord.getPoints().intValue()));
        });

        unlockedArchetypes.clear();
        connection.selectFrom(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA).where(Tables.MYTHICRPG_PROFILE_ARCHETYPE_DATA.PROFILE_UUID.eq(pRecord.getProfileUuid())).forEach(archetypeRecord -> {
            // Removing the tree here hands it to the archetype data and keeps it out of the
            // standalone trees added after this loop.
            Map<String, Integer> legacyTalentTree = legacyTalentTrees.remove(archetypeRecord.getArchetypeId());
            ProfileArchetypeData pData = new ProfileArchetypeData(archetypeRecord, legacyTalentTree);

            String archetypeName = pData.getArchetypeId();
            Optional<Archetype> currentClass = MythicRPG.inst().getArchetypeManager().getArchetype(archetypeName);
            // When no archetype with this id is defined, the row is skipped, together with the
            // talent allocations just taken for it from legacyTalentTrees.
            if (currentClass.isEmpty()) {
                MythicLogger.error("Loaded archetype {0} not found", archetypeName);
                return;
            }
            Archetype loadedArchetype = currentClass.get();

            // Calculate the target experience
            pData.calculateTargetExperience(loadedArchetype);

            // Add the archetype to the player's unlocked archetypes
            unlockedArchetypes.computeIfAbsent(loadedArchetype.getGroup(), k -> new ConcurrentHashMap<>()).put(loadedArchetype.getInternalName(), pData);
            // The same object is placed in both maps, keyed by its talent tree id here.
            talentTrees.put(pData.getTalentTreeId(), pData);
        });

        // Whatever remains had no matching archetype row and is kept as a tree of its own.
        for (Map.Entry<String, Map<String, Integer>> legacyTree : legacyTalentTrees.entrySet()) {
            talentTrees.put(legacyTree.getKey(), new ProfileTalentTreeData(legacyTree.getKey(), legacyTree.getValue()));
        }

        discoveredWaystones.clear();
        try {
            connection.fetch("select waystone_id, state, discovered_at from mythicrpg_profile_waystone where profile_uuid = ?", pRecord.getProfileUuid()).forEach(waystoneRecord -> {
                String waystoneId = waystoneRecord.get("waystone_id", String.class);
                String stateRaw = waystoneRecord.get("state", String.class);
                Long discoveredAt = waystoneRecord.get("discovered_at", Long.class);
                if (waystoneId == null)
                    return;

                // A missing or unparsable state falls back to DISCOVERED, and a null discovery
                // time becomes 0.
                WaystoneState state = WaystoneState.parse(stateRaw).orElse(WaystoneState.DISCOVERED);
                discoveredWaystones.put(waystoneId, new WaystoneProfileEntry(waystoneId, state, discoveredAt == null ? 0L : discoveredAt));
            });
        } catch (Throwable ex) {
            MythicLogger.error("Failed to load waystone discoveries: {0}", ex.getMessage());
        }

        respawnWaystoneId = null;
        try {
            // The respawn waystone is read in a query of its own, so a failure here leaves it null
            // without affecting the rest of the profile row.
            Record respawnRecord = connection.fetchOne("select respawn_waystone_id from mythicrpg_profile where profile_uuid = ?", pRecord.getProfileUuid());
            if (respawnRecord != null)
                respawnWaystoneId = respawnRecord.get("respawn_waystone_id", String.class);
        } catch (Throwable ex) {
            MythicLogger.error("Failed to load respawn waystone: {0}", ex.getMessage());
        }
    }

    /**
     * The helpers below look the plugin singleton up on every call, and the protected ones can be
     * overridden by subclasses.
     */
    protected MythicRPG getPlugin() {
        return MythicRPG.inst();
    }

    protected ProfileManager getProfileManager() {
        return getPlugin().getProfileManager();
    }

    protected SpellManager getSkillManager() {
        return getPlugin().getSkillManager();
    }

    protected CastingManager getCastingManager() {
        return getProfileManager().getCastingManager();
    }

    protected PointManager getPointManager() {
        return getPlugin().getAttributePointManager();
    }

    protected Optional<Archetype> findArchetype(String archetypeId) {
        return getPlugin().getArchetypeManager().getArchetype(archetypeId);
    }

    /**
     * A missing plugin or archetype manager counts as locked, so every archetype, talent and swap
     * operation that checks this refuses to act in that state.
     */
    protected boolean isArchetypeGroupLocked(String group) {
        MythicRPG plugin = getPlugin();
        return plugin == null || plugin.getArchetypeManager() == null || plugin.getArchetypeManager().isGroupLocked(group);
    }

    /**
     * An archetype is usable only in its own group, compared case-insensitively (group "Class"
     * accepts an archetype whose group is "class"), and only while that group is not locked.
     */
    private boolean canUseArchetype(ArchetypeGroup group, Archetype archetype) {
        return group != null && archetype != null
                && group.getPropertyNode().equalsIgnoreCase(archetype.getGroup())
                && !isArchetypeGroupLocked(group.getPropertyNode());
    }

    /**
     * For an archetype that is not defined, falls back to the unlocked map: it counts as locked
     * only if a locked group there holds the id. An id found nowhere is treated as not locked.
     */
    private boolean isArchetypeLocked(String archetypeId) {
        Optional<Archetype> archetype = findArchetype(archetypeId);
        if (archetype.isPresent())
            return isArchetypeGroupLocked(archetype.get().getGroup());
        return unlockedArchetypes.entrySet().stream().anyMatch(entry -> isArchetypeGroupLocked(entry.getKey())
                && entry.getValue().keySet().stream().anyMatch(id -> id.equalsIgnoreCase(archetypeId)));
    }

    /**
     * A tree with no associated archetypes is never locked; otherwise it is locked only when every
     * associated archetype is. For example, with A in a locked group and B in an open one, the
     * tree stays unlocked.
     */
    public boolean isTalentTreeLocked(TalentTree tree) {
        return !tree.getAssociatedArchetypes().isEmpty()
                && tree.getAssociatedArchetypes().stream().allMatch(this::isArchetypeLocked);
    }

    /**
     * Level one source of a spell may grant right now. ARCHETYPE sources drop to 0 when their
     * archetype is locked. Other non-talent sources, and talent sources without a talent id, keep
     * their level. A talent source keeps its level unless a locked tree holds the talent; then
     * only open, active trees count, each contributing the spell level its spell components give
     * for the invested ranks. Example: source level 3, one locked tree and one open tree whose
     * component gives level 2, result min(3, 2) = 2.
     */
    private int getUsableSpellSourceLevel(String spellName, SpellSource source, String sourceData, int level) {
        if (source == SpellSource.ARCHETYPE)
            return isArchetypeLocked(sourceData) ? 0 : level;
        if (source != SpellSource.TALENT || sourceData == null)
            return level;

        List<TalentTree> trees = getPlugin().getTalentManager().getTalentTrees().stream()
                .filter(tree -> tree.getTalents().containsKey(sourceData))
                .toList();
        if (trees.isEmpty() || trees.stream().noneMatch(this::isTalentTreeLocked))
            return level;

        int usableLevel = 0;
        for (TalentTree tree : trees) {
            // Locked trees and trees that are neither always active nor tied to a loaded archetype
            // grant nothing.
            if (isTalentTreeLocked(tree) || (!tree.isAlwaysActive() && !isAssociatedTreeLoaded(tree)))
                continue;
            int ranks = getTalentTreeData(tree).map(data -> data.getTalentTree().getOrDefault(sourceData, 0)).orElse(0);
            if (ranks <= 0)
                continue;
            for (TalentComponent component : tree.getTalents().get(sourceData).getComponents()) {
                if (component instanceof SpellTalentComponent spell && spellName.equalsIgnoreCase(spell.getSpellName()))
                    usableLevel = Math.max(usableLevel, spell.resolveSpellLevel(this, ranks));
            }
        }
        return Math.min(level, usableLevel);
    }

    /**
     * A spell with no sources uses its stored level; otherwise the best source wins. Example: a
     * locked ARCHETYPE source at level 2 (worth 0) and an open TALENT source at level 1 give 1.
     */
    public int getUsableSpellLevel(ProfileSpellData data) {
        if (data.getSources() == null || data.getSources().isEmpty())
            return data.getLevel();
        return data.getSources().stream()
                .mapToInt(source -> getUsableSpellSourceLevel(data.getSpellId(), source.getSource(), source.getSourceData(), source.getLevel()))
                .max()
                .orElse(0);
    }

    /**
     * Returns empty instead of failing for a null name or a missing plugin or manager.
     */
    protected Optional<ArchetypeGroup> findArchetypeGroup(String groupName) {
        if (groupName == null)
            return Optional.empty();

        MythicRPG plugin = getPlugin();
        if (plugin == null)
            return Optional.empty();

        ArchetypeManager archetypeManager = plugin.getArchetypeManager();
        if (archetypeManager == null)
            return Optional.empty();

        return archetypeManager.getArchetypeGroup(groupName);
    }

    protected Optional<Spell> findSpell(String spellName) {
        return getSkillManager().getSkill(spellName);
    }

    /**
     * False when the plugin or its configuration is unavailable, otherwise the configured setting.
     */
    protected boolean shouldSaveArchetypeDataOnSwitch() {
        MythicRPG plugin = getPlugin();
        if (plugin == null)
            return false;

        Configuration configuration = plugin.getConfiguration();
        return configuration != null && configuration.getSaveArchetypeDataOnSwitch();
    }

    /**
     * A group with no rules, or no group at all, gets the defaults, so callers never receive null.
     */
    protected SwapRules resolveSwapRules(ArchetypeGroup group) {
        if (group == null)
            return SwapRules.defaults();

        SwapRules rules = group.getSwapRules();
        return rules != null ? rules : SwapRules.defaults();
    }

    /**
     * Checks in order: locked group, permission, cooldown, then cost, and returns at the first
     * that blocks. It only checks the balance; the withdrawal is done by tryDeductSwapCost, and
     * the cooldown starts only when onArchetypeSwapped is called.
     */
    public SwapPreflight checkSwapAllowed(ArchetypeGroup group, Player player) {
        if (group == null || isArchetypeGroupLocked(group.getPropertyNode()))
            return SwapPreflight.blocked(RPGLang.get(RPGLang.LangKey.ARCHETYPE_GROUP_PREMIUM_REQUIRED));

        SwapRules rules = resolveSwapRules(group);
        String groupDisplayName = group == null ? "archetype" : group.getDisplayName();

        String permission = rules.getPermission();
        if (permission != null && !permission.isBlank()) {
            if (player == null || !player.hasPermission(permission))
                return SwapPreflight.blocked("You do not have permission to switch within " + groupDisplayName + ".");
        }

        if (rules.getCooldownSeconds() > 0) {
            Long lastMillis = archetypeSwapCooldowns.get(group.getPropertyNode());
            if (lastMillis != null) {
                long elapsed = System.currentTimeMillis() - lastMillis;
                long requiredMillis = rules.getCooldownSeconds() * 1000L;
                if (elapsed < requiredMillis) {
                    // Remaining seconds are rounded up: with a 30 s cooldown and 12,500 ms
                    // elapsed, (30,000 − 12,500 + 999) / 1000 = 18, so the player never sees 0
                    // while still blocked.
                    long remainingSeconds = (requiredMillis - elapsed + 999L) / 1000L;
                    return SwapPreflight.blocked("You must wait " + remainingSeconds + "s before switching " + groupDisplayName + " again.");
                }
            }
        }

        if (rules.getCost() > 0) {
            if (player == null)
                return SwapPreflight.blocked("Switching " + groupDisplayName + " costs " + rules.getCost() + " but no player context is available.");
            if (!VaultEconomyHook.isAvailable())
                return SwapPreflight.blocked("Switching " + groupDisplayName + " requires Vault, but no economy is registered.");
            // Only compares the balance against the cost; nothing is withdrawn at this stage.
            if (VaultEconomyHook.getBalance(player) < rules.getCost())
                return SwapPreflight.blocked("You need " + rules.getCost() + " to switch " + groupDisplayName + ".");
        }

        return SwapPreflight.ok();
    }

    /**
     * A free swap succeeds without touching the economy. A locked group, or a missing player when
     * a cost applies, returns false, and otherwise the result is whether the withdrawal went
     * through.
     */
    public boolean tryDeductSwapCost(ArchetypeGroup group, Player player) {
        if (group == null || isArchetypeGroupLocked(group.getPropertyNode()))
            return false;

        SwapRules rules = resolveSwapRules(group);
        if (rules.getCost() <= 0)
            return true;

        if (player == null)
            return false;

        return VaultEconomyHook.tryWithdraw(player, rules.getCost());
    }

    /**
     * Deposits the configured cost back; when the deposit fails it is only logged, and the method
     * returns normally.
     */
    public void refundSwapCost(ArchetypeGroup group, Player player) {
        SwapRules rules = resolveSwapRules(group);
        if (rules.getCost() <= 0 || player == null)
            return;

        if (!VaultEconomyHook.tryDeposit(player, rules.getCost()))
            MythicLogger.error("Failed to refund swap cost {0} to {1}", rules.getCost(), player.getName());
    }

    /**
     * Starts the cooldown from now and, with SQL storage, writes that time at once instead of
     * waiting for the next full save.
     */
    public void onArchetypeSwapped(ArchetypeGroup group) {
        if (group == null)
            return;

        long now = System.currentTimeMillis();
        archetypeSwapCooldowns.put(group.getPropertyNode(), now);
        setDirtyArchetypes(true);

        ProfileManager manager = getProfileManager();
        if (manager != null && manager.getAdapter() instanceof SqlStorage) {
            ((SqlStorage) manager.getAdapter()).saveProfileSwapCooldown(this, group.getPropertyNode(), now);
        }
    }

    /**
     * Read-only view of the point map; all changes go through the point methods of this class.
     */
    public Map<String, ProfilePointData> getPoints() {
        return Collections.unmodifiableMap(points);
    }

    /**
     * Saves the whole wrapper through the storage adapter. Before initialize has attached a
     * wrapper this does nothing, so changes made then are only kept in memory.
     */
    protected void requestAttachedProfileSave() {
        ProfileWrapper attachedWrapper = wrapper;
        if (attachedWrapper == null)
            return;

        getProfileManager().getAdapter().save(attachedWrapper.getUniqueId(), attachedWrapper);
    }

    /**
     * Activates the profile for an online player. Runtime state from any earlier activation is
     * cleared first so archetype stats and talent effects are not applied twice. Talent data is
     * merged before archetypes apply, so each applied archetype sees its full tree. Archetypes
     * load before talent effects are refreshed, because active trees depend on the loaded
     * archetypes. Points are reconciled before spells load, because reconciling can clear talents
     * and spell levels depend on talent ranks.
     */
    public void initialize(ProfileManager profileManager, Player player, PlayerData playerData, ProfileWrapper wrapper) {
        Log.info("Initializing profile {0}", profileId);
        clearRuntimeState();
        
        this.player = player;
        this.playerData = playerData;
        this.wrapper = wrapper;
        normalizePersistentTalentTreeData();
        initializeArchetypes();
        refreshActiveTalentTreeEffects();
        reconcilePointData();
        initializeLearnedSpells();

        // The old caster is terminated before a new one is built, so two casters never run
        // together.
        if (this.quickcaster != null && this.quickcaster.isPresent()) {
            this.quickcaster.get().terminate();
        }
        // The caster type follows the configured quick-cast manager: a skill bar for HotBarManager
        // and a click-combo caster for ClickComboManager.
        if (this.getCastingManager().getQuickCastManager() != null)
            if (this.getCastingManager().getQuickCastManager() instanceof HotBarManager) {
                HotBarManager skillBarManager = (HotBarManager) this.getCastingManager().getQuickCastManager();
                this.quickcaster = Optional.ofNullable(skillBarManager.createSkillBar(this));
            } else if (this.getCastingManager().getQuickCastManager() instanceof ClickComboManager) {
                ClickComboManager comboManager = (ClickComboManager) this.getCastingManager().getQuickCastManager();
                this.quickcaster = Optional.of(new ClickComboCaster(comboManager, this));
            }

        // Both events fire only after all runtime state is built, so listeners see a fully loaded
        // profile.
        Events.call(new MythicRPGProfileLoadedEvent(player, wrapper, this));
        Events.call(new ProfileActivatedEvent(player, profileId));
    }

    /**
     * The finally block empties the quickcaster and clears runtime state even if cancelling the
     * cast or terminating the caster throws.
     */
    @Override
    public void close() throws Exception {
        try {
            getCastingManager().getSpellCastManager().cancel(this, SpellCastCancelReason.PROFILE_UNLOADED, true);
            quickcaster.ifPresent(QuickCaster::terminate);
        } finally {
            quickcaster = Optional.empty();
            clearRuntimeState();
        }
    }

    /**
     * A second call with the same source object replaces the earlier callback.
     */
    public void trackRuntimeEffect(Object source, Runnable cleanup) {
        runtimeEffectCleanup.put(source, cleanup);
    }

    public void untrackRuntimeEffect(Object source) {
        runtimeEffectCleanup.remove(source);
    }

    /**
     * Runs cleanups over a copy, because callbacks such as removeStatsFromArchetype untrack
     * themselves while the loop runs. An entry whose callback throws stays registered. After all
     * loaded maps and skill caches are emptied, the first failure is rethrown with any later ones
     * attached as suppressed exceptions.
     */
    private void clearRuntimeState() {
        RuntimeException failure = null;
        for (Map.Entry<Object, Runnable> entry : new IdentityHashMap<>(runtimeEffectCleanup).entrySet()) {
            try {
                entry.getValue().run();
                runtimeEffectCleanup.remove(entry.getKey());
            } catch (RuntimeException ex) {
                if (failure == null)
                    failure = ex;
                else
                    failure.addSuppressed(ex);
            }
        }

        loadedArchetypes.clear();
        loadedArchetypeDataByArchetype.clear();
        loadedArchetypeData.clear();
        activeTalentTreeIds.clear();
        experienceSources.clear();
        subscribedExperienceHandlers.clear();
        resetInitializedSkills();

        if (failure != null)
            throw failure;
    }

    public String getName() {
        return wrapper.getName();
    }

    public double getLevel() {
        return 0;
    }

    /**
     * Needs an online player; it reads the Bukkit player's position.
     */
    public AbstractLocation getLocation() {
        return BukkitAdapter.adapt(player.getLocation());
    }

    public Optional<String> getDeathMessage() {
        return Optional.empty();
    }

    /**
     * Rebuilds the castable and passive caches from learnedSkills; each load also reapplies that
     * spell's stats at its usable level.
     */
    private void initializeLearnedSpells() {
        this.hasTimerSkills = false;
        this.loadedActiveSkills.clear();
        this.loadedPassiveSkills.clear();

        learnedSkills.values().forEach(this::loadSpell);
    }

    private void loadSpell(ProfileSpellData data) {
        loadSpell(data.getSpellId(), data);
    }

    /**
     * Spells with no usable level or no definition are skipped. USE-triggered spells become
     * castable; the rest are grouped by trigger. Child spells load recursively with the parent's
     * data, so a child shares the parent's usable level and sources.
     */
    private void loadSpell(String skillName, ProfileSpellData data) {
        int usableLevel = getUsableSpellLevel(data);
        if (usableLevel <= 0)
            return;

        Optional<Spell> maybeSkill = findSpell(skillName);
        if (maybeSkill.isEmpty())
            return;

        Spell spell = maybeSkill.get();
        LearnedSkill learnedSpell = new LearnedSkill(this, spell, data);
        if (spell.getTrigger() == SkillTriggers.USE) {
            this.loadedActiveSkills.put(skillName, learnedSpell);
        } else {
            if (!this.loadedPassiveSkills.containsKey(spell.getTrigger())) {
                this.loadedPassiveSkills.put(spell.getTrigger(), new HashSet<>());
            }
            this.loadedPassiveSkills.get(spell.getTrigger()).add(learnedSpell);
            if (spell.getTrigger() == SkillTriggers.TIMER) {
                this.hasTimerSkills = true;
            }
        }
        spell.applyStatsToProfile(this, usableLevel);

        if (!spell.getChildSpells().isEmpty()) {
            for (String subSpell : spell.getChildSpells()) {
                loadSpell(subSpell, data);
            }
        }
    }

    /**
     * Case-insensitive lookup because loadedActiveSkills is ordered with CASE_INSENSITIVE_ORDER;
     * null returns empty.
     */
    public Optional<LearnedSkill> getCastableSpell(String spellName) {
        if (spellName == null)
            return Optional.empty();
        return Optional.ofNullable(this.loadedActiveSkills.get(spellName));
    }

    public boolean learnSpell(Spell skill, SpellSource source, String sourceData) {
        return learnSpell(skill, 1, source, sourceData);
    }

    /**
     * Refuses a source that grants no usable level, a spell that is not learnable, and a source
     * already known at this level or higher. For a spell already known, the new source is added
     * and persisted. If the spell was usable before, only its stats are reapplied at the new
     * usable level; otherwise it is loaded and its forced bindings applied. Needs playerData for
     * the SPELL_LEARN trigger.
     */
    public boolean learnSpell(Spell skill, int level, SpellSource source, String sourceData) {
        if (getUsableSpellSourceLevel(skill.getInternalName(), source, sourceData, level) <= 0)
            return false;
        if (!skill.isLearnable(this)) {
            return false;
        }
        if (knowsSpellFromSource(skill, level, source, sourceData))
            return false;

        String spellName = skill.getInternalName();

        ProfileSpellData spellData = this.learnedSkills.get(spellName);
        MythicSpellLearnEvent learnEvent = new MythicSpellLearnEvent(
                this.player,
                this,
                skill,
                level,
                source,
                sourceData,
                spellData == null ? 0 : spellData.getLevel(),
                spellData == null
        );
        Events.call(learnEvent);
        if (learnEvent.isCancelled()) {
            return false;
        }

        if (spellData != null) {
            // Measured before the new source is added, to tell whether the spell still has to be
            // loaded.
            boolean wasUsable = getUsableSpellLevel(spellData) > 0;

            // Add the new source
            spellData.addSource(source, sourceData, level);
            this.addLearnedSpellSource(spellName, level, source, sourceData);

            if (wasUsable)
                skill.applyStatsToProfile(this, getUsableSpellLevel(spellData));
            else {
                this.loadSpell(spellData);
                applyForcedBindings(spellName);
            }
        } else {
            ProfileSpellData profileSpellData = addLearnedSpell(spellName, level, source, sourceData);

            this.loadSpell(profileSpellData);
            applyForcedBindings(spellName);
        }

        // SPELL_LEARN skills read the learned spell's name from the "spell-name" variable.
        runSkills(SpellSkillTriggers.SPELL_LEARN, playerData.getLocation(), playerData.getEntity(),
                meta -> meta.getVariables().putString("spell-name", spellName));
        // Only a newly learned spell is announced
        if (spellData == null)
            notifySpellLearned(skill);
        return true;
    }

    /**
     * True only when the overall level and the matching source already reach the requested level.
     * Example: stored level 2 with the matching source at level 1 and a request for level 2 gives
     * false, so learnSpell goes on and raises that source.
     */
    private boolean knowsSpellFromSource(Spell spell, int level, SpellSource source, String sourceData) {
        String skillName = spell.getInternalName();
        ProfileSpellData data = this.learnedSkills.get(skillName);
        if (data == null)
            return false;
        if (data.getLevel() < level)
            return false;

        for (ProfileSpellData.SpellSourceData spellSources : data.getSources()) {
            if (spellSources.matches(source, sourceData)) {
                if (spellSources.getLevel() >= level) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Forget a spell from the player's profile by removing its transient sources.
     *
     * @param spell Spell to forget
     * @return false if the spell was not learned or the event was cancelled
     */
    public boolean forgetSpell(Spell spell) {
        String skillName = spell.getInternalName();
        ProfileSpellData data = this.learnedSkills.get(skillName);
        if (data == null)
            return false;
        MythicSpellForgetEvent forgetEvent = new MythicSpellForgetEvent(
                this.player,
                this,
                spell,
                skillName,
                null,
                null,
                data.getLevel(),
                true,
                data.getSources().stream().allMatch(entry -> entry.getSource().isLearned())
        );
        Events.call(forgetEvent);
        if (forgetEvent.isCancelled())
            return false;

        // Drops only the sources that count as transient; the spell entry stays while any source
        // remains.
        data.removeTransientSources(this);
        boolean spellForgotten = data.isEmpty();
        if (data.isEmpty())
            removeLearnedSpell(skillName);
        // Stats are stripped for the spell and its children first, then the reload below reapplies
        // them for whatever is still usable.
        removeSpellStatsRecursive(spell);
        resetInitializedSkills();
        initializeLearnedSpells();
        unbindLostSpellsRecursive(skillName);
        this.refreshActionBar();
        if (spellForgotten)
            notifySpellForgotten(spell.getDisplayName());
        return true;
    }

    public boolean forgetSpell(Spell spell, SpellSource source, String sourceData) {
        return forgetSpell(spell.getInternalName(), source, sourceData);
    }

    /**
     * Works even when the spell definition is gone, in which case the event carries a null spell.
     * The event's last flag is true when every source matches the one being removed, meaning the
     * spell will disappear; with no sources allMatch also yields true.
     */
    public boolean forgetSpell(String spellName, SpellSource source, String sourceData) {
        ProfileSpellData data = this.learnedSkills.get(spellName);
        if (data == null)
            return false;

        Optional<Spell> maybeSpell = findSpell(spellName);
        MythicSpellForgetEvent forgetEvent = new MythicSpellForgetEvent(
                this.player,
                this,
                maybeSpell.orElse(null),
                spellName,
                source,
                sourceData,
                data.getLevel(),
                false,
                data.getSources().stream().allMatch(entry -> entry.matches(source, sourceData))
        );
        Events.call(forgetEvent);
        if (forgetEvent.isCancelled())
            return false;

        data.removeSource(source, sourceData);
        boolean spellForgotten = data.isEmpty();
        if (data.isEmpty())
            this.removeLearnedSpell(spellName);
        findSpell(spellName).ifPresent(this::removeSpellStatsRecursive);
        this.resetInitializedSkills();
        this.initializeLearnedSpells();
        unbindLostSpellsRecursive(spellName);
        this.refreshActionBar();
        if (spellForgotten)
            notifySpellForgotten(resolveSpellDisplayName(spellName));

        // The source row is deleted from SQL after the in-memory change.
        if (this.getProfileManager().getAdapter() instanceof SqlStorage)
            ((SqlStorage) this.getProfileManager().getAdapter()).removeSpellSourceFromProfile(this, spellName, source, sourceData);

        return true;
    }

    /**
     * Clears a slot only when the spell is no longer castable, comparing names case-insensitively,
     * then does the same for each child spell.
     */
    private void unbindLostSpellsRecursive(String spellName) {
        if (getCastableSpell(spellName).isEmpty() && actionBarSkills.values().removeIf(spellName::equalsIgnoreCase)) {
            dirtyBindings = true;
        }
        findSpell(spellName).ifPresent(spell -> spell.getChildSpells().forEach(this::unbindLostSpellsRecursive));
    }

    /**
     * Strips stats from the spell and, recursively, from every child spell that still has a
     * definition.
     */
    private void removeSpellStatsRecursive(Spell spell) {
        spell.removeStatsFromProfile(this);

        for (String child : spell.getChildSpells()) {
            findSpell(child).ifPresent(this::removeSpellStatsRecursive);
        }
    }

    /**
     * With SQL storage, the new spell row is written immediately, not left for the next full save.
     */
    private ProfileSpellData addLearnedSpell(String spellName, int level, SpellSource source, String sourceData) {
        ProfileSpellData profileSpellData = new ProfileSpellData(spellName, level, source, sourceData);
        learnedSkills.put(spellName, profileSpellData);

        if (this.getProfileManager().getAdapter() instanceof SqlStorage)
            ((SqlStorage) this.getProfileManager().getAdapter()).addSpellToProfile(this, spellName, level, source, sourceData);

        return profileSpellData;
    }

    /**
     * Persistence only; the caller has already added the source to the in-memory data.
     */
    private void addLearnedSpellSource(String spellName, int level, SpellSource source, String sourceData) {
        if (this.getProfileManager().getAdapter() instanceof SqlStorage)
            ((SqlStorage) this.getProfileManager().getAdapter()).addSpellToProfile(this, spellName, level, source, sourceData);
    }

    private void removeLearnedSpell(String spellName) {
        learnedSkills.remove(spellName);

        if (this.getProfileManager().getAdapter() instanceof SqlStorage)
            ((SqlStorage) this.getProfileManager().getAdapter()).removeSpellFromProfile(this, spellName);
    }

    /**
     * Without an online player no message is sent.
     */
    protected void notifySpellLearned(Spell spell) {
        if (player == null)
            return;
        RPGLang.send(player, RPGLang.LangKey.SPELL_LEARN_SUCCESS, spell.getDisplayName());
    }

    protected void notifySpellForgotten(String spellDisplayName) {
        if (player == null)
            return;
        RPGLang.send(player, RPGLang.LangKey.SPELL_FORGET_SUCCESS, spellDisplayName);
    }

    /**
     * Falls back to the internal name when the spell is no longer defined.
     */
    protected String resolveSpellDisplayName(String spellName) {
        return findSpell(spellName).map(Spell::getDisplayName).orElse(spellName);
    }

    @SuppressWarnings("unchecked")
    public void onSpellCast(Spell spell, int level) {
        if (spell == null)
            return;
        Collection<ExperienceSourceHandler> handlers = this.subscribedExperienceHandlers.getOrDefault(ExperienceSourceType.CAST_SPELL, Collections.emptyList());
        for (ExperienceSourceHandler handler : handlers) {
            if (handler instanceof CastSpellSource) {
                ((CastSpellSource) handler).process(this, spell, level);
            }
        }
    }

    public void resetInitializedSkills() {
        this.hasTimerSkills = false;
        this.loadedActiveSkills.clear();
        this.loadedPassiveSkills.clear();
    }

    /**
     * Rebuilds the skill caches and the skill bar, for example after spell definitions change.
     */
    public void reloadSpells() {
        this.resetInitializedSkills();
        this.initializeLearnedSpells();
        this.refreshActionBar();
    }

    public double getResourceAmount(SkillResource resource) {
        return resources.getOrDefault(resource.getPropertyNode(), 0.0);
    }

    /**
     * Clamps before firing the event and again on the amount the listener returns, so a listener
     * cannot push the value out of range. Example: with a max of 100, setting 150 reaches the
     * event and the map as 100.
     */
    public void setResourceAmount(SkillResource resource, double amount) {
        double oldAmount = getResourceAmount(resource);
        amount = clampResourceAmount(resource, amount);
        MythicReagentChangeEvent event = new MythicReagentChangeEvent(player, this, resource, oldAmount, amount, MythicReagentChangeEvent.ChangeCause.SET);
        Events.call(event);
        if (event.isCancelled())
            return;
        resources.put(resource.getPropertyNode(), clampResourceAmount(resource, event.getNewAmount()));
    }

    /**
     * Adds to the current amount before clamping: an amount of 40 plus 80 with a max of 100 is
     * reported as 40 → 100.
     */
    public void modifyResourceAmount(SkillResource resource, double amount) {
        double oldAmount = getResourceAmount(resource);
        amount = clampResourceAmount(resource, oldAmount + amount);
        MythicReagentChangeEvent event = new MythicReagentChangeEvent(player, this, resource, oldAmount, amount, MythicReagentChangeEvent.ChangeCause.MODIFY);
        Events.call(event);
        if (event.isCancelled())
            return;
        resources.put(resource.getPropertyNode(), clampResourceAmount(resource, event.getNewAmount()));
    }

    /**
     * NaN or an infinite amount keeps the current value. Otherwise the value is capped at the max
     * first, and only values that are not above the max are raised to the min.
     */
    private double clampResourceAmount(SkillResource resource, double amount) {
        if (Double.isNaN(amount) || Double.isInfinite(amount))
            return getResourceAmount(resource);
        if (amount > resource.getMaxValue(this))
            amount = resource.getMaxValue(this);
        else if (amount < resource.getMinValue(this))
            amount = resource.getMinValue(this);
        return amount;
    }

    /**
     * Zero or negative use is ignored. Otherwise a use event fires and the amount is passed to
     * each USE_RESOURCE handler that is a UseResourceSource.
     */
    public void onResourceUsed(SkillResource resource, double amount) {
        if (resource == null || amount <= 0)
            return;
        Events.call(new MythicReagentUseEvent(player, this, resource, amount));
        Collection<ExperienceSourceHandler> handlers = this.subscribedExperienceHandlers.getOrDefault(ExperienceSourceType.USE_RESOURCE, Collections.emptyList());
        for (ExperienceSourceHandler handler : handlers) {
            if (handler instanceof UseResourceSource) {
                ((UseResourceSource) handler).process(this, resource, amount);
            }
        }
    }

    /**
     * A null spell clears the slot and always succeeds. A spell that is not castable now, or not
     * bindable, returns false and leaves the slot as it was.
     */
    public boolean bindSkill(Spell spell, int slot) {
        if (spell == null) {
            setBinding(slot, null);
            refreshActionBar();
            return true;
        }

        String spellName = spell.getInternalName();
        if (!loadedActiveSkills.containsKey(spellName))
            return false;

        LearnedSkill skill = loadedActiveSkills.get(spellName);
        if (!skill.getSkill().isBindable()) {
            return false;
        }

        setBinding(slot, spellName);
        refreshActionBar();
        return true;
    }

    /**
     * Only skill bars are rebuilt, and only if one already exists. After 10 ticks the bar is
     * terminated again if the old one was hidden, or enabled otherwise. The delayed task reads the
     * quickcaster field when it runs, so it acts on whatever caster is current by then.
     */
    public Profile refreshActionBar() {
        CastingManager castingManager = this.getCastingManager();

        if (castingManager == null || castingManager.getQuickCastManager() == null)
            return this;

        if (castingManager.getQuickCastManager() instanceof HotBarManager) {
            HotBarManager skillBarManager = (HotBarManager) castingManager.getQuickCastManager();
            if (quickcaster.isPresent()) {
                boolean hide = quickcaster.get().isHidden();
                quickcaster.get().terminate();
                quickcaster = Optional.ofNullable(skillBarManager.createSkillBar(this));
                Schedulers.sync().runLater(() -> {
                    if (hide) {
                        quickcaster.ifPresent(QuickCaster::terminate);
                    } else {
                        quickcaster.ifPresent(QuickCaster::enable);
                    }
                }, 10L);
            }
        }

        return this;
    }

    public String getBoundSpellName(int slot) {
        return actionBarSkills.get(slot);
    }

    /**
     * Null removes the slot; either way the bindings are marked dirty.
     */
    private void setBinding(int slot, String spellName) {
        if (spellName == null)
            actionBarSkills.remove(slot);
        else
            actionBarSkills.put(slot, spellName);
        dirtyBindings = true;
    }

    /**
     * There are no checks performed here. Bindings should be assumed correct
     *
     * @param spellName Spell name to apply bindings for
     */
    private void applyForcedBindings(String spellName) {
        boolean bound = false;
        for (Archetype archetype : loadedArchetypes.values()) {
            for (Map.Entry<Integer, String> entry : archetype.getForcedBindings().entrySet()) {
                if (entry.getValue().equals(spellName)) {
                    setBinding(entry.getKey(), spellName);
                    bound = true;
                }
            }
        }

        if (bound)
            refreshActionBar();
    }

    /**
     * For each defined group, a stored selection is applied directly with applyArchetype, without
     * firing a change event. A group with no selection gets its default through setArchetype,
     * which fires events and unlocks it if needed. An unknown stored id is logged and skipped, and
     * the log line needs an online player.
     */
    public void initializeArchetypes() {
        for (ArchetypeGroup group : getPlugin().getArchetypeManager().getArchetypeGroups().values()) {
            String maybeArchetype = currentArchetypes.get(group.getPropertyNode());
            if (maybeArchetype != null) {
                Optional<Archetype> lookupArchetype = getPlugin().getArchetypeManager().getArchetype(maybeArchetype);
                if (lookupArchetype.isEmpty()) {
                    MythicLogger.error("Archetype {0} not found for player {1}", maybeArchetype, player.getName());
                    continue;
                }
                Archetype archetype = lookupArchetype.get();
                applyArchetype(group, archetype);
            } else {
                Optional<Archetype> maybeDefault = getPlugin().getArchetypeManager().getDefaultArchetype(group.getPropertyNode(), this);
                if (maybeDefault.isPresent()) {
                    Archetype defaultArchetype = maybeDefault.get();
                    setArchetype(group, defaultArchetype);
                }
            }
        }
    }

    /**
     * Marks the archetype as active for its group. It computes the target experience when a curve
     * exists, links the archetype's experience source group to it, and subscribes that group's
     * handlers. Forced bindings are applied only for spells already learned.
     */
    protected void registerLoadedArchetype(ArchetypeGroup group, Archetype archetype, ProfileArchetypeData archetypeData) {
        Log.info("registerLoadedArchetype {0} {1}", group.getPropertyNode(), archetype.getInternalName());
        this.loadedArchetypes.put(group.getPropertyNode(), archetype);
        this.loadedArchetypeData.put(group.getPropertyNode(), archetypeData);
        this.loadedArchetypeDataByArchetype.put(archetype, archetypeData);

        if (archetype.getExperienceCurve().isPresent()) {
            archetypeData.calculateTargetExperience(archetype);
        }

        if (archetype.getExperienceSources().isPresent()) {
            ExperienceSourceGroup experienceSources = archetype.getExperienceSources().get();

            // Map source -> linked archetypes
            Collection<Archetype> sources = this.experienceSources.computeIfAbsent(experienceSources, k -> new HashSet<>());
            sources.add(archetype);

            // Subscribe to handlers
            for (Map.Entry<ExperienceSourceType, List<ExperienceSourceHandler>> entry : experienceSources.getSources().entrySet()) {
                // Handler collections are HashSets, so a handler listed more than once is held
                // only once.
                this.subscribedExperienceHandlers.computeIfAbsent(entry.getKey(), k -> new HashSet<>()).addAll(entry.getValue());
            }
        }

        if (!archetype.getForcedBindings().isEmpty()) {
            for (Map.Entry<Integer, String> entry : archetype.getForcedBindings().entrySet()) {
                Integer binding = entry.getKey();
                String spellName = entry.getValue();
                if (this.learnedSkills.containsKey(spellName)) {
                    setBinding(binding, spellName);
                }
            }
        }
    }

    /**
     * Reverses registerLoadedArchetype. Handlers are unsubscribed only when no loaded archetype is
     * left on the same source group. Forced-binding slots are cleared whatever spell they now
     * hold, and the archetype's stats are removed. Returns the archetype that was active, or null.
     */
    protected Archetype unregisterLoadedArchetype(ArchetypeGroup group) {
        Archetype archetype = this.loadedArchetypes.remove(group.getPropertyNode());
        this.loadedArchetypeData.remove(group.getPropertyNode());
        if (archetype != null) {
            this.loadedArchetypeDataByArchetype.remove(archetype);
            if (archetype.getExperienceSources().isPresent()) {
                ExperienceSourceGroup experienceSources = archetype.getExperienceSources().get();
                Collection<Archetype> sources = this.experienceSources.get(experienceSources);
                sources.remove(archetype);
                if (sources.isEmpty()) {
                    this.experienceSources.remove(experienceSources);
                    // Remove subscribed experience handlers
                    for (Map.Entry<ExperienceSourceType, List<ExperienceSourceHandler>> entry : experienceSources.getSources().entrySet()) {
                        Collection<ExperienceSourceHandler> handlers = this.subscribedExperienceHandlers.get(entry.getKey());
                        if (handlers == null)
                            continue;
                        handlers.removeAll(entry.getValue());

                        // If no more handlers, remove the key
                        if (handlers.isEmpty()) {
                            this.subscribedExperienceHandlers.remove(entry.getKey());
                        }
                    }
                }
            }
            if (!archetype.getForcedBindings().isEmpty()) {
                for (Map.Entry<Integer, String> entry : archetype.getForcedBindings().entrySet()) {
                    Integer binding = entry.getKey();
                    setBinding(binding, null);
                }
            }
            this.removeStatsFromArchetype(archetype);
        }
        return archetype;
    }

    /**
     * Returns an immutable empty map for a group with nothing unlocked.
     */
    public Map<String, ProfileArchetypeData> getArchetypes(ArchetypeGroup group) {
        return this.unlockedArchetypes.getOrDefault(group.getPropertyNode(), Collections.emptyMap());
    }

    public Optional<ProfileArchetypeData> getArchetypeData(ArchetypeGroup group, String key) {
        return getArchetypeData(group.getPropertyNode(), key);
    }

    public Optional<ProfileArchetypeData> getArchetypeData(ArchetypeGroup group, Archetype archetype) {
        return getArchetypeData(group.getPropertyNode(), archetype.getInternalName());
    }

    /**
     * Empty when the group has no unlocked archetypes or this id is not among them.
     */
    public Optional<ProfileArchetypeData> getArchetypeData(String group, String key) {
        Map<String, ProfileArchetypeData> groupMap = this.unlockedArchetypes.get(group);
        if (groupMap == null)
            return Optional.empty();
        return Optional.ofNullable(groupMap.getOrDefault(key, null));
    }

    public Optional<Archetype> getCurrentArchetype(ArchetypeGroup group) {
        return Optional.ofNullable(this.loadedArchetypes.get(group.getPropertyNode()));
    }

    public Optional<Archetype> getCurrentArchetype(String group) {
        return Optional.ofNullable(this.loadedArchetypes.get(group));
    }

    public Optional<ProfileArchetypeData> getCurrentArchetypeData(ArchetypeGroup group) {
        return Optional.ofNullable(this.loadedArchetypeData.get(group.getPropertyNode()));
    }

    /**
     * Null or blank ids return empty without a lookup.
     */
    public Optional<ProfileTalentTreeData> getTalentTreeData(String treeId) {
        if (treeId == null || treeId.isBlank())
            return Optional.empty();
        return Optional.ofNullable(this.talentTrees.get(treeId));
    }

    public Optional<ProfileTalentTreeData> getTalentTreeData(TalentTree talentTree) {
        if (talentTree == null)
            return Optional.empty();
        return getTalentTreeData(talentTree.getTreeId());
    }

    /**
     * Creates and stores empty data when the tree has none, so investing can start on a tree the
     * profile never used.
     */
    public ProfileTalentTreeData getOrCreateTalentTreeData(TalentTree talentTree) {
        if (talentTree == null)
            throw new IllegalArgumentException("Talent tree must be specified.");

        return this.talentTrees.computeIfAbsent(talentTree.getTreeId(), ignored -> new ProfileTalentTreeData(talentTree.getTreeId()));
    }

    /**
     * Compares tree ids case-insensitively against the trees whose effects are currently applied.
     */
    public boolean isTalentTreeActive(TalentTree talentTree) {
        return talentTree != null && this.activeTalentTreeIds.stream().anyMatch(talentTree.getTreeId()::equalsIgnoreCase);
    }

    public int getNumberOfUnlockedClasses(ArchetypeGroup group) {
        return this.getArchetypes(group).size();
    }

    public void unlockArchetype(ArchetypeGroup group, Archetype archetype, ArchetypeSource source, String sourceData) {
        unlockArchetypeInternal(group, archetype, source, sourceData);
    }

    /**
     * Returns true without an event when the archetype is already unlocked. Otherwise, after an
     * uncancelled event, it stores the new data in its group and in talentTrees under the
     * archetype's internal name, grants the point rewards for its starting level, and saves.
     */
    private boolean unlockArchetypeInternal(ArchetypeGroup group, Archetype archetype, ArchetypeSource source, String sourceData) {
        if (!canUseArchetype(group, archetype))
            return false;
        if (hasUnlockedClass(group, archetype.getInternalName()))
            return true;

        ProfileArchetypeData archetypeData = new ProfileArchetypeData(archetype, source, sourceData);
        MythicArchetypeUnlockEvent event = new MythicArchetypeUnlockEvent(
                this.player,
                this,
                group,
                archetype,
                archetypeData,
                source,
                sourceData
        );
        Events.call(event);
        if (event.isCancelled()) {
            return false;
        }

        this.unlockedArchetypes
                .computeIfAbsent(group.getPropertyNode(), k -> Maps.newConcurrentMap())
                .put(archetype.getInternalName(), archetypeData);

        this.talentTrees.put(archetype.getInternalName(), archetypeData);
        syncArchetypePointRewards(archetype, archetypeData);
        this.setDirtyArchetypes(true);
        requestAttachedProfileSave();
        return true;
    }

    /**
     * The data must exist and also report itself unlocked.
     */
    public boolean hasUnlockedClass(ArchetypeGroup group, String name) {
        ProfileArchetypeData data = this.getArchetypes(group).get(name);
        if (data == null)
            return false;
        return data.isUnlocked();
    }

    public int getArchetypeLevel(ArchetypeGroup group) {
        Optional<Archetype> maybeArchetype = this.getCurrentArchetype(group);
        if (maybeArchetype.isEmpty())
            return 0;
        Archetype archetype = maybeArchetype.get();
        return this.getArchetypeLevel(group.getPropertyNode(), archetype.getInternalName());
    }

    public int getArchetypeLevel(ArchetypeGroup group, Archetype archetype) {
        return this.getArchetypeLevel(group.getPropertyNode(), archetype.getInternalName());
    }

    public int getArchetypeLevel(ArchetypeGroup group, String name) {
        return this.getArchetypeLevel(group.getPropertyNode(), name);
    }

    /**
     * 0 when the archetype is not unlocked in that group.
     */
    public int getArchetypeLevel(String group, String name) {
        Optional<ProfileArchetypeData> data = this.getArchetypeData(group, name);
        if (data.isPresent()) {
            return data.get().getLevel();
        }
        return 0;
    }

    /**
     * Needs an online player when the archetype has a permission. The Log.info lines only report
     * which check failed.
     */
    public boolean isEligibleForArchetype(ArchetypeGroup group, Archetype newClass) {
        if (!canUseArchetype(group, newClass))
            return false;
        if (getPlugin().getArchetypeManager().getRequireClassUnlocks() && !hasUnlockedClass(group, newClass.getInternalName())) {
            Log.info("Class not unlocked");
            return false;
        }

        // Check for missing permissions
        if (newClass.getPermission().isPresent()) {
            if (!this.getPlayer().hasPermission(newClass.getPermission().get())) {
                Log.info("Missing class perm");
                return false;
            }
        }

        return true;
    }

    /**
     * Selecting the current archetype again returns true without an event. The new one is unlocked
     * first if needed, with the player's name as source data. The old one is deactivated without
     * reloading skills (done once below), loses its point grants, and in RESET mode its progress.
     * Swap permission, cooldown and cost are not checked here; checkSwapAllowed, tryDeductSwapCost
     * and onArchetypeSwapped are separate calls.
     */
    public boolean setArchetype(ArchetypeGroup group, Archetype archetype) {
        if (!canUseArchetype(group, archetype)) {
            return false;
        }

        Optional<Archetype> maybeCurrent = getCurrentArchetype(group);
        if (maybeCurrent.isPresent()) {
            Archetype currentArchetype = maybeCurrent.get();
            if (currentArchetype.getInternalName().equalsIgnoreCase(archetype.getInternalName())) {
                return true;
            }
        }

        MythicArchetypeChangeEvent changeEvent = new MythicArchetypeChangeEvent(player, this, group, maybeCurrent.orElse(null), archetype);
        Events.call(changeEvent);
        if (changeEvent.isCancelled())
            return false;

        if (!hasUnlockedClass(group, archetype.getInternalName())
                && !unlockArchetypeInternal(group, archetype, ArchetypeSource.GENERAL, player == null ? null : player.getName())) {
            return false;
        }

        if (maybeCurrent.isPresent()) {
            Archetype currentArchetype = maybeCurrent.get();
            SwapRules rules = resolveSwapRules(group);

            this.deactivateArchetype(group, false);
            this.removeArchetypePointGrants(currentArchetype);
            if (rules.getLevelMode() == SwapLevelMode.RESET) {
                forgetArchetypeProgress(group, currentArchetype);
            }
        }

        // Skill caches are cleared before the new archetype applies, so its level unlocks are
        // followed by a single full reload.
        this.resetInitializedSkills();
        this.currentArchetypes.put(group.getPropertyNode(), archetype.getInternalName());
        this.setDirtyArchetypes(true);
        this.applyArchetype(group, archetype);

        this.initializeLearnedSpells();
        this.refreshActionBar();

        runSkillsFromArchetype(archetype, SpellSkillTriggers.CLASS_GAIN, playerData.getEntity());

        requestAttachedProfileSave();
        return true;
    }

    /**
     * Needs unlocked data, otherwise it logs and returns. The order matters: points sync first,
     * registration makes the archetype loaded, then every spell unlocked up to the current level
     * is learned, level-based stats are set, and talent trees tied to the archetype become active.
     */
    public void applyArchetype(ArchetypeGroup group, Archetype archetype) {
        if (!canUseArchetype(group, archetype))
            return;

        int archetypeLevel = this.getArchetypeLevel(group, archetype);
        Optional<ProfileArchetypeData> maybeArchetypeData = this.getArchetypeData(group, archetype);
        if (maybeArchetypeData.isEmpty()) {
            MythicLogger.error("Failed to apply archetype data for {0}", archetype.getInternalName());
            return;
        }
        ProfileArchetypeData archetypeData = maybeArchetypeData.get();

        syncArchetypePointRewards(archetype, archetypeData);
        registerLoadedArchetype(group, archetype, archetypeData);
        // learnSpell skips sources already known at the level, so re-applying an archetype does
        // not learn its spells again.
        doCumulativeLevelUnlocks(archetype, archetypeLevel);
        setStatsFromArchetype(archetype, archetypeData.getLevel());
        refreshActiveTalentTreeEffects();

        if (!archetype.getForcedBindings().isEmpty()) {
            for (Map.Entry<Integer, String> entry : archetype.getForcedBindings().entrySet()) {
                Integer binding = entry.getKey();
                String spellName = entry.getValue();
                if (this.learnedSkills.containsKey(spellName)) {
                    setBinding(binding, spellName);
                }
            }
        }
    }

    /**
     * Removes the group's archetype and reloads skills; the String overload does nothing for an
     * unknown group name.
     */
    public void removeArchetype(ArchetypeGroup type) {
        removeArchetype(type, true);
    }

    public void removeArchetype(String type) {
        Optional<ArchetypeGroup> maybeType = MythicRPG.inst().getArchetypeManager().getArchetypeGroup(type);
        if (maybeType.isPresent()) {
            removeArchetype(maybeType.get(), true);
        }
    }

    /**
     * Unlike swapping, removing always forgets the archetype's progress, including its unlocked
     * data and associated talent trees, after stats, spells and point grants are taken away.
     */
    public void removeArchetype(ArchetypeGroup type, boolean reinitializeSkills) {
        if (type == null || isArchetypeGroupLocked(type.getPropertyNode()))
            return;

        Optional<Archetype> maybeArchetype = getCurrentArchetype(type);
        if (maybeArchetype.isEmpty())
            return;
        Archetype archetype = maybeArchetype.get();

        MythicArchetypeChangeEvent changeEvent = new MythicArchetypeChangeEvent(player, this, type, archetype, null);
        Events.call(changeEvent);
        if (changeEvent.isCancelled())
            return;

        currentArchetypes.remove(type.getPropertyNode());
        this.setDirtyArchetypes(true);

        this.deactivateArchetype(type, reinitializeSkills);
        this.removeArchetypePointGrants(archetype);
        forgetArchetypeProgress(type, archetype);
        requestAttachedProfileSave();
    }

    /**
     * Base stats return to their defaults and CLASS_LOSS skills run while the archetype is still
     * loaded, so its own mechanics see the loss. Then it is unregistered, talent trees are
     * refreshed, and spells it granted are forgotten.
     */
    protected void deactivateArchetype(ArchetypeGroup type, boolean reinitializeSkills) {
        Optional<Archetype> maybeArchetype = this.getCurrentArchetype(type);
        if (maybeArchetype.isEmpty())
            return;
        Archetype archetype = maybeArchetype.get();
        Optional<ProfileArchetypeData> maybeArchetypeData = this.getCurrentArchetypeData(type);

        for (StatType baseStat : archetype.getBaseStats().keySet()) {
            getPlayerData().getStatRegistry().putBaseValue(baseStat, baseStat.getBaseValue());
        }

        runSkillsFromArchetype(archetype, SpellSkillTriggers.CLASS_LOSS, playerData.getEntity());
        this.unregisterLoadedArchetype(type);
        this.refreshActiveTalentTreeEffects();

        // Without data the archetype's max level is used, so every spell it could have granted is
        // forgotten.
        Integer archetypeLevel = maybeArchetypeData.map(ProfileArchetypeData::getLevel).orElse(archetype.getMaxLevel());
        // Starts at 0 and includes the level itself, covering every unlock up to the archetype
        // level.
        for (int i = 0; i <= archetypeLevel; i++) {
            Collection<SpellUnlock> skillUnlocks = archetype.getSpellUnlocks(i);
            for (SpellUnlock unlock : skillUnlocks)
                forgetSpell(unlock.spellName(), SpellSource.ARCHETYPE, archetype.getInternalName());
        }

        if (reinitializeSkills) {
            this.resetInitializedSkills();
            this.initializeLearnedSpells();
        }
    }

    /**
     * Clears and drops the archetype's talent trees, records its id, and removes its unlocked
     * data, removing the group entry too once it empties. The forget event fires only if data was
     * actually removed.
     */
    private void forgetArchetypeProgress(ArchetypeGroup type, Archetype archetype) {
        forgetAssociatedTalentTreeProgress(archetype.getInternalName());
        forgottenArchetypes.add(archetype.getInternalName());
        ProfileArchetypeData forgottenData = null;
        Map<String, ProfileArchetypeData> unlockedInGroup = unlockedArchetypes.get(type.getPropertyNode());
        if (unlockedInGroup != null) {
            forgottenData = unlockedInGroup.remove(archetype.getInternalName());
            if (unlockedInGroup.isEmpty()) {
                unlockedArchetypes.remove(type.getPropertyNode());
            }
        }

        if (forgottenData != null) {
            Events.call(new MythicArchetypeForgetEvent(player, this, type, archetype, forgottenData));
        }
    }

    /**
     * Works as a diff: trees no longer wanted lose their effects and leave the active set, newly
     * wanted trees gain theirs, and trees already active are left alone so their effects are not
     * applied twice.
     */
    private void refreshActiveTalentTreeEffects() {
        Set<String> desiredActiveTrees = collectDesiredActiveTalentTrees();

        for (String treeId : new ArrayList<>(this.activeTalentTreeIds)) {
            if (desiredActiveTrees.contains(treeId))
                continue;
            getPlugin().getTalentManager().getTalentTree(treeId).ifPresent(this::removeTalentTreeEffects);
            this.activeTalentTreeIds.remove(treeId);
        }

        for (String treeId : desiredActiveTrees) {
            if (this.activeTalentTreeIds.contains(treeId))
                continue;
            getPlugin().getTalentManager().getTalentTree(treeId).ifPresent(this::applyTalentTreeEffects);
            this.activeTalentTreeIds.add(treeId);
        }
    }

    /**
     * A tree is wanted when it is not locked and is either always active or tied to an archetype
     * loaded now.
     */
    private Set<String> collectDesiredActiveTalentTrees() {
        Set<String> desired = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (TalentTree tree : getPlugin().getTalentManager().getTalentTrees()) {
            if (isTalentTreeLocked(tree))
                continue;
            if (tree.isAlwaysActive() || isAssociatedTreeLoaded(tree)) {
                desired.add(tree.getTreeId());
            }
        }
        return desired;
    }

    private boolean isAssociatedTreeLoaded(TalentTree tree) {
        for (Archetype archetype : this.loadedArchetypes.values()) {
            if (archetype != null && tree.isAssociatedWithArchetype(archetype.getInternalName()))
                return true;
        }
        return false;
    }

    /**
     * Applies each talent with positive ranks at its rank count; ids no longer defined in the tree
     * are skipped.
     */
    private void applyTalentTreeEffects(TalentTree talentTree) {
        ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
        if (talentTreeData == null)
            return;

        for (Map.Entry<String, Integer> talentEntry : talentTreeData.getTalentTree().entrySet()) {
            int points = Math.max(0, talentEntry.getValue());
            if (points <= 0)
                continue;
            Talent talent = talentTree.getTalents().get(talentEntry.getKey());
            if (talent != null) {
                talent.applyTalent(this, points);
            }
        }
    }

    /**
     * Removes only talents that hold ranks, so untouched talents are never asked to undo effects.
     */
    private void removeTalentTreeEffects(TalentTree talentTree) {
        ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
        if (talentTreeData == null)
            return;

        for (Map.Entry<String, Integer> talentEntry : talentTreeData.getTalentTree().entrySet()) {
            if (Math.max(0, talentEntry.getValue()) <= 0)
                continue;
            Talent talent = talentTree.getTalents().get(talentEntry.getKey());
            if (talent != null) {
                talent.removeTalent(this);
            }
        }
    }

    /**
     * Effects are removed only while the tree is still active, which is why the data is cleared
     * before the tree leaves activeTalentTreeIds.
     */
    private void forgetAssociatedTalentTreeProgress(String archetypeId) {
        for (TalentTree talentTree : getPlugin().getTalentManager().getTalentTreesForArchetype(archetypeId)) {
            String pointTypeKey = normalizePointTypeKey(talentTree.getPointType());
            boolean changed = this.clearTalentTree(talentTree, this.getOrCreateTalentTreeData(talentTree));
            this.talentTrees.remove(talentTree.getTreeId());
            this.activeTalentTreeIds.remove(talentTree.getTreeId());
            if (changed && pointTypeKey != null) {
                recalculateSpentPointsForType(pointTypeKey);
            }
            this.setDirtyArchetypes(true);
        }
    }

    public boolean investTalentPoint(Talent talent) {
        return investTalentPoint(talent, false);
    }

    /**
     * The tree must be active. Unless forced, the talent must meet its requirements and the points
     * must be available. Forcing skips both but still stops at max rank, and it first adds the
     * cost as earned points so the spend balances: with a cost of 2 and 0 available, 2 are earned,
     * 2 spent, and 0 remain. A forced invest reports a cost of 0 in the event.
     */
    public boolean investTalentPoint(Talent talent, boolean force) {
        if (talent == null || talent.getTree() == null || !isTalentTreeActive(talent.getTree()))
            return false;

        ProfileTalentTreeData talentTreeData = getOrCreateTalentTreeData(talent.getTree());
        if (!force && !canInvestTalent(talent, talentTreeData))
            return false;
        if (force && talentTreeData.getPointsInvested(talent) >= talent.getMaxPoints())
            return false;

        String pointTypeKey = normalizePointTypeKey(talent.getTree().getPointType());
        if (pointTypeKey == null)
            return false;

        int pointCost = talent.getPointCost(playerData);
        if (!force && this.getAvailablePoints(pointTypeKey) < pointCost)
            return false;

        int currentPoints = talentTreeData.getPointsInvested(talent);
        MythicTalentInvestEvent investEvent = new MythicTalentInvestEvent(
                player,
                this,
                talent,
                currentPoints,
                currentPoints + 1,
                force ? 0 : pointCost
        );
        Events.call(investEvent);
        if (investEvent.isCancelled())
            return false;

        if (force && pointCost > 0) {
            getOrCreatePointData(pointTypeKey).addPersistentPoints(pointCost);
        }

        // investPoint returns the new rank, and the talent is re-applied at that rank.
        int points = talentTreeData.investPoint(this, talent);
        if (points > 0) {
            talent.applyTalent(this, points);
            recalculateSpentPointsForType(pointTypeKey);
            triggerTalentInvestSkills(talent, points);
            requestAttachedProfileSave();
            return true;
        }

        return false;
    }

    public boolean divestTalentPoint(Talent talent) {
        return divestTalentPoint(talent, false);
    }

    /**
     * The refund is the drop in cumulative cost: if getTotalPointCost gives 6 for 3 ranks and 3
     * for 2 ranks, 3 points come back. A normal divest must leave the whole tree valid; a forced
     * one takes the refund away from earned points instead. At a remaining rank above 0 the talent
     * is re-applied at the lower rank, and at 0 it is removed.
     */
    public boolean divestTalentPoint(Talent talent, boolean force) {
        if (talent == null || talent.getTree() == null || !isTalentTreeActive(talent.getTree()))
            return false;

        ProfileTalentTreeData talentTreeData = getTalentTreeData(talent.getTree()).orElse(null);
        if (talentTreeData == null)
            return false;

        int currentPoints = talentTreeData.getPointsInvested(talent);
        if (currentPoints <= 0)
            return false;
        if (!force && !canSetTalentRanks(talent, talentTreeData, currentPoints - 1))
            return false;

        int newPoints = currentPoints - 1;
        String pointTypeKey = normalizePointTypeKey(talent.getTree().getPointType());
        int rankRefund = talent.getTotalPointCost(playerData, currentPoints) - talent.getTotalPointCost(playerData, newPoints);
        MythicTalentDivestEvent divestEvent = new MythicTalentDivestEvent(
                player,
                this,
                talent,
                currentPoints,
                newPoints,
                force ? 0 : rankRefund,
                false
        );
        Events.call(divestEvent);
        if (divestEvent.isCancelled())
            return false;

        if (force && rankRefund > 0 && pointTypeKey != null) {
            getOrCreatePointData(pointTypeKey).removePersistentPoints(rankRefund);
        }

        int points = talentTreeData.divestPoint(this, talent);
        if (points > 0) {
            talent.applyTalent(this, points);
            recalculateSpentPointsForType(pointTypeKey);
            triggerTalentDivestSkills(talent, points);
            requestAttachedProfileSave();
            return true;
        }

        if (points == 0) {
            talent.removeTalent(this);
            recalculateSpentPointsForType(pointTypeKey);
            triggerTalentDivestSkills(talent, 0);
            requestAttachedProfileSave();
            return true;
        }

        return false;
    }

    /**
     * Removes every rank at once, as long as the tree stays valid without the talent; the event
     * reports the full cumulative cost as the refund and flags it as a clear.
     */
    public boolean clearTalent(Talent talent) {
        if (talent == null || talent.getTree() == null || !isTalentTreeActive(talent.getTree()))
            return false;

        ProfileTalentTreeData talentTreeData = getTalentTreeData(talent.getTree()).orElse(null);
        if (talentTreeData == null)
            return false;
        if (talentTreeData.getPointsInvested(talent) <= 0 || !canSetTalentRanks(talent, talentTreeData, 0))
            return false;

        int currentPoints = talentTreeData.getPointsInvested(talent);
        MythicTalentDivestEvent divestEvent = new MythicTalentDivestEvent(
                player,
                this,
                talent,
                currentPoints,
                0,
                talent.getTotalPointCost(playerData, currentPoints),
                true
        );
        Events.call(divestEvent);
        if (divestEvent.isCancelled())
            return false;

        talent.removeTalent(this);
        talentTreeData.clearTalent(this, talent);
        recalculateSpentPointsForType(normalizePointTypeKey(talent.getTree().getPointType()));
        triggerTalentDivestSkills(talent, 0);
        requestAttachedProfileSave();
        return true;
    }

    public int getTalentPointsInvested(Talent talent) {
        if (talent == null || talent.getTree() == null)
            return 0;
        return getTalentTreeData(talent.getTree()).map(talentTreeData -> talentTreeData.getPointsInvested(talent)).orElse(0);
    }

    /**
     * Returns the point cost of all allocations in the tree, not a count of ranks.
     */
    public int getTalentPointsInvested(TalentTree talentTree) {
        ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
        if (talentTreeData == null)
            return 0;
        return calculateTalentTreeSpentPoints(talentTree, talentTreeData.getTalentTree());
    }

    /**
     * The tree requirement is compared with what is already spent in the tree, including ranks in
     * this talent; parent requirements and mutually exclusive talents are checked against the
     * current allocations.
     */
    private boolean canInvestTalent(Talent talent, ProfileTalentTreeData talentTreeData) {
        int currentPoints = talentTreeData.getPointsInvested(talent);
        if (currentPoints >= talent.getMaxPoints())
            return false;

        TalentTree talentTree = talent.getTree();
        Map<String, Integer> talentAllocations = talentTreeData.getTalentTree();
        if (talent.getRequiredPointsInTree() > calculateTalentTreeSpentPoints(talentTree, talentAllocations))
            return false;

        for (TalentParentRequirement parentRequirement : talent.getParentRequirements()) {
            if (!parentRequirement.isSatisfiedBy(talentAllocations))
                return false;
        }

        for (String mutuallyExclusiveTalent : talent.getMutuallyExclusiveWith()) {
            if (talentAllocations.getOrDefault(mutuallyExclusiveTalent, 0) > 0)
                return false;
        }

        return true;
    }

    /**
     * Validates the whole tree after the change, so taking ranks that others depend on is refused.
     * Example: B needs 5 points in the tree and exactly 5 are spent, 1 of them in A; removing A's
     * rank leaves 4 and B becomes invalid.
     */
    private boolean canSetTalentRanks(Talent talent, ProfileTalentTreeData talentTreeData, int newPoints) {
        TreeMap<String, Integer> projectedAllocations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        projectedAllocations.putAll(talentTreeData.getTalentTree());
        if (newPoints <= 0)
            projectedAllocations.remove(talent.getId());
        else
            projectedAllocations.put(talent.getId(), newPoints);

        return isValidTalentTreeState(talent.getTree(), projectedAllocations);
    }

    /**
     * Any allocated id that no longer exists in the tree makes the state invalid.
     */
    private boolean isValidTalentTreeState(TalentTree talentTree, Map<String, Integer> talentAllocations) {
        int totalSpent = calculateTalentTreeSpentPoints(talentTree, talentAllocations);
        for (Map.Entry<String, Integer> talentEntry : talentAllocations.entrySet()) {
            int investedRanks = Math.max(0, talentEntry.getValue());
            if (investedRanks <= 0)
                continue;

            Talent talent = talentTree.getTalents().get(talentEntry.getKey());
            if (talent == null || !isValidTalentState(talent, investedRanks, totalSpent, talentAllocations))
                return false;
        }
        return true;
    }

    private boolean isValidTalentState(Talent talent, int investedRanks, int totalSpent, Map<String, Integer> talentAllocations) {
        if (investedRanks > talent.getMaxPoints())
            return false;
        if (talent.getRequiredPointsInTree() > totalSpent)
            return false;

        for (TalentParentRequirement parentRequirement : talent.getParentRequirements()) {
            if (!parentRequirement.isSatisfiedBy(talentAllocations))
                return false;
        }

        for (String mutuallyExclusiveTalent : talent.getMutuallyExclusiveWith()) {
            if (talentAllocations.getOrDefault(mutuallyExclusiveTalent, 0) > 0)
                return false;
        }

        return true;
    }

    /**
     * Talents missing from the tree are counted at 1 point per rank.
     */
    private int calculateTalentTreeSpentPoints(TalentTree talentTree, Map<String, Integer> talentAllocations) {
        int totalSpent = 0;
        for (Map.Entry<String, Integer> talentEntry : talentAllocations.entrySet()) {
            int investedRanks = Math.max(0, talentEntry.getValue());
            if (investedRanks <= 0)
                continue;
            Talent talent = talentTree.getTalents().get(talentEntry.getKey());
            totalSpent += talent != null ? talent.getTotalPointCost(playerData, investedRanks) : investedRanks;
        }
        return totalSpent;
    }

    @SuppressWarnings("unchecked")
    public Collection<ExperienceSourceHandler> getSubscribedExperienceHandlers(ExperienceSourceListener listener) {
        ExperienceSourceType type = listener.getType();
        return this.subscribedExperienceHandlers.getOrDefault(type, new ArrayList<>());
    }

    /**
     * Tries an exact key first, then a case-insensitive scan; 0 when no gain was recorded.
     */
    public double getLastExperienceGain(String sourceKey) {
        if (sourceKey == null)
            return 0;

        Double direct = this.lastExperienceSourceGains.get(sourceKey);
        if (direct != null)
            return direct;

        for (Map.Entry<String, Double> entry : this.lastExperienceSourceGains.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(sourceKey))
                return entry.getValue();
        }
        return 0;
    }

    /**
     * The same amount is offered to each linked archetype, each with its own event. The last gain,
     * the message and the save happen only if at least one archetype accepted, and the recorded
     * amount is the one passed in, not an amount changed by listeners.
     */
    public void gainExperience(ExperienceSourceGroup group, double amount) {
        if (group == null || Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0)
            return;

        Collection<Archetype> linkedArchetypes = this.experienceSources.getOrDefault(group, Collections.emptyList());
        if (linkedArchetypes.isEmpty())
            return;

        boolean changed = false;
        for (Archetype archetype : linkedArchetypes) {
            changed |= this.gainExperienceInternal(archetype, amount, group);
        }
        if (changed) {
            this.lastExperienceSourceGains.put(group.getPropertyNode(), amount);
            group.formatMessage(amount).ifPresent(message -> {
                if (player != null) {
                    Text.sendMessage(player, message);
                }
            });
            requestAttachedProfileSave();
        }
    }

    public void gainExperience(ArchetypeGroup group, double amount) {
        Optional<Archetype> maybe = this.getCurrentArchetype(group);
        if (maybe.isPresent()) {
            this.gainExperience(maybe.get(), amount);
        }
    }

    public void gainExperience(Archetype archetype, double amount) {
        if (gainExperienceInternal(archetype, amount, null)) {
            requestAttachedProfileSave();
        }
    }

    /**
     * Removes experience within the current level only and never lowers the level. levelFloor only
     * matters for the early exit when the level is at or below it and no experience is left.
     * Example: 30 experience minus 50 leaves 0 and returns 30.
     */
    public double loseExperience(Archetype archetype, double amount, int levelFloor) {
        if (archetype == null || Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0)
            return 0;

        ProfileArchetypeData archetypeData = this.loadedArchetypeDataByArchetype.get(archetype);
        if (archetypeData == null)
            return 0;
        if (archetypeData.getLevel() <= levelFloor && archetypeData.getExperience() <= 0)
            return 0;

        MythicExperienceLossEvent event = new MythicExperienceLossEvent(player, this, archetype, archetypeData, amount);
        Events.call(event);
        if (event.isCancelled())
            return 0;

        amount = event.getAmountLost();
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0)
            return 0;

        double current = archetypeData.getExperience();
        double newExperience = Math.max(0, current - amount);
        double actualLost = current - newExperience;
        archetypeData.setExperience(newExperience);
        this.dirtyArchetypes = true;
        requestAttachedProfileSave();
        return actualLost;
    }

    /**
     * Only loaded archetypes with a target of at least 0 can gain. Listeners may change the
     * amount, and reaching the target starts levelUp.
     */
    private boolean gainExperienceInternal(Archetype archetype, double amount, ExperienceSourceGroup sourceGroup) {
        if (archetype == null || Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0)
            return false;

        ProfileArchetypeData archetypeData = this.loadedArchetypeDataByArchetype.get(archetype);
        if (archetypeData == null || archetypeData.getTargetExperience() < 0)
            return false;

        MythicExperienceGainEvent event = new MythicExperienceGainEvent(player, this, sourceGroup, archetype, archetypeData, amount);
        Events.call(event);
        if (event.isCancelled())
            return false;

        amount = event.getAmount();
        if (Double.isNaN(amount) || Double.isInfinite(amount) || amount <= 0)
            return false;

        double currentExperience = archetypeData.getExperience();
        double newExperience = currentExperience + amount;

        archetypeData.setExperience(newExperience);
        archetypeData.setLastExperienceGained(amount);
        this.dirtyArchetypes = true;
        if (newExperience >= archetypeData.getTargetExperience()) {
            levelUp(archetype, archetypeData);
        }
        return true;
    }

    public void levelUp(ArchetypeGroup archetypeGroup) {
        Optional<Archetype> maybeArchetype = this.getCurrentArchetype(archetypeGroup);
        if (maybeArchetype.isEmpty())
            return;
        Archetype archetype = maybeArchetype.get();

        Optional<ProfileArchetypeData> archetypeData = this.getArchetypeData(archetypeGroup, archetype);
        if (archetypeData.isEmpty()) {
            return;
        }

        levelUp(archetype, archetypeData.get());
    }

    /**
     * Stops at max level. The surplus carries over and the method calls itself while it still
     * reaches the next target. Example: target 100 with 250 experience gives one level and 150
     * left; if the new target is 120, a second level follows with 30 left. Mirroring and the save
     * happen only on the last step.
     */
    protected void levelUp(Archetype archetype, ProfileArchetypeData archetypeData) {
        int currentLevel = archetypeData.getLevel();
        int nextLevel = currentLevel + 1;

        if (nextLevel > archetype.getMaxLevel())
            return;

        MythicArchetypeLevelUpEvent event = new MythicArchetypeLevelUpEvent(
                player,
                this,
                archetype,
                archetypeData,
                currentLevel,
                nextLevel
        );
        Events.call(event);
        if (event.isCancelled()) {
            return;
        }

        // Clamped at 0 because levelUp(ArchetypeGroup) can run below the target.
        double newExperience = Math.max(0, archetypeData.getExperience() - archetypeData.getTargetExperience());
        archetypeData.setLevel(nextLevel);
        archetypeData.setExperience(newExperience);
        archetypeData.calculateTargetExperience(archetype);
        this.setDirtyArchetypes(true);
        syncArchetypePointRewards(archetype, archetypeData);

        this.setStatsFromArchetype(archetype, nextLevel);
        this.doLevelUnlocks(archetype, nextLevel);
        sendArchetypeLevelUpMessage(archetype, archetypeData, currentLevel, nextLevel);

        if (!archetype.getForcedBindings().isEmpty()) {
            for (Map.Entry<Integer, String> entry : archetype.getForcedBindings().entrySet()) {
                Integer binding = entry.getKey();
                String spellName = entry.getValue();
                if (this.learnedSkills.containsKey(spellName)) {
                    setBinding(binding, spellName);
                }
            }
        }

        runSkillsFromArchetype(archetype, SpellSkillTriggers.LEVEL_UP, playerData.getEntity());

        // The target > 0 check stops the recursion at a zero target, where any experience would
        // otherwise match forever.
        if (archetypeData.getTargetExperience() > 0 && newExperience >= archetypeData.getTargetExperience()) {
            levelUp(archetype, archetypeData);
        } else {
            mirrorLevelToGroupIfEnabled(archetype, archetypeData);
            requestAttachedProfileSave();
        }
    }

    private void sendArchetypeLevelUpMessage(Archetype archetype, ProfileArchetypeData archetypeData, int previousLevel, int newLevel) {
        if (player == null || archetype == null)
            return;

        ArchetypeGroup group = findArchetypeGroup(archetype.getGroup()).orElse(null);
        String levelUpMessage = group == null ? null : group.getLevelUpMessage();
        if (levelUpMessage == null || levelUpMessage.isBlank())
            return;

        Text.sendMessage(player, formatArchetypeLevelUpMessage(group, archetype, archetypeData, previousLevel, newLevel));
    }

    /**
     * "{next_experience}" becomes "MAX" when the target is 0 or less.
     */
    private String formatArchetypeLevelUpMessage(ArchetypeGroup group, Archetype archetype, ProfileArchetypeData archetypeData, int previousLevel, int newLevel) {
        String targetExperience = archetypeData.getTargetExperience() > 0
                ? ExperienceFormatting.formatAmount(archetypeData.getTargetExperience())
                : "MAX";
        return group.getLevelUpMessage()
                .replace("{group}", group.getDisplayName())
                .replace("{group_id}", group.getPropertyNode())
                .replace("{archetype}", archetype.getDisplayName())
                .replace("{archetype_id}", archetype.getInternalName())
                .replace("{previous_level}", String.valueOf(previousLevel))
                .replace("{level}", String.valueOf(newLevel))
                .replace("{max_level}", String.valueOf(archetype.getMaxLevel()))
                .replace("{experience}", ExperienceFormatting.formatAmount(archetypeData.getExperience()))
                .replace("{next_experience}", targetExperience);
    }

    /**
     * In MIRRORED mode, the other unlocked archetypes in the group are raised to this level,
     * capped at their own max, and their experience is reset. They are never lowered. Example: new
     * level 12, another archetype at level 7 with max 10 goes to 10.
     */
    protected void mirrorLevelToGroupIfEnabled(Archetype archetype, ProfileArchetypeData archetypeData) {
        String groupName = archetype.getGroup();
        if (groupName == null)
            return;

        Optional<ArchetypeGroup> maybeGroup = findArchetypeGroup(groupName);
        if (maybeGroup.isEmpty())
            return;

        SwapRules rules = resolveSwapRules(maybeGroup.get());
        if (rules.getLevelMode() != SwapLevelMode.MIRRORED)
            return;

        int newLevel = archetypeData.getLevel();
        Map<String, ProfileArchetypeData> groupData = this.unlockedArchetypes.get(groupName);
        if (groupData == null || groupData.isEmpty())
            return;

        boolean changed = false;
        for (Map.Entry<String, ProfileArchetypeData> entry : groupData.entrySet()) {
            String otherId = entry.getKey();
            if (otherId.equalsIgnoreCase(archetype.getInternalName()))
                continue;

            Archetype otherArchetype = findArchetype(otherId).orElse(null);
            if (otherArchetype == null)
                continue;

            int clampedLevel = Math.min(newLevel, otherArchetype.getMaxLevel());
            ProfileArchetypeData otherData = entry.getValue();
            if (otherData.getLevel() >= clampedLevel)
                continue;

            otherData.setLevel(clampedLevel);
            otherData.setExperience(0);
            otherData.calculateTargetExperience(otherArchetype);
            changed = true;
        }

        if (changed) {
            this.dirtyArchetypes = true;
        }
    }

    /**
     * Learns only the unlocks listed for exactly this level; doCumulativeLevelUnlocks below covers
     * every level up to it.
     */
    protected void doLevelUnlocks(Archetype archetype, int level) {
        for (SpellUnlock unlock : archetype.getSpellUnlocks(level)) {
            Optional<Spell> maybeSpell = unlock.getSpell();
            if (maybeSpell.isEmpty()) {
                MythicLogger.error("Spell Unlock {0} not found for {1} level {2}", unlock, archetype.getInternalName(), level);
                continue;
            }

            learnSpell(maybeSpell.get(), unlock.level(), SpellSource.ARCHETYPE, archetype.getInternalName());
        }
    }

    protected void doCumulativeLevelUnlocks(Archetype archetype, int level) {
        for (SpellUnlock unlock : archetype.getCumulativeSpellUnlock(level)) {
            Optional<Spell> maybeSpell = unlock.getSpell();
            if (maybeSpell.isEmpty()) {
                MythicLogger.error("Spell Unlock {0} not found for {1} level {2}", unlock, archetype.getInternalName(), level);
                continue;
            }
            learnSpell(maybeSpell.get(), unlock.level(), SpellSource.ARCHETYPE, archetype.getInternalName());
        }
    }

    /**
     * The level is clamped between starting and max level. Lowering forgets archetype-granted
     * spells above the new level, reloads skills, resets experience, and resyncs points, which may
     * reset talent trees when rewards shrink. Raising calls levelUp once per level, for example 3
     * calls from 3 to 6, with its events, then clears experience.
     */
    public void setLevel(ArchetypeGroup type, int level) {
        Optional<Archetype> maybeArchetype = this.getCurrentArchetype(type);
        if (maybeArchetype.isEmpty())
            return;
        Archetype archetype = maybeArchetype.get();

        Optional<ProfileArchetypeData> maybeArchetypeData = this.getCurrentArchetypeData(type);
        if (maybeArchetypeData.isEmpty())
            return;
        ProfileArchetypeData archetypeData = maybeArchetypeData.get();

        level = Numbers.clamp(level, archetype.getStartingLevel(), archetype.getMaxLevel());
        int archetypeLevel = archetypeData.getLevel();
        if (level == archetypeLevel) return;

        if (level < archetypeLevel) {
            for (int i = level + 1; i <= archetypeLevel; i++) {
                Collection<SpellUnlock> skillUnlocks = archetype.getSpellUnlocks(i);
                for (SpellUnlock unlock : skillUnlocks)
                    forgetSpell(unlock.spellName(), SpellSource.ARCHETYPE, archetype.getInternalName());
            }

            this.resetInitializedSkills();
            this.initializeLearnedSpells();

            archetypeData.setLevel(level);
            archetypeData.calculateTargetExperience(archetype);
            archetypeData.setExperience(0);
            this.setDirtyArchetypes(true);
            syncArchetypePointRewards(archetype, archetypeData);
            setStatsFromArchetype(archetype, level);
        } else if (level > archetypeLevel) {
            for (int i = archetypeLevel; i < level; i++) {
                // Each call fires a level-up event; a cancelled one leaves the level lower than
                // requested.
                levelUp(type);
            }
            archetypeData.setExperience(0);
        }

        requestAttachedProfileSave();
    }

    /**
     * Registers the archetype's cleanup first, so clearRuntimeState can undo these stats. Each
     * formula is evaluated with L set to the level, for example L = 5 at level 5. Values are
     * written silently and recomputed once at the end.
     */
    private void setStatsFromArchetype(Archetype archetype, int level) {
        StatRegistry statRegistry = playerData.getStatRegistry();
        trackRuntimeEffect(archetype, () -> removeStatsFromArchetype(archetype));
        for (Map.Entry<StatType, PlaceholderDouble> entry : archetype.getBaseStats().entrySet()) {
            StatType key = entry.getKey();
            double value = ((PlaceholderDoubleImpl) entry.getValue()).get(playerData, Map.of("L", (double) level));
            statRegistry.putBaseValueSilently(key, value);
        }
        for (Map.Entry<StatType, Map<StatModifierType, PlaceholderDouble>> entry : archetype.getStatModifiers().entrySet()) {
            StatType statType = entry.getKey();
            for (Map.Entry<StatModifierType, PlaceholderDouble> statEntry : entry.getValue().entrySet()) {
                StatModifierType statMod = statEntry.getKey();
                PlaceholderDoubleImpl valueSupplier = (PlaceholderDoubleImpl) statEntry.getValue();
                double value = valueSupplier.get(playerData, Map.of("L", (double) level));
                statRegistry.putValueSilently(statType, archetype, statMod, value);
            }
        }
        statRegistry.updateDirtyStats();
    }

    /**
     * Restores stat defaults, removes the archetype's modifiers, recomputes once, and drops its
     * tracked cleanup.
     */
    private void removeStatsFromArchetype(Archetype archetype) {
        StatRegistry statRegistry = playerData.getStatRegistry();
        for (Map.Entry<StatType, PlaceholderDouble> entry : archetype.getBaseStats().entrySet()) {
            StatType statType = entry.getKey();
            statRegistry.putBaseValueSilently(statType, statType.getBaseValue());
        }
        for (Map.Entry<StatType, Map<StatModifierType, PlaceholderDouble>> entry : archetype.getStatModifiers().entrySet()) {
            StatType statType = entry.getKey();
            statRegistry.removeValue(statType, archetype);
        }
        statRegistry.updateDirtyStats();
        untrackRuntimeEffect(archetype);
    }

    public boolean runSkills(SkillTrigger cause, AbstractEntity trigger) {
        return this.runSkills(cause, null, trigger, null);
    }

    public boolean runSkills(SkillTrigger cause, AbstractLocation origin, AbstractEntity trigger) {
        return this.runSkills(cause, origin, trigger, null);
    }

    /**
     * Fires in order: passive learned spells (each on its own metadata copy tagged with "spell"),
     * mechanics of every loaded archetype, global mechanics, and global spells. The transformer
     * runs first, so all of them see its variables, and the result reports whether the trigger was
     * cancelled.
     */
    public boolean runSkills(SkillTrigger cause, AbstractLocation origin, AbstractEntity trigger, Consumer<SkillMetadata> transformer) {

        MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "RPG Running trigger {0}", cause.toString());

        SkillMetadata data = MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(cause, this.playerData, trigger, origin, true);
        new TriggeredSkill(data);

        if (transformer != null) {
            transformer.accept(data);
        }

        // Spell events
        Collection<LearnedSkill> loadedPassiveSkills = this.loadedPassiveSkills.get(data.getCause());
        if (loadedPassiveSkills != null) {
            for (LearnedSkill skill : loadedPassiveSkills) {
                SkillMetadata spellMetadata = data.deepClone();
                spellMetadata.setMetadata("spell", skill);
                skill.getSkill().executeAsPassive(spellMetadata);
            }
        }

        // Archetype Mechanics
        for (Archetype archetype : this.loadedArchetypes.values()) {
            Queue<SkillMechanic> mechanics = archetype.getMechanics().get(data.getCause());
            if (mechanics != null) {
                for (SkillMechanic skill : mechanics) {
                    if (skill.isUsableFromSkill(data)) {
                        skill.execute(data);
                    }
                }
            }
        }

        // Global Mechanics
        for (SkillMechanic skill : MythicRPG.inst().getSkillManager().getGlobalMechanics(data.getCause())) {
            if (skill.isUsableFromSkill(data)) {
                skill.execute(data);
            }
        }

        // Global Spells
        for (Spell skill : MythicRPG.inst().getSkillManager().getGlobalSpells(data.getCause())) {
            skill.executeAsPassive(data);
        }

        return CancellableTriggerMetadata.resolveCancelled(data);
    }

    public boolean runSkillsFromArchetype(Archetype archetype, SkillTrigger cause, AbstractEntity trigger) {

        return this.runSkillsFromArchetype(archetype, cause, null, trigger, null);
    }

    public boolean runSkillsFromArchetype(Archetype archetype, SkillTrigger cause, AbstractLocation origin, AbstractEntity trigger) {
        return this.runSkillsFromArchetype(archetype, cause, origin, trigger, null);
    }

    /**
     * Same order as runSkills, but only this archetype's mechanics run, and the metadata carries
     * the archetype as metadata and in the "archetype" variable.
     */
    public boolean runSkillsFromArchetype(Archetype archetype, SkillTrigger cause, AbstractLocation origin, AbstractEntity trigger, Consumer<SkillMetadata> transformer) {
            MythicLogger.debug(MythicLogger.DebugLevel.SKILL, "RPG Running trigger {0}", cause.toString());
            boolean cancel = false;

            SkillMetadata data = MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(cause, this.playerData, trigger, origin, true);
            data.setMetadata("archetype", archetype);
            data.getVariables().putString("archetype", archetype.getInternalName());

            if (transformer != null) {
                transformer.accept(data);
            }

            // Spell events
            Collection<LearnedSkill> loadedPassiveSkills = this.loadedPassiveSkills.get(data.getCause());
            if (loadedPassiveSkills != null) {
                for (LearnedSkill skill : loadedPassiveSkills) {
                    SkillMetadata spellMetadata = data.deepClone();
                    spellMetadata.setMetadata("spell", skill);
                    skill.getSkill().executeAsPassive(spellMetadata);
                }
            }

            // Archetype Mechanics
            Queue<SkillMechanic> mechanics = archetype.getMechanics().get(data.getCause());
            if (mechanics != null) {
                for (SkillMechanic skill : mechanics) {
                    if (skill.isUsableFromSkill(data)) {
                        skill.execute(data);
                    }
                }
            }

            // Global Mechanics
            for (SkillMechanic skill : MythicRPG.inst().getSkillManager().getGlobalMechanics(data.getCause())) {
                if (skill.isUsableFromSkill(data)) {
                    skill.execute(data);
                }
            }

            // Global Spells
            for (Spell skill : MythicRPG.inst().getSkillManager().getGlobalSpells(data.getCause())) {
                skill.executeAsPassive(data);
            }


            return cancel;
     }

    @SuppressWarnings({"unchecked"})
    public void runSkills(IParentSkill parent, SkillMetadata data) {

        // Spell events
        Collection<LearnedSkill> loadedPassiveSkills = this.loadedPassiveSkills.get(data.getCause());
        if (loadedPassiveSkills != null) {
            for (LearnedSkill skill : loadedPassiveSkills) {
                SkillMetadata spellMetadata = data.deepClone();
                spellMetadata.setMetadata("spell", skill);
                skill.getSkill().executeAsPassive(spellMetadata);
            }
        }

        // Archetype Mechanics
        for (Archetype archetype : this.loadedArchetypes.values()) {
            Queue<SkillMechanic> mechanics = archetype.getMechanics().get(data.getCause());
            if (mechanics != null) {
                for (SkillMechanic skill : mechanics) {
                    if (skill.isUsableFromSkill(data)) {
                        skill.execute(data);
                    }
                }
            }
        }

        // Global Mechanics
        for (SkillMechanic skill : MythicRPG.inst().getSkillManager().getGlobalMechanics(data.getCause())) {
            if (skill.isUsableFromSkill(data)) {
                skill.execute(data);
            }
        }

        // Global Spells
        for (Spell skill : MythicRPG.inst().getSkillManager().getGlobalSpells(data.getCause())) {
            skill.executeAsPassive(data);
        }

    }

    public boolean hasTimerSkills() {
        return this.hasTimerSkills;
    }

    /**
     * A skill runs on ticks where the timer is a multiple of its interval divided by the main
     * clock interval: an interval of 20 with a clock of 5 runs when timer % 4 == 0. Mechanics also
     * need isUsableFromCaster, while spells have no such check.
     */
    public void runTimerSkills(AbstractPlayer caster, long timer) {
        if (!caster.isOnline()) return;

        SkillMetadata data = MythicBukkit.inst().getSkillManager().getEventBus().buildSkillMetadata(SkillTriggers.TIMER, playerData, null, caster.getLocation(), false);

        Collection<LearnedSkill> loadedPassiveSkills = this.loadedPassiveSkills.get(data.getCause());
        if (loadedPassiveSkills != null) {
            for (LearnedSkill skill : loadedPassiveSkills) {
                if (timer % ((double) skill.getSkill().getTimerInterval() / MythicBukkit.inst().getConfiguration().getClockIntervalMain()) == 0) {
                    SkillMetadata spellMetadata = data.deepClone();
                    spellMetadata.setMetadata("spell", skill);
                    skill.getSkill().executeAsPassive(spellMetadata);
                }
            }

        }

        // Archetype Mechanics
        for (Archetype archetype : this.loadedArchetypes.values()) {
            Queue<SkillMechanic> mechanics = archetype.getMechanics().get(data.getCause());
            if (mechanics != null) {
                for (SkillMechanic skill : mechanics) {
                    if (timer % ((double) skill.getTimerInterval() / MythicBukkit.inst().getConfiguration().getClockIntervalMain()) == 0 && skill.isUsableFromCaster(data)) {
                        skill.execute(data);
                    }
                }
            }
        }

        // Global Mechanics
        for (SkillMechanic skill : MythicRPG.inst().getSkillManager().getGlobalTimerMechanics()) {
            if (timer % ((double) skill.getTimerInterval() / MythicBukkit.inst().getConfiguration().getClockIntervalMain()) == 0 && skill.isUsableFromCaster(data)) {
                skill.execute(data);
            }
        }

        // Global Spells
        for (Spell skill : MythicRPG.inst().getSkillManager().getGlobalTimerSpells()) {
            if (timer % ((double) skill.getTimerInterval() / MythicBukkit.inst().getConfiguration().getClockIntervalMain()) == 0) {
                skill.executeAsPassive(data);
            }
        }


    }

    /**
     * Negative amounts throw and zero does nothing. A cancelled event removes the entry created
     * for the lookup if it stayed empty; on success POINT_EARN skills run with the added amount.
     */
    public void addPoints(PointType pointType, int amount) {
        if (amount < 0)
            throw new IllegalArgumentException("Points must be non-negative.");
        if (amount == 0)
            return;

        ProfilePointData pointData = getOrCreatePointData(pointType.getKey());
        MythicPointChangeEvent pointEvent = new MythicPointChangeEvent(
                player,
                this,
                pointType,
                normalizePointTypeKey(pointType.getKey()),
                pointData.getTotalEarnedPoints(),
                pointData.getTotalEarnedPoints() + amount,
                pointData.getSpentPoints(),
                pointData.getSpentPoints(),
                MythicPointChangeEvent.ChangeCause.ADD
        );
        Events.call(pointEvent);
        if (pointEvent.isCancelled()) {
            cleanupPointData(normalizePointTypeKey(pointType.getKey()));
            return;
        }
        pointData.addPersistentPoints(amount);
        this.dirtyPoints = true;
        requestAttachedProfileSave();
        firePointEvent(SpellSkillTriggers.POINT_EARN, pointType.getKey(), amount);
    }

    /**
     * Sets only the points that do not come from archetypes; the event reports the new total as
     * amount plus archetype points. When that total falls below what is spent, every tree of the
     * type is reset. Example: archetype points 5, spent 12, set to 5 gives 10 < 12, so the trees
     * are reset and spent drops to 0.
     */
    public void setPoints(PointType pointType, int amount) {
        if (amount < 0)
            throw new IllegalArgumentException("Points must be non-negative.");

        String pointTypeKey = normalizePointTypeKey(pointType.getKey());
        ProfilePointData pointData = getOrCreatePointData(pointTypeKey);
        MythicPointChangeEvent pointEvent = new MythicPointChangeEvent(
                player,
                this,
                pointType,
                pointTypeKey,
                pointData.getTotalEarnedPoints(),
                amount + pointData.getArchetypeEarnedPointsTotal(),
                pointData.getSpentPoints(),
                pointData.getSpentPoints(),
                MythicPointChangeEvent.ChangeCause.SET
        );
        Events.call(pointEvent);
        if (pointEvent.isCancelled()) {
            cleanupPointData(pointTypeKey);
            return;
        }
        if (amount + pointData.getArchetypeEarnedPointsTotal() < pointData.getSpentPoints()) {
            this.resetTalentTreesForPointType(pointTypeKey);
            // Fetched again because the reset can remove an entry that became empty.
            pointData = getOrCreatePointData(pointTypeKey);
        }
        pointData.setPersistentPoints(amount);
        recalculateSpentPointsForType(pointTypeKey);
        cleanupPointData(pointTypeKey);
        this.dirtyPoints = true;
        requestAttachedProfileSave();
    }

    /**
     * Earned points never go below 0: 4 earned minus 10 gives 0. Trees of the type reset when the
     * new total no longer covers what is spent.
     */
    public void removePoints(PointType pointType, int amount) {
        if (amount < 0)
            throw new IllegalArgumentException("Points must be non-negative.");
        if (amount == 0)
            return;

        String pointTypeKey = normalizePointTypeKey(pointType.getKey());
        ProfilePointData pointData = getOrCreatePointData(pointTypeKey);
        int newPersistentAmount = Math.max(0, pointData.getEarnedPoints() - amount);
        MythicPointChangeEvent pointEvent = new MythicPointChangeEvent(
                player,
                this,
                pointType,
                pointTypeKey,
                pointData.getTotalEarnedPoints(),
                newPersistentAmount + pointData.getArchetypeEarnedPointsTotal(),
                pointData.getSpentPoints(),
                pointData.getSpentPoints(),
                MythicPointChangeEvent.ChangeCause.REMOVE
        );
        Events.call(pointEvent);
        if (pointEvent.isCancelled()) {
            cleanupPointData(pointTypeKey);
            return;
        }
        if (newPersistentAmount + pointData.getArchetypeEarnedPointsTotal() < pointData.getSpentPoints()) {
            this.resetTalentTreesForPointType(pointTypeKey);
            pointData = getOrCreatePointData(pointTypeKey);
        }
        pointData.setPersistentPoints(newPersistentAmount);
        recalculateSpentPointsForType(pointTypeKey);
        cleanupPointData(pointTypeKey);
        this.dirtyPoints = true;
        requestAttachedProfileSave();
    }

    public int getPoints(PointType pointType) {
        return getAvailablePoints(pointType.getKey());
    }

    /**
     * Keys are upper-cased, so "mana" and "MANA" read the same entry; a null or empty key gives 0.
     */
    public int getAvailablePoints(String pointTypeKey) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return 0;
        ProfilePointData pointData = this.points.get(normalized);
        return pointData == null ? 0 : pointData.getAvailablePoints();
    }

    public int getTotalEarnedPoints(PointType pointType) {
        return getTotalEarnedPoints(pointType.getKey());
    }

    public Optional<ProfilePointData> getPointData(PointType pointType) {
        if (pointType == null)
            return Optional.empty();

        return getPointData(pointType.getKey());
    }

    public Optional<ProfilePointData> getPointData(String pointTypeKey) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return Optional.empty();
        return Optional.ofNullable(this.points.get(normalized));
    }

    public int getTotalEarnedPoints(String pointTypeKey) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return 0;
        ProfilePointData pointData = this.points.get(normalized);
        return pointData == null ? 0 : pointData.getTotalEarnedPoints();
    }

    public int getSpentPoints(PointType pointType) {
        return getSpentPoints(pointType.getKey());
    }

    public int getSpentPoints(String pointTypeKey) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return 0;
        ProfilePointData pointData = this.points.get(normalized);
        return pointData == null ? 0 : pointData.getSpentPoints();
    }

    public List<ProfilePointSpendAllocation> getSpentPointAllocations(PointType pointType) {
        if (pointType == null)
            return List.of();
        return getSpentPointAllocations(pointType.getKey());
    }

    /**
     * Returns an immutable copy sorted by tree id, then talent id.
     */
    public List<ProfilePointSpendAllocation> getSpentPointAllocations(String pointTypeKey) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return List.of();
        return List.copyOf(collectSpentPointAllocations(normalized));
    }

    public int getArchetypePoints(PointType pointType, Archetype archetype) {
        return getArchetypePoints(pointType.getKey(), archetype.getInternalName());
    }

    public int getArchetypePoints(String pointTypeKey, String archetypeId) {
        String normalized = normalizePointTypeKey(pointTypeKey);
        if (normalized == null)
            return 0;
        ProfilePointData pointData = this.points.get(normalized);
        return pointData == null ? 0 : pointData.getArchetypePoints(archetypeId);
    }

    /**
     * Archetype rewards are synced and a snapshot is taken before the tree is cleared. Returns
     * true when allocations, point values, or a corrected refund discrepancy changed anything, and
     * saves only then.
     */
    public boolean resetTalentTree(TalentTree talentTree) {
        if (isTalentTreeLocked(talentTree))
            return false;

        ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
        if (talentTreeData == null)
            return false;

        String pointTypeKey = normalizePointTypeKey(talentTree.getPointType());
        PointDataSnapshot beforePoints = pointTypeKey == null ? null : getPointDataSnapshot(pointTypeKey);
        syncAllArchetypePointRewards();
        boolean changed = this.clearTalentTree(talentTree, talentTreeData);
        if (changed) {
            recalculateSpentPointsForType(pointTypeKey);
        }
        Optional<ProfilePointRefundDiscrepancy> discrepancy = checkPointRefundDiscrepancy(pointTypeKey, "talent tree reset " + talentTree.getTreeId());
        boolean pointsChanged = pointTypeKey != null && !Objects.equals(beforePoints, getPointDataSnapshot(pointTypeKey));
        if (!changed && !pointsChanged && !discrepancy.map(ProfilePointRefundDiscrepancy::corrected).orElse(false))
            return false;
        requestAttachedProfileSave();
        return true;
    }

    public boolean resetCurrentTalentTree(ArchetypeGroup group) {
        Optional<Archetype> maybeArchetype = this.getCurrentArchetype(group);
        if (maybeArchetype.isEmpty() || maybeArchetype.get().getTalentTree() == null)
            return false;

        return resetTalentTree(maybeArchetype.get().getTalentTree());
    }

    public boolean resetPointType(PointType pointType) {
        return resetPointType(pointType.getKey());
    }

    /**
     * When no tree had allocations, spent points are still recomputed so stale totals get
     * corrected.
     */
    public boolean resetPointType(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return false;

        PointDataSnapshot beforePoints = getPointDataSnapshot(normalizedPointTypeKey);
        syncAllArchetypePointRewards();
        boolean changed = this.resetTalentTreesForPointType(normalizedPointTypeKey);
        if (!changed) {
            this.recalculateSpentPointsForType(normalizedPointTypeKey);
        }
        Optional<ProfilePointRefundDiscrepancy> discrepancy = checkPointRefundDiscrepancy(normalizedPointTypeKey, "point type reset");
        boolean pointsChanged = !Objects.equals(beforePoints, getPointDataSnapshot(normalizedPointTypeKey));
        if (!changed && !pointsChanged && !discrepancy.map(ProfilePointRefundDiscrepancy::corrected).orElse(false))
            return false;
        requestAttachedProfileSave();
        return true;
    }

    public Optional<ProfilePointRefundDiscrepancy> getPointRefundDiscrepancy(PointType pointType) {
        if (pointType == null)
            return Optional.empty();

        return getPointRefundDiscrepancy(pointType.getKey());
    }

    /**
     * Reported only when points from fixed sources are positive and more than what is available.
     * Example: 10 such points with 7 available is a discrepancy; 10 available is not.
     */
    public Optional<ProfilePointRefundDiscrepancy> getPointRefundDiscrepancy(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return Optional.empty();

        ProfilePointData pointData = this.points.get(normalizedPointTypeKey);
        if (pointData == null)
            return Optional.empty();

        int immutableEarnedPoints = pointData.getImmutableEarnedPointsTotal();
        int availablePoints = pointData.getAvailablePoints();
        if (immutableEarnedPoints > 0 && availablePoints < immutableEarnedPoints) {
            return Optional.of(new ProfilePointRefundDiscrepancy(
                    normalizedPointTypeKey,
                    availablePoints,
                    immutableEarnedPoints,
                    pointData.getTotalEarnedPoints(),
                    pointData.getEarnedPoints(),
                    pointData.getSpentPoints(),
                    false
            ));
        }

        return Optional.empty();
    }

    /**
     * Skipped while a locked tree of the type still holds allocations, since spent points include
     * those. Otherwise available points are set to the fixed earned total and the result is
     * logged, with corrected telling whether the value took.
     */
    private Optional<ProfilePointRefundDiscrepancy> checkPointRefundDiscrepancy(String pointTypeKey, String context) {
        if (hasLockedTalentAllocations(pointTypeKey))
            return Optional.empty();

        Optional<ProfilePointRefundDiscrepancy> discrepancy = getPointRefundDiscrepancy(pointTypeKey);
        if (discrepancy.isEmpty())
            return Optional.empty();

        ProfilePointRefundDiscrepancy result = discrepancy.get();
        boolean corrected = false;
        ProfilePointData pointData = this.points.get(result.pointTypeKey());
        if (pointData != null) {
            pointData.setAvailablePoints(result.immutableEarnedPoints());
            this.dirtyPoints = true;
            corrected = pointData.getAvailablePoints() == result.immutableEarnedPoints();
        }

        MythicLogger.error(
                "Point refund discrepancy after {0} for profile {1}: pointType={2}, available={3}, immutableEarned={4}, totalEarned={5}, persistentEarned={6}, spent={7}. Corrected available points to {8}.",
                context,
                this.profileId,
                result.pointTypeKey(),
                result.availablePoints(),
                result.immutableEarnedPoints(),
                result.totalEarnedPoints(),
                result.persistentEarnedPoints(),
                result.spentPoints(),
                corrected ? result.immutableEarnedPoints() : pointData == null ? result.availablePoints() : pointData.getAvailablePoints()
        );

        return Optional.of(new ProfilePointRefundDiscrepancy(
                result.pointTypeKey(),
                result.availablePoints(),
                result.immutableEarnedPoints(),
                result.totalEarnedPoints(),
                result.persistentEarnedPoints(),
                result.spentPoints(),
                corrected
        ));
    }

    /**
     * Null when the type has no data; before and after snapshots are compared with Objects.equals.
     */
    private PointDataSnapshot getPointDataSnapshot(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return null;

        ProfilePointData pointData = this.points.get(normalizedPointTypeKey);
        if (pointData == null)
            return null;

        return new PointDataSnapshot(
                pointData.getAvailablePoints(),
                pointData.getTotalEarnedPoints(),
                pointData.getEarnedPoints(),
                pointData.getImmutableEarnedPointsTotal(),
                pointData.getSpentPoints()
        );
    }

    /**
     * Archetype data always becomes the stored object for its tree id. When a different object
     * already sits under that id, its ranks are merged in first, keeping the higher rank per
     * talent. Example: archetype X=1, existing X=3 and Y=2 ends as X=3, Y=2.
     */
    private void normalizePersistentTalentTreeData() {
        boolean changed = false;
        for (Map<String, ProfileArchetypeData> groupedArchetypes : this.unlockedArchetypes.values()) {
            for (ProfileArchetypeData archetypeData : groupedArchetypes.values()) {
                if (archetypeData == null || archetypeData.getTalentTreeId() == null || archetypeData.getTalentTreeId().isBlank())
                    continue;

                archetypeData.recalculateTotalTalentPointsInvested();
                ProfileTalentTreeData existingTalentTreeData = this.talentTrees.get(archetypeData.getTalentTreeId());
                if (existingTalentTreeData != null && existingTalentTreeData != archetypeData) {
                    changed |= mergeTalentTreeData(archetypeData, existingTalentTreeData);
                }
                this.talentTrees.put(archetypeData.getTalentTreeId(), archetypeData);
            }
        }

        for (ProfileTalentTreeData talentTreeData : this.talentTrees.values()) {
            if (talentTreeData != null) {
                talentTreeData.recalculateTotalTalentPointsInvested();
            }
        }

        if (changed) {
            this.setDirtyArchetypes(true);
        }
    }

    /**
     * Copies a rank only when it is higher than the target's; null ids and zero ranks are ignored.
     */
    private boolean mergeTalentTreeData(ProfileTalentTreeData target, ProfileTalentTreeData source) {
        if (target == null || source == null || source.getTalentTree() == null || source.getTalentTree().isEmpty())
            return false;

        boolean changed = false;
        Map<String, Integer> targetTalentTree = target.getTalentTree();
        for (Map.Entry<String, Integer> talentEntry : source.getTalentTree().entrySet()) {
            String talentId = talentEntry.getKey();
            int sourcePoints = Math.max(0, talentEntry.getValue() == null ? 0 : talentEntry.getValue());
            if (talentId == null || sourcePoints <= 0)
                continue;

            int targetPoints = Math.max(0, targetTalentTree.getOrDefault(talentId, 0));
            if (sourcePoints > targetPoints) {
                targetTalentTree.put(talentId, sourcePoints);
                changed = true;
            }
        }

        if (changed) {
            target.recalculateTotalTalentPointsInvested();
        }
        return changed;
    }

    /**
     * Runs in order: archetype points of missing archetypes are dropped, rewards synced, and
     * invalid talents removed. Then the expected spend per type is computed from talent costs. A
     * type with no stored row gets enough earned points to cover it (talents costing 7 with
     * nothing earned add 7). A stored type that still falls short has its trees reset, and
     * otherwise spent is set to the expected value.
     */
    protected void reconcilePointData() {
        HashSet<String> storedPointTypes = new HashSet<>(this.points.keySet());

        this.pruneOrphanedArchetypePointSources();
        this.syncAllArchetypePointRewards();
        this.sanitizeTalentTrees();

        Map<String, Integer> expectedSpentByType = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        for (TalentTree talentTree : getPlugin().getTalentManager().getTalentTrees()) {
            String pointTypeKey = normalizePointTypeKey(talentTree.getPointType());
            ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
            if (pointTypeKey == null || talentTreeData == null)
                continue;

            for (Map.Entry<String, Integer> talentEntry : talentTreeData.getTalentTree().entrySet()) {
                int investedPoints = Math.max(0, talentEntry.getValue());
                if (investedPoints <= 0)
                    continue;

                Talent talent = talentTree.getTalents().get(talentEntry.getKey());
                int pointCost = talent != null ? talent.getTotalPointCost(playerData, investedPoints) : investedPoints;
                expectedSpentByType.merge(pointTypeKey, pointCost, Integer::sum);
            }
        }

        HashSet<String> knownPointTypes = new HashSet<>(this.points.keySet());
        knownPointTypes.addAll(expectedSpentByType.keySet());

        for (String pointTypeKey : knownPointTypes) {
            ProfilePointData pointData = getOrCreatePointData(pointTypeKey);
            Integer expectedSpent = expectedSpentByType.getOrDefault(pointTypeKey, 0);

            if (expectedSpent > pointData.getTotalEarnedPoints() && !storedPointTypes.contains(pointTypeKey)) {
                pointData.addPersistentPoints(expectedSpent - pointData.getTotalEarnedPoints());
                this.dirtyPoints = true;
            }

            if (expectedSpent > pointData.getTotalEarnedPoints()) {
                this.resetTalentTreesForPointType(pointTypeKey);
                continue;
            }

            if (pointData.getSpentPoints() != expectedSpent) {
                this.dirtyPoints = true;
            }
            pointData.setSpentPoints(expectedSpent);
            cleanupPointData(pointTypeKey);
        }
    }

    /**
     * Archetype points survive only for archetypes that are both unlocked and still defined;
     * others drop to 0.
     */
    private void pruneOrphanedArchetypePointSources() {
        for (Map.Entry<String, ProfilePointData> pointEntry : new ArrayList<>(this.points.entrySet())) {
            String pointTypeKey = pointEntry.getKey();
            ProfilePointData pointData = pointEntry.getValue();

            for (Map.Entry<String, Integer> archetypeEntry : new ArrayList<>(pointData.getEarnedFromArchetypes().entrySet())) {
                String archetypeId = archetypeEntry.getKey();
                if (isUnlockedArchetype(archetypeId) && findArchetype(archetypeId).isPresent())
                    continue;

                pointData.setArchetypePoints(archetypeId, 0);
                cleanupPointData(pointTypeKey);
                this.dirtyPoints = true;
            }
        }
    }

    /**
     * Case-insensitive search across every group's unlocked ids.
     */
    private boolean isUnlockedArchetype(String archetypeId) {
        for (Map<String, ProfileArchetypeData> groupedArchetypes : this.unlockedArchetypes.values()) {
            for (String unlockedArchetypeId : groupedArchetypes.keySet()) {
                if (unlockedArchetypeId.equalsIgnoreCase(archetypeId))
                    return true;
            }
        }

        return false;
    }

    private void sanitizeTalentTrees() {
        for (TalentTree talentTree : getPlugin().getTalentManager().getTalentTrees()) {
            ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
            if (talentTreeData == null)
                continue;

            this.sanitizeTalentTree(talentTree, talentTreeData);
        }
    }

    /**
     * Removes the first invalid or zero-rank talent, in case-insensitive id order, then starts
     * over, because one removal can break others, for example by dropping total spent below
     * another talent's requirement. Locked trees are left as they are.
     */
    private void sanitizeTalentTree(TalentTree talentTree, ProfileTalentTreeData talentTreeData) {
        boolean changed;
        if (isTalentTreeLocked(talentTree))
            return;

        do {
            changed = false;
            TreeMap<String, Integer> talentAllocations = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            talentAllocations.putAll(talentTreeData.getTalentTree());
            int totalSpent = calculateTalentTreeSpentPoints(talentTree, talentAllocations);

            for (Map.Entry<String, Integer> talentEntry : talentAllocations.entrySet()) {
                int investedRanks = Math.max(0, talentEntry.getValue());
                String talentId = talentEntry.getKey();
                Talent talent = talentTree.getTalents().get(talentId);
                if (investedRanks > 0 && talent != null && isValidTalentState(talent, investedRanks, totalSpent, talentAllocations)) {
                    continue;
                }

                if (talent != null && isTalentTreeActive(talentTree)) {
                    talent.removeTalent(this);
                }
                talentTreeData.clearTalent(this, talentId);
                changed = true;
                break;
            }
        } while (changed);
    }

    /**
     * Archetype ids with no definition are skipped and keep their stored points.
     */
    private void syncAllArchetypePointRewards() {
        for (Map<String, ProfileArchetypeData> groupedArchetypes : this.unlockedArchetypes.values()) {
            for (Map.Entry<String, ProfileArchetypeData> archetypeEntry : groupedArchetypes.entrySet()) {
                Optional<Archetype> maybeArchetype = findArchetype(archetypeEntry.getKey());
                if (maybeArchetype.isEmpty())
                    continue;

                syncArchetypePointRewards(maybeArchetype.get(), archetypeEntry.getValue());
            }
        }
    }

    /**
     * Points for each type are set to the archetype's cumulative reward at its level. Every known
     * type is visited, so types it no longer rewards drop to 0. A decrease first resets all trees
     * of that type. Example: a reward falling from 5 to 3 resets those trees before storing 3. An
     * increase runs POINT_EARN skills with the difference.
     */
    private void syncArchetypePointRewards(Archetype archetype, ProfileArchetypeData archetypeData) {
        if (isArchetypeGroupLocked(archetype.getGroup()))
            return;

        Map<String, Integer> cumulativeRewards = archetype.getCumulativePointRewards(archetypeData.getLevel());
        HashSet<String> knownPointTypes = new HashSet<>(this.points.keySet());
        knownPointTypes.addAll(cumulativeRewards.keySet());

        for (String pointTypeKey : knownPointTypes) {
            String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
            if (normalizedPointTypeKey == null)
                continue;

            int desiredPoints = Math.max(0, cumulativeRewards.getOrDefault(normalizedPointTypeKey, 0));
            ProfilePointData pointData = getOrCreatePointData(normalizedPointTypeKey);
            int currentPoints = pointData.getArchetypePoints(archetype.getInternalName());
            if (currentPoints == desiredPoints)
                continue;

            if (desiredPoints < currentPoints) {
                this.resetTalentTreesForPointType(normalizedPointTypeKey);
                pointData = getOrCreatePointData(normalizedPointTypeKey);
            }

            pointData.setArchetypePoints(archetype.getInternalName(), desiredPoints);
            cleanupPointData(normalizedPointTypeKey);
            this.dirtyPoints = true;
            if (desiredPoints > currentPoints) {
                firePointEvent(SpellSkillTriggers.POINT_EARN, normalizedPointTypeKey, desiredPoints - currentPoints);
            }
        }
    }

    /**
     * Talent trees of each type the archetype paid into are reset before its points are zeroed, so
     * spending can never exceed what remains.
     */
    private void removeArchetypePointGrants(Archetype archetype) {
        ArrayList<String> affectedPointTypes = new ArrayList<>();
        for (Map.Entry<String, ProfilePointData> entry : this.points.entrySet()) {
            if (entry.getValue().getArchetypePoints(archetype.getInternalName()) > 0) {
                affectedPointTypes.add(entry.getKey());
            }
        }

        for (String pointTypeKey : affectedPointTypes) {
            this.resetTalentTreesForPointType(pointTypeKey);
            ProfilePointData pointData = getOrCreatePointData(pointTypeKey);
            pointData.setArchetypePoints(archetype.getInternalName(), 0);
            recalculateSpentPointsForType(pointTypeKey);
            cleanupPointData(pointTypeKey);
            this.dirtyPoints = true;
        }
    }

    /**
     * Clears every tree using this type and recomputes spent points once, only if something was
     * cleared.
     */
    private boolean resetTalentTreesForPointType(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return false;

        boolean changed = false;
        for (TalentTree talentTree : getPlugin().getTalentManager().getTalentTrees()) {
            String treePointType = normalizePointTypeKey(talentTree.getPointType());
            if (treePointType == null || !treePointType.equalsIgnoreCase(normalizedPointTypeKey))
                continue;

            ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
            if (talentTreeData == null)
                continue;

            changed |= clearTalentTree(talentTree, talentTreeData);
        }

        if (changed) {
            recalculateSpentPointsForType(normalizedPointTypeKey);
        }
        return changed;
    }

    /**
     * Locked trees are skipped. Effects are removed only when the tree is active, and a copy is
     * iterated because clearTalent changes the map.
     */
    private boolean clearTalentTree(TalentTree talentTree, ProfileTalentTreeData talentTreeData) {
        if (isTalentTreeLocked(talentTree))
            return false;

        boolean changed = false;
        for (Map.Entry<String, Integer> talentEntry : new ArrayList<>(talentTreeData.getTalentTree().entrySet())) {
            int investedPoints = Math.max(0, talentEntry.getValue());
            if (investedPoints <= 0)
                continue;

            Talent talent = talentTree.getTalents().get(talentEntry.getKey());
            if (talent != null && isTalentTreeActive(talentTree)) {
                talent.removeTalent(this);
            }
            talentTreeData.clearTalent(this, talentEntry.getKey());
            changed = true;
        }
        return changed;
    }

    /**
     * True when a locked tree of this type still holds any allocation.
     */
    private boolean hasLockedTalentAllocations(String pointTypeKey) {
        return getPlugin().getTalentManager().getTalentTrees().stream()
                .filter(tree -> Objects.equals(normalizePointTypeKey(tree.getPointType()), normalizePointTypeKey(pointTypeKey)))
                .filter(this::isTalentTreeLocked)
                .anyMatch(tree -> getTalentTreeData(tree).map(data -> !data.getTalentTree().isEmpty()).orElse(false));
    }

    /**
     * Recomputes from the allocations instead of adjusting the stored count, and runs POINT_SPEND
     * skills only when spending grew.
     */
    private void recalculateSpentPointsForType(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return;

        ProfilePointData pointData = getOrCreatePointData(normalizedPointTypeKey);
        int oldSpent = pointData.getSpentPoints();
        int newSpent = calculateSpentPointsForType(normalizedPointTypeKey);
        pointData.setSpentPoints(newSpent);
        cleanupPointData(normalizedPointTypeKey);
        this.dirtyPoints = true;
        if (newSpent > oldSpent) {
            firePointEvent(SpellSkillTriggers.POINT_SPEND, normalizedPointTypeKey, newSpent - oldSpent);
        }
    }

    /**
     * Needs an online player and player data; skills read the type and amount from "point-type"
     * and "point-amount".
     */
    private void firePointEvent(SkillTrigger trigger, String pointTypeKey, int amount) {
        if (player == null || playerData == null || amount <= 0)
            return;

        runSkills(trigger, getLocation(), playerData.getEntity(), meta -> {
            meta.getVariables().putString("point-type", pointTypeKey);
            meta.getVariables().putFloat("point-amount", amount);
        });
    }

    private int calculateSpentPointsForType(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            return 0;

        return collectSpentPointAllocations(normalizedPointTypeKey).stream()
                .mapToInt(ProfilePointSpendAllocation::spentPoints)
                .sum();
    }

    /**
     * Talents whose cost works out to 0 or less are left out, so they add nothing to spent points.
     */
    private List<ProfilePointSpendAllocation> collectSpentPointAllocations(String normalizedPointTypeKey) {
        ArrayList<ProfilePointSpendAllocation> allocations = new ArrayList<>();
        for (TalentTree talentTree : getPlugin().getTalentManager().getTalentTrees()) {
            String treePointType = normalizePointTypeKey(talentTree.getPointType());
            if (treePointType == null || !treePointType.equalsIgnoreCase(normalizedPointTypeKey))
                continue;

            ProfileTalentTreeData talentTreeData = getTalentTreeData(talentTree).orElse(null);
            if (talentTreeData == null)
                continue;

            for (Map.Entry<String, Integer> talentEntry : talentTreeData.getTalentTree().entrySet()) {
                int investedPoints = Math.max(0, talentEntry.getValue());
                if (investedPoints <= 0)
                    continue;

                String talentId = talentEntry.getKey();
                Talent talent = talentTree.getTalents().get(talentId);
                int spentPoints = talent != null ? talent.getTotalPointCost(playerData, investedPoints) : investedPoints;
                if (spentPoints <= 0)
                    continue;

                allocations.add(new ProfilePointSpendAllocation(
                        talentTree.getTreeId(),
                        talentId,
                        investedPoints,
                        spentPoints
                ));
            }
        }

        allocations.sort(Comparator
                .comparing((ProfilePointSpendAllocation allocation) -> allocation.talentTreeId() == null ? "" : allocation.talentTreeId(), String.CASE_INSENSITIVE_ORDER)
                .thenComparing(allocation -> allocation.talentId() == null ? "" : allocation.talentId(), String.CASE_INSENSITIVE_ORDER)
        );
        return allocations;
    }

    /**
     * A null or empty key throws; otherwise a missing entry is created under the upper-cased key.
     */
    private ProfilePointData getOrCreatePointData(String pointTypeKey) {
        String normalizedPointTypeKey = normalizePointTypeKey(pointTypeKey);
        if (normalizedPointTypeKey == null)
            throw new IllegalArgumentException("Point type must be specified.");

        return this.points.computeIfAbsent(normalizedPointTypeKey, key -> new ProfilePointData());
    }

    /**
     * Expects an already normalized key, since it looks the entry up directly.
     */
    private void cleanupPointData(String pointTypeKey) {
        ProfilePointData pointData = this.points.get(pointTypeKey);
        if (pointData != null && pointData.isEmpty()) {
            this.points.remove(pointTypeKey);
        }
    }

    /**
     * The tree's parent is passed on only when it is an archetype, otherwise null.
     */
    private void triggerTalentInvestSkills(Talent talent, int currentRanks) {
        MythicRPG plugin = getPlugin();
        if (plugin == null || plugin.getTalentManager() == null)
            return;

        Archetype archetype = talent.getTree().getParent() instanceof Archetype ? (Archetype) talent.getTree().getParent() : null;
        plugin.getTalentManager().runTalentInvestSkills(this, archetype, talent, currentRanks);
    }

    private void triggerTalentDivestSkills(Talent talent, int currentRanks) {
        MythicRPG plugin = getPlugin();
        if (plugin == null || plugin.getTalentManager() == null)
            return;

        Archetype archetype = talent.getTree().getParent() instanceof Archetype ? (Archetype) talent.getTree().getParent() : null;
        plugin.getTalentManager().runTalentDivestSkills(this, archetype, talent, currentRanks);
    }

    /**
     * Locale.ROOT keeps the upper-casing the same on every server locale: "mana" becomes "MANA".
     */
    private String normalizePointTypeKey(String pointTypeKey) {
        if (pointTypeKey == null || pointTypeKey.isEmpty())
            return null;
        return pointTypeKey.toUpperCase(Locale.ROOT);
    }

    /**
     * Record equality compares all five values, which is how the reset methods detect a change in
     * points.
     */
    private record PointDataSnapshot(
            int availablePoints,
            int totalEarnedPoints,
            int persistentEarnedPoints,
            int immutableEarnedPoints,
            int spentPoints
    ) {
    }
}
