package io.lumine.mythicrpg.config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.configuration.InvalidConfigurationException;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;

/**
 * Merges current-version defaults for {@code config-*.yml} files into the
 * existing copy on disk without overwriting any existing values.
 *
 * This utility loads the matching resource from the plugin jar, walks its
 * key tree, and inserts any keys present in defaults but missing in the
 * existing file. Existing keys are always preserved.
 *
 * {@code DefaultConfigFileGenerator} calls {@link #mergeDefaults} for the
 * config files it installs.
 */
public final class ConfigDefaultsMerger {

    private ConfigDefaultsMerger() {}

    /**
     * @param plugin       the owning plugin (must have the resource embedded)
     * @param resourcePath path of the resource inside the jar (e.g. "config-spells.yml")
     * @param targetFile   the on-disk file to merge into
     * @return true if any keys were added, false if no merge was needed
     */
    public static boolean mergeDefaults(Plugin plugin, String resourcePath, File targetFile) {
        // This never creates the file. A missing target returns false.
        if (!targetFile.exists()) {
            return false;
        }

        InputStream resource = plugin.getResource(resourcePath);
        if (resource == null) {
            return false;
        }

        try {
            YamlConfiguration defaults;
            try (InputStreamReader reader = new InputStreamReader(resource, StandardCharsets.UTF_8)) {
                defaults = YamlConfiguration.loadConfiguration(reader);
            }

            YamlConfiguration existing = new YamlConfiguration();
            existing.load(targetFile);
            // Keys are snapshotted before any insert. The comment pass below must tell new keys
            // from old ones, and existing.getKeys would include the inserts.
            Set<String> originalKeys = new HashSet<>(existing.getKeys(true));

            // Insert missing leaf values first so the file is only rewritten
            // when something was actually added.
            boolean changed = false;
            for (String key : defaults.getKeys(true)) {
                // Only leaves are copied. Setting "a.b.c" creates sections "a" and "a.b" as
                // needed, so sections never need their own insert.
                if (defaults.isConfigurationSection(key)) continue;
                if (originalKeys.contains(key)) continue;
                // Example: if existing has "a: 5", the default "a.b.c" is skipped so the scalar
                // survives.
                if (hasLeafAncestor(existing, key)) continue;
                existing.set(key, defaults.get(key));
                changed = true;
            }

            if (!changed) {
                return false;
            }

            // Copy block + inline comments from the defaults for only the keys we
            // just inserted.
            for (String key : defaults.getKeys(true)) {
                if (originalKeys.contains(key)) continue;
                // This passes for inserted leaves and for the sections they created. Keys skipped
                // by hasLeafAncestor are absent and get no comments.
                if (!existing.contains(key)) continue;
                List<String> block = defaults.getComments(key);
                if (!block.isEmpty()) existing.setComments(key, block);
                List<String> inline = defaults.getInlineComments(key);
                if (!inline.isEmpty()) existing.setInlineComments(key, inline);
            }

            atomicSave(existing, targetFile);
            return true;
        } catch (IOException | InvalidConfigurationException e) {
            plugin.getLogger().warning("Failed to merge config defaults from '" + resourcePath
                + "' into " + targetFile.getName() + ": " + e.getMessage());
            return false;
        }
    }

    /**
     * Guard against a defaults key trying to nest under an existing scalar.
     * Bukkit's {@code set} would silently obliterate the scalar value otherwise.
     */
    private static boolean hasLeafAncestor(YamlConfiguration config, String key) {
        int dot = key.indexOf('.');
        // For "a.b.c" this checks "a", then "a.b"; the full key itself is not checked.
        while (dot > 0) {
            String ancestor = key.substring(0, dot);
            if (config.contains(ancestor) && !config.isConfigurationSection(ancestor)) {
                return true;
            }
            dot = key.indexOf('.', dot + 1);
        }
        return false;
    }

    /**
     * Write-then-rename so an abrupt shutdown mid-save can't leave a half-written
     * YAML on disk. {@code resolveSibling} always produces a sibling of the
     * target, so the temp file lives in the same directory.
     */
    private static void atomicSave(YamlConfiguration config, File targetFile) throws IOException {
        Path targetPath = targetFile.toPath();
        // For config-spells.yml the temp file is config-spells.yml.tmp in the same folder.
        Path tempPath = targetPath.resolveSibling(targetFile.getName() + ".tmp");
        try {
            config.save(tempPath.toFile());
            try {
                Files.move(tempPath, targetPath,
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException atomicFailed) {
                // Fall back to a plain replace if ATOMIC_MOVE is rejected.
                Files.move(tempPath, targetPath, StandardCopyOption.REPLACE_EXISTING);
            }
        } finally {
            // Removes the temp file when save or move threw. After a successful move it no longer
            // exists, so this does nothing.
            Files.deleteIfExists(tempPath);
        }
    }
}
