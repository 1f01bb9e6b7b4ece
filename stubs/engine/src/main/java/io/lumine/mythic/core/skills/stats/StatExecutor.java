// Stand-in for the skill engine's stat manager: the known stat types by key (primary stats are registered during
// load, others on each stats registration event) and their settings from the packs' stats.yml
// (STAT_KEY: BaseValue, MinValue, MaxValue, Enabled).
package io.lumine.mythic.core.skills.stats;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.core.config.MythicConfigImpl;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class StatExecutor {
    private final Map<String, StatType> stats = new ConcurrentHashMap<>();
    private final Map<String, MythicConfig> settings = new ConcurrentHashMap<>();

    /** Reads the stat settings of every pack and applies them to the known stats. */
    public void load(Collection<Pack> packs) {
        settings.clear();
        for (Pack pack : packs) {
            MythicConfigImpl yaml = new MythicConfigImpl(pack.getPackFile("stats.yml"));
            for (String key : yaml.getKeys()) settings.put(key.toUpperCase(Locale.ROOT), yaml.getNestedConfig(key));
        }
        stats.values().forEach(s -> s.initialize(this));
    }

    public MythicConfig getSettings(String key) { return settings.get(key.toUpperCase(Locale.ROOT)); }

    public void registerPrimaryStat(StatType stat) { registerStat(stat); }

    public void registerStat(StatType stat) {
        stats.put(stat.getKey().toUpperCase(Locale.ROOT), stat);
        stat.initialize(this);
    }

    public Optional<StatType> getStat(String key) { return key == null ? Optional.empty() : Optional.ofNullable(stats.get(key.trim().toUpperCase(Locale.ROOT))); }
}
