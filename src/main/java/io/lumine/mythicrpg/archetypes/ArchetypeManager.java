/*
 * Loads archetype definitions from each pack's Archetypes folder, indexes them by upper-cased name
 * and by group, and answers lookups filtered by which groups are unlocked. load registers every
 * archetype first, then picks the group access policy from the groups it found, then resolves
 * default archetypes, and last loads standalone talent trees. The public map getters return
 * unmodifiable snapshots without locked groups, while the internal concurrent maps keep every
 * loaded archetype. unload clears all indexes and drops the access policy, so every group reads as
 * locked until load runs again.
 */
package io.lumine.mythicrpg.archetypes;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.bukkit.utils.files.Files;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.Profile;
import lombok.Getter;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;

public class ArchetypeManager extends ReloadableModule<MythicRPG> implements PropertyHolder {

    @Getter
    private final String propertyNode = "Configuration";
    private static final StringListProp DEFAULT_ARCHETYPES = Property.StringList(Scope.ARCHETYPES, "DefaultArchetypes");
    private static final BooleanProp REQUIRE_UNLOCK = Property.Boolean(Scope.ARCHETYPES, "RequireUnlocking", false);
    private static final StringListProp DEFAULT_TALENT_LORE = Property.StringList(Scope.TALENT_TREES, "DefaultTooltip");

    /**
     * Keys are internal names upper-cased, which lets getArchetype match them without regard to
     * case.
     */
    private Map<String, Archetype> archetypes = Maps.newConcurrentMap();
    /**
     * Maps each group to its archetypes, keyed by internal name as written rather than
     * upper-cased; registerArchetype creates each inner map together with the archetypeGroups
     * entry, so both maps share the same group keys.
     */
    private Map<String, Map<String, Archetype>> archetypesByGroup = Maps.newConcurrentMap();
    private Map<String, ArchetypeGroup> archetypeGroups = Maps.newConcurrentMap();
    /**
     * This is null before load and after unload, and isGroupLocked then treats every group as
     * locked.
     */
    private ArchetypeGroupAccessPolicy groupAccess;
    @Getter
    private Map<String, Archetype> defaultArchetypes = Maps.newConcurrentMap();
    private List<Runnable> secondPass = Lists.newArrayList();

    public ArchetypeManager(MythicRPG plugin) {
        // Loading starts right in the constructor, so the indexes are filled as soon as the
        // manager exists.
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {

        for (Pack pack : plugin.getMythic().getPackManager().getPacks()) {
            File folder = pack.getPackFolder("Archetypes", false);
            if (!folder.exists() || !folder.isDirectory())
                continue;

            // Each top-level key in a YAML file defines one archetype.
            for (File file : Files.getAllYaml(folder.getAbsolutePath())) {
                MythicConfigImpl fileConfig = new MythicConfigImpl(file);
                for (String key : fileConfig.getKeys()) {
                    Archetype clazz = new Archetype(this, pack, file, key, fileConfig.getNestedConfig(key));
                    this.registerArchetype(clazz);
                }
            }
        }

        // The policy is chosen only after all archetypes are registered, so it sees the full set
        // of group names.
        this.groupAccess = ArchetypeGroupAccessPolicy.select(MythicRPG.isPremium(), archetypeGroups.keySet(),
                plugin.getConfiguration().getArchetypeGroupOrder());
        // Sorting keeps the locked groups in a stable order in the warning.
        List<String> locked = archetypeGroups.keySet().stream()
                .filter(this::isGroupLocked)
                .sorted()
                .toList();
        if (!locked.isEmpty()) {
            Log.warn("MythicRPG Free supports two archetype groups. Enabled: {0}. Requires Premium: {1}. Saved progression is preserved.",
                    String.join(", ", this.getArchetypeGroups().keySet()),
                    String.join(", ", locked));
        }

        List<String> defaultArchetypes = DEFAULT_ARCHETYPES.get(this);
        if (!defaultArchetypes.isEmpty()) {
            for (String line : defaultArchetypes) {
                try {
                    // Each line reads as a group and an archetype name split on a space, for
                    // example "Warrior Knight"; a line with one token throws on split[1], which
                    // the catch below logs. Both lookups use the exact case.
                    String[] split = line.split(" ");
                    String archetypeGroup = split[0];
                    String archetypeName = split[1];

                    // Unknown groups and archetype names are skipped without a log; locked groups
                    // can still receive a default here, and getDefaultArchetype filters them out
                    // later.
                    if (!this.archetypeGroups.containsKey(archetypeGroup)) {
                        continue;
                    }

                    Map<String, Archetype> archetypes = this.archetypesByGroup.get(archetypeGroup);
                    if (!archetypes.containsKey(archetypeName)) {
                        continue;
                    }

                    Archetype archetype = this.archetypesByGroup.get(archetypeGroup).get(archetypeName);
                    this.defaultArchetypes.put(archetypeGroup, archetype);
                } catch (Throwable ex) {
                    MythicLogger.error("Invalid Default Archetype Configuration for line {0}", line);
                }
            }
        }

        // Standalone talent trees load only after archetypes, the access policy and the defaults
        // are in place.
        plugin.getTalentManager().loadStandaloneTalentTrees();

        Log.info("Loaded {0} Archetypes", archetypes.size());
        for (var entry : archetypesByGroup.entrySet()) {
            Log.info("-- {0} of type {1}", entry.getKey(), entry.getValue().size());
        }
    }

    public void unload() {
        this.groupAccess = null;
        this.archetypes.clear();
        this.archetypeGroups.clear();
        this.archetypesByGroup.clear();
        this.defaultArchetypes.clear();
    }

    /**
     * The group entry and its inner map are created the first time a group is seen; a later
     * archetype with the same internal name replaces the earlier one in both maps.
     */
    private void registerArchetype(Archetype archetype) {
        String group = archetype.getGroup();
        if (!this.archetypeGroups.containsKey(group)) {
            this.archetypeGroups.put(group, new ArchetypeGroup(this, group));
            this.archetypesByGroup.put(group, Maps.newConcurrentMap());
        }
        this.archetypes.put(archetype.getInternalName().toUpperCase(), archetype);
        this.archetypesByGroup.get(group).put(archetype.getInternalName(), archetype);
    }

    public Optional<ArchetypeGroup> getArchetypeGroup(String name) {
        if (name == null) {
            return Optional.empty();
        }
        // An exact match is tried first, then a case-insensitive scan; neither step checks lock
        // state, unlike getArchetypeGroups.
        ArchetypeGroup exact = this.archetypeGroups.get(name);
        if (exact != null) {
            return Optional.of(exact);
        }
        return this.archetypeGroups.entrySet().stream()
                .filter(entry -> entry.getKey().equalsIgnoreCase(name))
                .map(Map.Entry::getValue)
                .findFirst();
    }

    public boolean isGroupLocked(String group) {
        // A group counts as locked when no policy is loaded or when the policy rejects it.
        return this.groupAccess == null || !this.groupAccess.allows(group);
    }

    public Map<String, ArchetypeGroup> getArchetypeGroups() {
        // A case-insensitive TreeMap lets callers look up groups in any case; entries for locked
        // groups are left out.
        Map<String, ArchetypeGroup> available = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.archetypeGroups.forEach((key, group) -> {
            if (!this.isGroupLocked(key)) {
                available.put(key, group);
            }
        });
        return Collections.unmodifiableMap(available);
    }

    public Map<String, Archetype> getArchetypes() {
        // The keys are already upper-case, so natural ordering sorts them.
        Map<String, Archetype> available = new TreeMap<>();
        this.archetypes.forEach((key, archetype) -> {
            if (!this.isGroupLocked(archetype.getGroup())) {
                available.put(key, archetype);
            }
        });
        return Collections.unmodifiableMap(available);
    }

    public Map<String, Map<String, Archetype>> getArchetypesByGroup() {
        Map<String, Map<String, Archetype>> available = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        this.archetypesByGroup.forEach((key, archetypes) -> {
            if (!this.isGroupLocked(key)) {
                // unmodifiableMap wraps the inner map as a view, so later changes to the live
                // group map show through it.
                available.put(key, Collections.unmodifiableMap(archetypes));
            }
        });
        return Collections.unmodifiableMap(available);
    }

    /**
     * The input is upper-cased to match the registration keys; unlike getArchetypes, this also
     * returns archetypes from locked groups.
     */
    public Optional<Archetype> getArchetype(String internalName) {
        if (internalName == null) {
            return Optional.empty();
        }

        if (this.archetypes.containsKey(internalName.toUpperCase()))
            return Optional.of(this.archetypes.get(internalName.toUpperCase()));
        return Optional.empty();
    }

    /**
     * A locked group gives an empty result even when a default is configured; the result depends
     * only on the group.
     */
    public Optional<Archetype> getDefaultArchetype(String group, Profile profile) {
        return this.isGroupLocked(group)
                ? Optional.empty()
                : Optional.ofNullable(this.defaultArchetypes.get(group));

    }

    private void resetClasses() {
        this.archetypes.clear();
    }

    /**
     * Runs the queued tasks in the order they were added.
     */
    public void runSecondPass() {
        for (Runnable r : this.secondPass) {
            r.run();
        }
    }

    /**
     * Reads RequireUnlocking from the archetype configuration, which is false when unset.
     */
    public boolean getRequireClassUnlocks() {
        return REQUIRE_UNLOCK.get(this);
    }
}
