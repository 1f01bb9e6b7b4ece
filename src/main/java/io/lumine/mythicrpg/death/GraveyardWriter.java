package io.lumine.mythicrpg.death;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.packs.PackExecutor;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import org.bukkit.Location;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Persists graveyard entries to YAML files in a pack's {@code graveyards} folder.
 *
 * <p>Schema (top-level entries keyed by the graveyard id):
 * <pre>
 * Default:
 *   World: world
 *   X: 0.0
 *   Y: 64.0
 *   Z: 0.0
 *   Yaw: 0.0
 *   Pitch: 0.0
 *   Priority: 0
 * </pre>
 */
public final class GraveyardWriter {

    private GraveyardWriter() {
    }

    /**
     * Resolves the file path a spec points to. Accepts:
     * <ul>
     *   <li>{@code null} / blank → {@code <basePack>/graveyards/default.yml}</li>
     *   <li>{@code "mode-default"} → {@code <basePack>/graveyards/mode-default.yml}</li>
     *   <li>{@code "pack:<name>/<file>"} → {@code <pack>/graveyards/<file>.yml}</li>
     * </ul>
     *
     * @return the resolved {@link File}, or empty if no base pack resolves or the cross-pack
     *         lookup misses.
     */
    public static Optional<File> resolveFile(String spec) {
        PackExecutor packManager = MythicBukkit.inst().getPackManager();
        if (packManager == null) return Optional.empty();
        // getPack(null) is used to get the base pack. Without it, no path can be built.
        Pack basePack = packManager.getPack(null).orElse(null);
        if (basePack == null) return Optional.empty();

        if (spec == null || spec.isBlank()) {
            return Optional.of(new File(basePack.getFolder(), "graveyards/default.yml"));
        }

        Pack target = basePack;
        String relative = spec;
        // Only the first slash splits, so pack:Foo/sub/west gives graveyards/sub/west.yml in pack
        // Foo.
        if (relative.startsWith("pack:")) {
            String rest = relative.substring("pack:".length());
            int slash = rest.indexOf('/');
            // Rejects an empty pack name (pack:/west) and an empty file name (pack:Foo/).
            if (slash <= 0 || slash == rest.length() - 1) return Optional.empty();
            String packName = rest.substring(0, slash);
            target = packManager.getPack(packName).orElse(null);
            if (target == null) return Optional.empty();
            relative = rest.substring(slash + 1);
        }
        // Example: "west" becomes west.yml, while "west.yml" is kept as is.
        if (!relative.endsWith(".yml")) relative = relative + ".yml";
        return Optional.of(new File(target.getFolder(), "graveyards/" + relative));
    }

    /**
     * Writes / overwrites a graveyard entry in {@code file}.
     *
     * @param file     the YAML file targeted (created if missing, parents created if missing).
     * @param id       the graveyard id (used as the top-level YAML key).
     * @param location the spawn anchor; a null world is written as {@code "world"}.
     * @param priority priority stored with the entry.
     * @return {@code true} if the file was written, {@code false} on failure.
     */
    public static boolean writeGraveyard(File file, String id, Location location, int priority) {
        try {
            File parent = file.getParentFile();
            // Failure is reported only when the folder is still missing after mkdirs.
            if (parent != null && !parent.exists() && !parent.mkdirs()) {
                MythicLogger.error("Could not create graveyard folder: {0}", parent.getAbsolutePath());
                return false;
            }
            // Loading the existing file keeps every other graveyard in it.
            YamlConfiguration yaml = file.exists()
                    ? YamlConfiguration.loadConfiguration(file)
                    : new YamlConfiguration();

            // Each field is set separately, so other keys already under this id, such as
            // Conditions, survive the overwrite. The id is written exactly as given, so an entry
            // whose id differs only in case stays a separate key.
            yaml.set(id + ".World", location.getWorld() != null ? location.getWorld().getName() : "world");
            yaml.set(id + ".X", location.getX());
            yaml.set(id + ".Y", location.getY());
            yaml.set(id + ".Z", location.getZ());
            // Yaw and pitch are widened to double so they are stored as the numeric type the
            // loader reads with getDouble.
            yaml.set(id + ".Yaw", (double) location.getYaw());
            yaml.set(id + ".Pitch", (double) location.getPitch());
            yaml.set(id + ".Priority", priority);

            // Only IOException is caught. A save failure is logged and returns false.
            yaml.save(file);
            return true;
        } catch (IOException ex) {
            MythicLogger.error("Failed to save graveyard '{0}' to '{1}': {2}", id, file.getName(), ex.getMessage());
            return false;
        }
    }

    /**
     * Removes a graveyard entry from {@code file}. Returns {@code true} when an entry was actually
     * dropped from the YAML, {@code false} when the file or key is missing.
     *
     * <p>When the resulting YAML has no remaining top-level keys, the file is left as-is (empty).
     */
    public static boolean removeGraveyard(File file, String id) {
        if (file == null || !file.exists()) return false;
        try {
            YamlConfiguration yaml = YamlConfiguration.loadConfiguration(file);
            // Resolve the actual key case-insensitively.
            String existingKey = null;
            // Matching ignores case, like the loader's ids, and only the first matching key is
            // removed.
            for (String key : yaml.getKeys(false)) {
                if (key.equalsIgnoreCase(id)) {
                    existingKey = key;
                    break;
                }
            }
            if (existingKey == null) return false;
            // Setting a key to null deletes it from the configuration.
            yaml.set(existingKey, null);
            yaml.save(file);
            return true;
        } catch (IOException ex) {
            MythicLogger.error("Failed to remove graveyard '{0}' from '{1}': {2}", id, file.getName(), ex.getMessage());
            return false;
        }
    }
}
