/*
 * Builds the list of waystone definitions from every loaded pack's waystones folders, reading each
 * file as YAML and treating each top-level section as one waystone keyed by its id. loadAll drives
 * the walk and loadFromFile handles per-file reading and duplicate ids. parseWaystone turns one
 * section into a Waystone, throwing IllegalArgumentException for a missing World, coordinate,
 * States section or UNDISCOVERED state, and loadFromFile catches and logs it. Entries come out in
 * the order they were read, with a redefined id moving to where its later definition was read.
 */
package io.lumine.mythicrpg.waypoints;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.config.IOHandler;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythicrpg.death.DeathRulesLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Walks every reachable {@code waystones/} folder across all loaded packs and
 * parses the files into {@link Waystone} definitions. Errors are isolated per
 * file and per entry so a single bad entry never breaks the whole load.
 *
 * <p>Recognised YAML shape:
 * <pre>{@code
 * <id>:
 *   DisplayName: "..."
 *   Icon: MATERIAL_NAME
 *   World: world
 *   X: ...
 *   Y: ...
 *   Z: ...
 *   Yaw: 0.0
 *   Pitch: 0.0
 *   Respawnable: true
 *   Networks: [ ... ]
 *   TeleportConditions: [ "...", ... ]
 *   Permission: optional
 *   States:
 *     UNDISCOVERED:
 *       Mob: waystone_inactive
 *       OnEnter: []
 *     DISCOVERED: ...
 *     ACTIVE: ...
 * }</pre>
 */
public final class WaystoneLoader {

    private WaystoneLoader() { }

    /**
     * Scans {@code <pack>/waystones/} folders across all loaded packs.
     *
     * <p>For duplicate ids the later entry wins and an error is logged for each redefinition.
     */
    public static List<Waystone> loadAll() {
        List<Waystone> result = new ArrayList<>();
        // Maps the upper-cased id to the file that last defined it successfully, used to spot and
        // report duplicates across files and packs.
        Map<String, File> sourceById = new HashMap<>();
        PackExecutor packManager = MythicBukkit.inst().getPackManager();
        // Without a pack manager there is nothing to scan, and the empty list is returned.
        if (packManager == null) return Collections.emptyList();
        for (Pack pack : packManager.getPacks()) {
            Collection<File> folders = pack.getPackFolders("waystones");
            if (folders == null || folders.isEmpty()) continue;
            for (File folder : folders) {
                if (folder == null || !folder.isDirectory()) continue;
                for (File file : collectYamlFiles(folder)) {
                    loadFromFile(file, result, sourceById);
                }
            }
        }
        // Callers get a read-only list.
        return Collections.unmodifiableList(result);
    }

    private static void loadFromFile(File file, List<Waystone> sink, Map<String, File> sourceById) {
        YamlConfiguration yaml;
        try {
            // Any failure while reading a file skips only that file.
            yaml = YamlConfiguration.loadConfiguration(file);
        } catch (Throwable ex) {
            MythicLogger.error("Failed to read waystones file '{0}': {1}", file.getName(), ex.getMessage());
            return;
        }
        for (String key : yaml.getKeys(false)) {
            ConfigurationSection section = yaml.getConfigurationSection(key);
            // Top-level values that are not sections are skipped without a log entry.
            if (section == null) continue;
            // Ids are compared upper-cased, so "spawn" in one file and "SPAWN" in another count as
            // the same waystone.
            File existing = sourceById.get(key.toUpperCase(Locale.ROOT));
            if (existing != null) {
                MythicLogger.error("Waystone '{0}' redefined in '{1}' (previously '{2}') — keeping the later entry.",
                        key, file.getName(), existing.getName());
                // The earlier entry is dropped before the new one is parsed, so if the later
                // definition fails to parse, the list holds neither.
                sink.removeIf(w -> w.getId().equalsIgnoreCase(key));
            }
            try {
                Waystone waystone = parseWaystone(section, key, file);
                sink.add(waystone);
                // The source is recorded only after a successful parse.
                sourceById.put(key.toUpperCase(Locale.ROOT), file);
            } catch (Throwable ex) {
                MythicLogger.error("Waystone '{0}' in '{1}': {2}", key, file.getName(), ex.getMessage());
            }
        }
    }

    private static Waystone parseWaystone(ConfigurationSection section, String id, File source) {
        String world = section.getString("World");
        if (world == null || world.isBlank()) {
            throw new IllegalArgumentException("missing 'World'");
        }
        // Coordinates must be present rather than defaulting to 0, since getDouble alone would
        // return 0 for a missing key.
        if (!section.isSet("X") || !section.isSet("Y") || !section.isSet("Z")) {
            throw new IllegalArgumentException("missing X/Y/Z");
        }
        double x = section.getDouble("X");
        double y = section.getDouble("Y");
        double z = section.getDouble("Z");
        // Yaw and Pitch default to 0 and are narrowed to float.
        float yaw = (float) section.getDouble("Yaw", 0.0);
        float pitch = (float) section.getDouble("Pitch", 0.0);

        // Missing values fall back: the display name to the id, the icon to ENDER_PEARL,
        // Respawnable to true and Permission to null; a missing Networks list comes back empty.
        String displayName = section.getString("DisplayName", id);
        Material icon = parseMaterial(section.getString("Icon"), Material.ENDER_PEARL);
        boolean respawnable = section.getBoolean("Respawnable", true);
        String permission = section.getString("Permission", null);
        List<String> networks = section.getStringList("Networks");

        Map<WaystoneState, WaystoneStateConfig> states = new EnumMap<>(WaystoneState.class);
        ConfigurationSection statesSection = section.getConfigurationSection("States");
        if (statesSection == null) {
            throw new IllegalArgumentException("missing 'States' (require at least UNDISCOVERED)");
        }
        // Unknown state names, non-section state values and states without a Mob are skipped one
        // by one instead of failing the waystone; only the UNDISCOVERED check below is fatal.
        for (String stateKey : statesSection.getKeys(false)) {
            Optional<WaystoneState> parsedState = WaystoneState.parse(stateKey);
            if (parsedState.isEmpty()) {
                MythicLogger.error("Waystone '{0}': unknown state '{1}'", id, stateKey);
                continue;
            }
            ConfigurationSection stateSection = statesSection.getConfigurationSection(stateKey);
            if (stateSection == null) continue;
            String mob = stateSection.getString("Mob");
            if (mob == null || mob.isBlank()) {
                MythicLogger.error("Waystone '{0}': state '{1}' missing 'Mob'", id, stateKey);
                continue;
            }
            List<String> onEnter = stateSection.getStringList("OnEnter");
            states.put(parsedState.get(), new WaystoneStateConfig(parsedState.get(), mob, onEnter));
        }
        if (!states.containsKey(WaystoneState.UNDISCOVERED)) {
            throw new IllegalArgumentException("'States.UNDISCOVERED' is required");
        }

        List<String> rawConditions = section.getStringList("TeleportConditions");
        // The condition lines are parsed with the context "Waystones." plus the id, for example
        // "Waystones.spawn", and the raw lines are kept alongside the parsed ones in the Waystone.
        List<SkillCondition> teleportConditions = DeathRulesLoader.parseConditionLines(rawConditions, "Waystones." + id);

        return new Waystone(
                id, displayName, icon, world,
                x, y, z, yaw, pitch,
                networks, respawnable, permission,
                states, teleportConditions, rawConditions, source
        );
    }

    private static Material parseMaterial(String raw, Material fallback) {
        if (raw == null || raw.isBlank()) return fallback;
        try {
            // Names are trimmed and upper-cased, so " ender_pearl " resolves to ENDER_PEARL; any
            // name Material doesn't know falls back silently.
            return Material.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return fallback;
        }
    }

    private static List<File> collectYamlFiles(File folder) {
        if (folder == null || !folder.isDirectory()) return Collections.emptyList();
        try {
            // A scan failure is logged and treated as an empty folder, so the other folders still
            // load.
            return IOHandler.getAllFiles(folder.getAbsolutePath());
        } catch (Throwable ex) {
            MythicLogger.error("Failed to scan waystones folder '{0}': {1}", folder.getAbsolutePath(), ex.getMessage());
            return Collections.emptyList();
        }
    }
}
