/*
 * Adds talent stat modifiers to the caster stats of chosen spells for profiles that hold points in
 * the talent. activate stores profile and points in a weak synchronized map, registers a cleanup
 * with the profile, and lazily subscribes one HIGHEST-priority spell-cast listener; removal drops
 * the profile and ends the listener once no profiles remain. When an active profile casts a
 * matching spell, the metadata's caster stats are swapped for a snapshot that merges this talent's
 * grants per stat and clamps the result. The nested Factory parses spell names and stat lines from
 * configuration and yields no component when either is missing.
 */
package io.lumine.mythicrpg.archetypes.talents.components;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.placeholders.PlaceholderDouble;
import io.lumine.mythic.api.skills.stats.StatSnapshot;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.events.SingleSubscription;
import io.lumine.mythic.core.skills.SkillMetadataImpl;
import io.lumine.mythic.core.skills.stats.StatModifierType;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.talents.Talent;
import io.lumine.mythicrpg.archetypes.talents.modifiers.TalentStatGrant;
import io.lumine.mythicrpg.events.MythicSpellCastEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.skills.Spell;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import org.bukkit.event.EventPriority;

public class SpellStatsTalentComponent implements TalentComponent {

    private final Set<String> spellNames;
    private final List<TalentStatGrant> stats;
    /**
     * Weak keys let collected profiles drop out; compound checks lock the map explicitly on top of
     * the synchronized wrapper.
     */
    private final Map<Profile, Integer> activeProfiles = Collections.synchronizedMap(new WeakHashMap<>());

    private SingleSubscription<MythicSpellCastEvent> listener;

    public SpellStatsTalentComponent(Set<String> spellNames, Map<StatType, Map<StatModifierType, Double>> stats) {
        // Names are kept as given, but matchesSpell compares the trimmed, upper-cased cast name,
        // so callers must pass names already in that form, as the Factory does.
        this.spellNames = spellNames == null ? Set.of() : Set.copyOf(spellNames);
        // Each legacy stat/operation pair becomes one grant with no talent attached.
        this.stats = fromLegacyStats(stats);
    }

    public SpellStatsTalentComponent(Set<String> spellNames, Collection<TalentStatGrant> stats) {
        this.spellNames = spellNames == null ? Set.of() : Set.copyOf(spellNames);
        this.stats = stats == null ? List.of() : List.copyOf(stats);
    }

    @Override
    public void initializeTalent(Profile profile, int points) {
        activate(profile, points);
    }

    @Override
    public void applyTalent(Profile profile, int points) {
        activate(profile, points);
    }

    @Override
    public void removeTalent(Profile profile) {
        if (profile == null) return;
        // The entry is removed first so stopListeningIfIdle sees the reduced map.
        this.activeProfiles.remove(profile);
        stopListeningIfIdle();
        profile.untrackRuntimeEffect(this);
    }

    void onSpellCast(MythicSpellCastEvent event) {
        if (event == null || !matchesSpell(event.getSpell())) {
            return;
        }

        int points;
        synchronized (this.activeProfiles) {
            // A caster with no entry reads as 0 points and is ignored below.
            points = this.activeProfiles.getOrDefault(event.getProfile(), 0);
        }
        if (points <= 0) {
            return;
        }

        applyStatsToMetadata(event.getMetadata(), event.getProfile(), points);
    }

    /**
     * Grants are resolved with no profile in this overload.
     */
    void applyStatsToMetadata(SkillMetadata metadata, int points) {
        applyStatsToMetadata(metadata, null, points);
    }

    void applyStatsToMetadata(SkillMetadata metadata, Profile profile, int points) {
        // Only SkillMetadataImpl can have its stats replaced; any other metadata is left
        // unchanged.
        if (!(metadata instanceof SkillMetadataImpl mutableMetadata) || points <= 0 || this.stats.isEmpty()) {
            return;
        }

        Optional<StatSnapshot> maybeSnapshot = metadata.getCasterStats();
        if (maybeSnapshot.isEmpty()) {
            return;
        }

        // The current snapshot is wrapped, so several matching components on one cast stack their
        // wrappers.
        mutableMetadata.setCasterStats(new SpellStatsSnapshot(maybeSnapshot.get(), this.stats, profile, points));
    }

    boolean matchesSpell(Spell spell) {
        return spell != null && this.spellNames.contains(normalizeSpellName(spell.getInternalName()));
    }

    private void activate(Profile profile, int points) {
        if (profile == null) return;
        // Zero or negative points count as removal rather than activation.
        if (points <= 0) {
            removeTalent(profile);
            return;
        }

        this.activeProfiles.put(profile, points);
        profile.trackRuntimeEffect(this, () -> removeTalent(profile));
        ensureListening();
    }

    private void ensureListening() {
        // One subscription per component instance, however many profiles are active.
        if (this.listener != null) {
            return;
        }

        this.listener = Events.subscribe(MythicSpellCastEvent.class, EventPriority.HIGHEST)
                .handler(this::onSpellCast);
        this.listener.bindWith(MythicRPG.inst().getTalentManager());
    }

    private void stopListeningIfIdle() {
        // Emptiness is checked under the map's lock.
        synchronized (this.activeProfiles) {
            if (!this.activeProfiles.isEmpty()) {
                return;
            }
        }

        if (this.listener == null) {
            return;
        }

        this.listener.terminate();
        this.listener = null;
    }

    private static String normalizeSpellName(String spellName) {
        // For example " fireball " becomes "FIREBALL", and null becomes the empty string.
        return spellName == null ? "" : spellName.trim().toUpperCase(Locale.ROOT);
    }

    /**
     * Modifiers apply in a fixed order: base 10 with ADDITIVE 5, ADDITIVE_MULTIPLIER 0.2 and
     * COMPOUND_MULTIPLIER 2 gives (10 + 5) × 1.2 × 2 = 36, and a SETTER replaces the result
     * entirely.
     */
    private static double applyStatModifiers(double baseValue, Map<StatModifierType, Double> modifiers, int points) {
        double value = baseValue + modifiers.getOrDefault(StatModifierType.ADDITIVE, 0.0);

        if (modifiers.containsKey(StatModifierType.ADDITIVE_MULTIPLIER)) {
            value *= (1.0 + modifiers.get(StatModifierType.ADDITIVE_MULTIPLIER));
        }

        if (modifiers.containsKey(StatModifierType.COMPOUND_MULTIPLIER)) {
            value *= modifiers.get(StatModifierType.COMPOUND_MULTIPLIER);
        }

        if (modifiers.containsKey(StatModifierType.SETTER)) {
            value = modifiers.get(StatModifierType.SETTER);
        }

        return value;
    }

    private static List<TalentStatGrant> fromLegacyStats(Map<StatType, Map<StatModifierType, Double>> stats) {
        if (stats == null || stats.isEmpty()) {
            return List.of();
        }

        List<TalentStatGrant> grants = new ArrayList<>();
        for (Map.Entry<StatType, Map<StatModifierType, Double>> statEntry : stats.entrySet()) {
            // Null inner maps and null values are skipped, not turned into grants.
            if (statEntry.getValue() == null) {
                continue;
            }

            for (Map.Entry<StatModifierType, Double> modifierEntry : statEntry.getValue().entrySet()) {
                if (modifierEntry.getValue() == null) {
                    continue;
                }

                grants.add(new TalentStatGrant(null, statEntry.getKey(), modifierEntry.getKey(), modifierEntry.getValue()));
            }
        }

        return grants;
    }

    // Caster stats with this talent's modifiers applied on top
    private static class SpellStatsSnapshot implements StatSnapshot {

        private final StatSnapshot baseSnapshot;
        private final List<TalentStatGrant> stats;
        private final Profile profile;
        private final int points;

        private SpellStatsSnapshot(StatSnapshot baseSnapshot, List<TalentStatGrant> stats, Profile profile, int points) {
            this.baseSnapshot = baseSnapshot;
            this.stats = stats;
            this.profile = profile;
            this.points = points;
        }

        @Override
        public double get(StatType type) {
            double baseValue = baseSnapshot.get(type);
            Map<StatModifierType, Double> modifiers = resolveModifiers(type);
            // Stats with no matching grant pass through unclamped.
            if (modifiers == null || modifiers.isEmpty()) {
                return baseValue;
            }

            double modifiedValue = applyStatModifiers(baseValue, modifiers, points);
            // The modified value is clamped to the stat's range, so 120 on a stat with maximum 100
            // returns 100.
            return Math.max(type.getMinValue(), Math.min(type.getMaxValue(), modifiedValue));
        }

        private Map<StatModifierType, Double> resolveModifiers(StatType type) {
            Map<StatModifierType, Double> modifiers = Maps.newLinkedHashMap();
            for (TalentStatGrant grant : this.stats) {
                if (grant.getStatType() != type && (grant.getStatType() == null || !grant.getStatType().equals(type))) {
                    continue;
                }
                // Grants with the same operation are summed, so ADDITIVE grants resolving to 3 and
                // 4 become ADDITIVE 7.
                modifiers.merge(grant.getOperation(), grant.resolve(profile, points), Double::sum);
            }
            return modifiers;
        }
    }

    public static class Factory implements TalentComponentFactory {

        /**
         * A set, so a name given in both configs or under several keys is stored once.
         */
        private final Set<String> spellNames = new HashSet<>();
        private final Talent talent;
        private final List<TalentStatGrant> stats = new ArrayList<>();

        public Factory(Talent talent, MythicConfig talentConfig, MythicConfig componentConfig) {
            this.talent = talent;
            loadSpellNames(talentConfig);
            loadSpellNames(componentConfig);

            // Stats are read only from the component config, while spell names come from both.
            if (componentConfig != null) {
                loadStats(componentConfig.getStringList("Stats"));
            }
        }

        @Override
        public TalentComponent create() {
            // Returning null signals that no component should be made when no spell or no stat was
            // configured.
            if (this.spellNames.isEmpty() || this.stats.isEmpty()) {
                return null;
            }

            return new SpellStatsTalentComponent(this.spellNames, this.stats);
        }

        private void loadSpellNames(MythicConfig config) {
            if (config == null) {
                return;
            }

            // Single values under Spell and Skill and lists under Spells and Skills are all
            // merged, normalized the same way matchesSpell does.
            for (String key : List.of("Spell", "Skill")) {
                String spellName = config.getString(key);
                if (spellName != null && !spellName.isBlank()) {
                    this.spellNames.add(normalizeSpellName(spellName));
                }
            }

            for (String key : List.of("Spells", "Skills")) {
                for (String spellName : config.getStringList(key)) {
                    if (spellName != null && !spellName.isBlank()) {
                        this.spellNames.add(normalizeSpellName(spellName));
                    }
                }
            }
        }

        // Entries are "<stat> <value> [operation]"
        private void loadStats(List<String> lstStats) {
            if (lstStats == null || lstStats.isEmpty()) {
                return;
            }

            // Entries with fewer than two tokens or an unknown stat are skipped, and any exception
            // while parsing an entry silently drops only that entry.
            for (String stat : lstStats) {
                try {
                    String[] split = stat.trim().split("\\s+");
                    if (split.length < 2) {
                        continue;
                    }

                    Optional<StatType> maybeStat = MythicBukkit.inst().getStatManager().getStat(split[0]);
                    if (maybeStat.isEmpty()) {
                        continue;
                    }

                    StatType statType = maybeStat.get();
                    String valueExpression = split[1];
                    // The value stays an expression, resolved per profile and points by the grant
                    // when stats are read.
                    PlaceholderDouble value = PlaceholderDouble.of(valueExpression);
                    StatModifierType operation = getOperation(split);
                    this.stats.add(new TalentStatGrant(this.talent, statType, operation, value, shouldScaleWithRank(valueExpression)));
                } catch (Exception ignored) {
                }
            }
        }

        private StatModifierType getOperation(String[] split) {
            // The third token is upper-cased and looked up; a missing or unknown operation
            // defaults to ADDITIVE.
            if (split.length <= 2) {
                return StatModifierType.ADDITIVE;
            }

            StatModifierType resolved = StatModifierType.get(split[2].toUpperCase(Locale.ROOT));
            return (resolved != null ? resolved : StatModifierType.ADDITIVE);
        }

        private boolean shouldScaleWithRank(String valueExpression) {
            // Values containing "<talent.mod" in any case are marked not to scale with rank; all
            // others, including null, are.
            return valueExpression == null || !valueExpression.toLowerCase(Locale.ROOT).contains("<talent.mod");
        }
    }
}
