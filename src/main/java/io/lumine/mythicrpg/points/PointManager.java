/*
 * Loads point type definitions from each pack's points.yml into a concurrent map keyed by the
 * upper-cased node name, and answers lookups against that map without regard to case. The
 * constructor runs load once, and unload empties the map. Display name lookups fall back to the
 * caller's own key when no type matches.
 */
package io.lumine.mythicrpg.points;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;

import java.io.File;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

public class PointManager extends ReloadableModule<MythicRPG> {

    private Map<String, PointType> points;

    public PointManager(MythicRPG plugin) {
        super(plugin, false);

        this.points = Maps.newConcurrentMap();

        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        Log.info("Loading Attributes...");
        for (Pack pack : MythicBukkit.inst().getPackManager().getPacks()) {
            File file = pack.getPackFile("points.yml");
            if (!file.exists()) continue;

            MythicConfigImpl fileConfig = new MythicConfigImpl(file);
            for (String node : fileConfig.getKeys()) {
                PointType point = new PointType(this, pack, file, node, fileConfig.getNestedConfig(node));
                // When a later pack defines a node whose upper-cased name is already present, it
                // replaces the earlier entry.
                this.points.put(node.toUpperCase(Locale.ROOT), point);
            }
        }
        Log.info("Loaded {0} Point Types", points.size());
    }

    public void unload() {
        Log.info("Unloading Attributes...");
        points.clear();
    }

    public Optional<PointType> getPointType(String key) {
        if (key == null) return Optional.empty();
        // Upper-casing with Locale.ROOT matches the key form written by load, so "mana" finds a
        // node written as "Mana".
        return Optional.ofNullable(this.points.get(key.toUpperCase(Locale.ROOT)));
    }

    public Collection<String> getPointTypeNames() {
        // Returns the map's live key view, so the names are upper-cased and reflect any later load
        // or unload.
        return points.keySet();
    }

    public String getPointDisplayName(String key) {
        return resolvePointDisplayName(getPointType(key), key);
    }

    /**
     * A found type's display name wins; with no match the caller's key comes back unchanged, or an
     * empty string for a null key.
     */
    static String resolvePointDisplayName(Optional<PointType> pointType, String fallbackKey) {
        return pointType.map(PointType::getDisplayName).orElse(fallbackKey == null ? "" : fallbackKey);
    }

}
