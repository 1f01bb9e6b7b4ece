/*
 * Collects graveyard definitions from every pack's graveyards folders into one priority-sorted
 * list. loadAll walks packs, then folders, then the files they yield. For each file, loadFromFile
 * parses every top-level section through parseGraveyard, which also builds the entry's conditions
 * with DeathRulesLoader.parseConditionLines. A map from upper-cased id to source file, shared
 * across the whole run, lets a later definition of the same id replace an earlier one. Read errors
 * and bad entries are logged and skipped, so one faulty file or entry does not stop the rest from
 * loading.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.SkillCondition;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Reads the YAML files in each pack's {@code graveyards} folder into {@link Graveyard} instances.
 *
 * <p>YAML shape — each top-level key is a graveyard id:
 * <pre>{@code
 * Default:
 *   World: world
 *   X: 0.0
 *   Y: 64.0
 *   Z: 0.0
 *   Yaw: 0.0
 *   Pitch: 0.0
 *   Priority: 0
 *   Conditions:
 *     - '@Mode:default@'
 * }</pre>
 */
public final class GraveyardLoader {

    /**
     * Only static methods; no instances.
     */
    private GraveyardLoader() {
    }

    /**
     * Reads every graveyard file across every pack and returns the merged list sorted
     * by descending priority. Returns an empty list if no pack ships a graveyards folder.
     */
    public static List<Graveyard> loadAll() {
        List<Graveyard> result = new ArrayList<>();
        // Track which file introduced each id so redefinitions can be reported.
        Map<String, File> sourceById = new HashMap<>();
        PackExecutor packManager = MythicBukkit.inst().getPackManager();
        // Without a pack manager there is nothing to scan, so an empty list is returned.
        if (packManager == null) return Collections.emptyList();

        for (Pack pack : packManager.getPacks()) {
            Collection<File> folders = pack.getPackFolders("graveyards");
            if (folders == null || folders.isEmpty()) continue;

            for (File folder : folders) {
                if (folder == null || !folder.isDirectory()) continue;
                for (File file : collectYamlFiles(folder)) {
                    loadFromFile(file, result, sourceById);
                }
            }
        }
        // List.sort is stable, so graveyards with equal priority stay in the order they were
        // loaded.
        result.sort(Comparator.comparingInt(Graveyard::getPriority).reversed());
        return Collections.unmodifiableList(result);
    }

    private static void loadFromFile(File file,
                                     List<Graveyard> sink,
                                     Map<String, File> sourceById) {
        YamlConfiguration yaml;
        try {
            // Any failure while reading skips only this file; other files still load.
            yaml = YamlConfiguration.loadConfiguration(file);
        } catch (Throwable ex) {
            MythicLogger.error("Failed to read graveyards file '{0}': {1}", file.getName(), ex.getMessage());
            return;
        }
        // Only top-level keys are visited; each one is a graveyard id.
        for (String key : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(key);
            // A top-level key holding a plain value instead of a section is ignored.
            if (section == null) continue;

            // Ids are compared upper-cased, so "Default" and "DEFAULT" count as the same
            // graveyard.
            File existing = sourceById.get(key.toUpperCase(Locale.ROOT));
            if (existing != null) {
                MythicLogger.error(
                        "Graveyard '{0}' redefined in '{1}' (previously '{2}') — keeping the later entry.",
                        key, file.getName(), existing.getName()
                );
                // The earlier entry is removed from the list so that only the later definition
                // remains.
                sink.removeIf(g -> g.getId().equalsIgnoreCase(key));
            }

            try {
                Graveyard graveyard = parseGraveyard(section, key, file);
                sink.add(graveyard);
                // The source is recorded only after a successful parse.
                sourceById.put(key.toUpperCase(Locale.ROOT), file);
            } catch (Throwable ex) {
                MythicLogger.error("Graveyard '{0}' in '{1}': {2}", key, file.getName(), ex.getMessage());
            }
        }
    }

    private static Graveyard parseGraveyard(ConfigurationSection section,
                                            String id,
                                            File source) {
        String world = section.getString("World");
        if (world == null || world.isBlank()) {
            throw new IllegalArgumentException("missing 'World'");
        }
        // isSet is needed because getDouble would silently return 0.0 for a missing coordinate.
        if (!section.isSet("X") || !section.isSet("Y") || !section.isSet("Z")) {
            throw new IllegalArgumentException("missing X/Y/Z");
        }
        double x = section.getDouble("X");
        double y = section.getDouble("Y");
        double z = section.getDouble("Z");
        // Yaw and pitch are optional, default to 0, and are narrowed to float.
        float yaw = (float) section.getDouble("Yaw", 0.0);
        float pitch = (float) section.getDouble("Pitch", 0.0);
        // Priority defaults to 0 when absent.
        int priority = section.getInt("Priority", 0);
        List<String> rawLines = section.getStringList("Conditions");
        // The "Graveyards.<id>" label is passed along with the condition lines.
        List<SkillCondition> conditions = DeathRulesLoader.parseConditionLines(rawLines, "Graveyards." + id);
        return new Graveyard(id, world, x, y, z, yaw, pitch, priority, conditions, rawLines, source);
    }

    private static List<File> collectYamlFiles(File folder) {
        if (folder == null || !folder.isDirectory()) return Collections.emptyList();
        try {
            // A scanning failure is logged and yields no files, so loading continues with the next
            // folder.
            return IOHandler.getAllFiles(folder.getAbsolutePath());
        } catch (Throwable ex) {
            MythicLogger.error("Failed to scan graveyards folder '{0}': {1}", folder.getAbsolutePath(), ex.getMessage());
            return Collections.emptyList();
        }
    }
}
