/*
 * Creates the MythicMobs config and menu folders and fills them with bundled defaults. Menu files
 * are copied when missing. The core config files are moved from the data folder root or copied,
 * then gain any missing keys through ConfigDefaultsMerger. An example pack is unpacked from the
 * jar or an exploded resource folder when enabled. Copies skip existing files, so the same routine
 * can run in both the load and enable phases, and the second run mostly just merges missing keys.
 * Failures to create folders or install the pack throw IllegalStateException.
 */
package io.lumine.mythicrpg.config;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythicrpg.MythicRPG;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.CodeSource;
import java.util.Enumeration;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.bukkit.configuration.file.YamlConfiguration;

public class DefaultConfigFileGenerator {

    /**
     * The folder name under packs; whether it exists also decides whether reagents.yml is copied.
     */
    private static final String EXAMPLE_PACK_NAME = "ExamplePack_RPG";
    /**
     * Resource folder whose whole contents are copied into the example pack.
     */
    private static final String EXAMPLE_RESOURCE_FOLDER = "examples";

    private final MythicRPG plugin;

    public DefaultConfigFileGenerator(MythicRPG plugin) {
        this.plugin = plugin;
    }

    public void generateLoadPhaseFiles() {
        generateDefaultFiles();
    }

    public void generateEnablePhaseFiles() {
        generateDefaultFiles();
    }

    /**
     * config-rpg.yml is installed before it is read below, so its GenerateExamplePack flag comes
     * from a file that already exists.
     */
    private void generateDefaultFiles() {
        File mythicFolder = plugin.getMythic().getDataFolder();
        File mythicConfigFolder = new File(mythicFolder, "config");
        File mythicMenusFolder = new File(mythicConfigFolder, "menus");

        ensureDirectory(mythicConfigFolder, "MythicMobs config directory");
        ensureDirectory(mythicMenusFolder, "menu config directory");
        copyResourceIfMissing("menus/spellbook.yml", new File(mythicMenusFolder, "spellbook.yml"), "spellbook menu");
        copyResourceIfMissing("menus/castbar-bindings.yml", new File(mythicMenusFolder, "castbar-bindings.yml"), "castbar bindings menu");
        copyResourceIfMissing("menus/party.yml", new File(mythicMenusFolder, "party.yml"), "party menu");
        copyResourceIfMissing("menus/friends.yml", new File(mythicMenusFolder, "friends.yml"), "friends menu");
        copyResourceIfMissing("menus/waystones.yml", new File(mythicMenusFolder, "waystones.yml"), "waystone menu");
        copyResourceIfMissing("menus/profile_select.yml", new File(mythicMenusFolder, "profile_select.yml"), "profile select menu");
        copyResourceIfMissing("menus/profile_delete.yml", new File(mythicMenusFolder, "profile_delete.yml"), "profile delete menu");

        installOrUpdateConfigResource(mythicFolder, mythicConfigFolder, "config-rpg.yml");
        installOrUpdateConfigResource(mythicFolder, mythicConfigFolder, "config-archetypes.yml");
        installOrUpdateConfigResource(mythicFolder, mythicConfigFolder, "config-spells.yml");
        // Unlike the other config files, the talents file is never moved from the data folder
        // root; it is only copied, then merged.
        File talentsFile = new File(mythicConfigFolder, "config-talents.yml");
        copyResourceIfMissing("config-talents.yml", talentsFile, "talents configuration");
        ConfigDefaultsMerger.mergeDefaults(plugin, "config-talents.yml", talentsFile);
        // Returning here also skips reagents.yml and experience-sources.yml, not just the example
        // pack.
        if (!shouldGenerateExamplePack(mythicFolder, mythicConfigFolder)) return;

        // A missing key counts as true, so a config-rpg.yml without the setting still generates
        // the pack.
        boolean generateExamplePack = YamlConfiguration.loadConfiguration(new File(mythicConfigFolder, "config-rpg.yml"))
            .getBoolean("Configuration.GenerateExamplePack", true);
        if (generateExamplePack) {
            generateExamplePackIfMissing(mythicFolder);
        }

        // When the example pack folder exists, for example right after it was generated above,
        // reagents.yml is not copied to the data folder root.
        if (!new File(new File(mythicFolder, "packs"), EXAMPLE_PACK_NAME).exists()) {
            copyResourceIfMissing("reagents.yml", new File(mythicFolder, "reagents.yml"), "reagents configuration");
        }
        copyResourceIfMissing("experience-sources.yml", new File(mythicFolder, "experience-sources.yml"), "experience sources");
    }

    /**
     * Installs a default config file on first run, or moves it over from
     * the MythicMobs data folder root, then merges any missing default keys.
     * Existing values in the file are always preserved.
     */
    private void installOrUpdateConfigResource(File mythicFolder, File mythicConfigFolder, String resourceName) {
        File targetFile = new File(mythicConfigFolder, resourceName);
        // A zero-length file is treated as absent, so an empty config is replaced by the moved or
        // bundled copy.
        if (!targetFile.exists() || targetFile.length() == 0L) {
            File legacyFile = new File(mythicFolder, resourceName);
            if (legacyFile.exists()) {
                try {
                    // Files.move is called without REPLACE_EXISTING, so a zero-length target makes
                    // it throw; the trace is printed and the merge below still runs.
                    Files.move(legacyFile.toPath(), targetFile.toPath());
                } catch (Throwable ex) {
                    ex.printStackTrace();
                }
            } else {
                copyResourceIfMissing(resourceName, targetFile, resourceName);
            }
        }
        // The merge runs on every call, so keys added to the bundled file reach existing installs
        // without changing their values.
        ConfigDefaultsMerger.mergeDefaults(plugin, resourceName, targetFile);
    }

    /**
     * The first source found decides: config-general.yml, then the legacy config.yml (the nested
     * key if present, otherwise the top-level one), then the MythicMobs configuration API, and
     * true if that call throws.
     */
    private boolean shouldGenerateExamplePack(File mythicFolder, File mythicConfigFolder) {
        File configGeneralFile = new File(mythicConfigFolder, "config-general.yml");
        if (configGeneralFile.exists()) {
            return YamlConfiguration.loadConfiguration(configGeneralFile)
                .getBoolean("Configuration.General.LoadExampleConfigs", true);
        }

        File legacyConfigFile = new File(mythicFolder, "config.yml");
        if (legacyConfigFile.exists()) {
            YamlConfiguration legacyConfig = YamlConfiguration.loadConfiguration(legacyConfigFile);
            return legacyConfig.contains("Configuration.LoadExampleConfigs")
                ? legacyConfig.getBoolean("Configuration.LoadExampleConfigs", true)
                : legacyConfig.getBoolean("LoadExampleConfigs", true);
        }

        try {
            return plugin.getMythic().getConfiguration().getLoadExampleConfigs();
        } catch (Throwable ignored) {
            return true;
        }
    }

    private void generateExamplePackIfMissing(File mythicFolder) {
        File packFolder = new File(mythicFolder, "packs");
        File examplePackFolder = new File(packFolder, EXAMPLE_PACK_NAME);
        // An existing pack folder is left as it is, even if some files are missing from it.
        if (examplePackFolder.exists()) return;

        MythicLogger.log("Generating MythicRPG Example Pack files...");
        ensureDirectory(packFolder, "packs directory");
        ensureDirectory(examplePackFolder, "MythicRPG example pack directory");
        copyResourcesIfMissing(EXAMPLE_RESOURCE_FOLDER, examplePackFolder, "MythicRPG example pack files");
    }

    private void copyResourceIfMissing(String resourcePath, File targetFile, String label) {
        // Existing files with content are never overwritten; only missing or empty ones are
        // written.
        if (targetFile.exists() && targetFile.length() > 0L) return;

        File parent = targetFile.getParentFile();
        if (parent != null) ensureDirectory(parent, label + " directory");
        plugin.saveResource(resourcePath, targetFile, true);
    }

    /**
     * A "file" URL means the resources are plain directories, such as in a development classpath,
     * and are walked directly; otherwise the plugin's own jar is scanned.
     */
    private void copyResourcesIfMissing(String sourceFolder, File targetFolder, String label) {
        ensureDirectory(targetFolder, label + " directory");

        URL resource = plugin.getClass().getClassLoader().getResource(sourceFolder);
        if (resource != null && "file".equalsIgnoreCase(resource.getProtocol())) {
            try {
                copyResourceDirectoryIfMissing(Path.of(resource.toURI()), targetFolder.toPath());
                return;
            } catch (IOException | URISyntaxException e) {
                // I/O and URI errors are wrapped, so a failed install stops generation with the
                // label in the message.
                throw new IllegalStateException("Could not install " + label + ".", e);
            }
        }

        File jarFile = getPluginCodeSourceFile();
        // Without a readable jar on disk there is nothing to copy from, so this fails instead of
        // silently installing nothing.
        if (jarFile == null || !jarFile.isFile()) {
            throw new IllegalStateException("Could not locate bundled resource folder '" + sourceFolder + "'.");
        }
        copyJarResourcesIfMissing(jarFile, sourceFolder, targetFolder, label);
    }

    private void copyJarResourcesIfMissing(File jar, String sourceFolder, File targetFolder, String label) {
        // The prefix always ends in a slash, so "examples" becomes "examples/" and entries like
        // "examples2/x" do not match.
        String prefix = sourceFolder.endsWith("/") ? sourceFolder : sourceFolder + "/";
        try (JarFile jarFile = new JarFile(jar)) {
            Enumeration<JarEntry> entries = jarFile.entries();
            while (entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                // Skips entries outside the folder, the folder entry itself and directory entries;
                // parent folders are created on demand below.
                if (!name.startsWith(prefix) || name.length() == prefix.length() || entry.isDirectory()) continue;

                String relativePath = name.substring(prefix.length());
                File targetFile = new File(targetFolder, relativePath);
                // Existing files are kept, so user edits to example files survive later runs.
                if (targetFile.exists()) continue;

                File parent = targetFile.getParentFile();
                if (parent != null) ensureDirectory(parent, label + " directory");
                try (InputStream input = jarFile.getInputStream(entry)) {
                    // Files.copy without options fails if the target appeared in the meantime, and
                    // that error is wrapped into the IllegalStateException below.
                    Files.copy(input, targetFile.toPath());
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Could not install " + label + ".", e);
        }
    }

    /**
     * Recurses into every subdirectory even if it already exists in the target, so new files
     * inside old folders are still added.
     */
    private void copyResourceDirectoryIfMissing(Path sourceDirectory, Path targetDirectory) throws IOException {
        Files.createDirectories(targetDirectory);
        try (var children = Files.list(sourceDirectory)) {
            for (Path child : children.toList()) {
                Path target = targetDirectory.resolve(child.getFileName());
                if (Files.isDirectory(child)) {
                    copyResourceDirectoryIfMissing(child, target);
                    continue;
                }
                // Only files that are absent are copied; existing ones are never replaced.
                if (Files.exists(target)) continue;

                Path parent = target.getParent();
                if (parent != null) Files.createDirectories(parent);
                Files.copy(child, target);
            }
        }
    }

    /**
     * Finds the jar the plugin class was loaded from, or returns null when the protection domain
     * gives no location.
     */
    private File getPluginCodeSourceFile() {
        CodeSource codeSource = plugin.getClass().getProtectionDomain().getCodeSource();
        if (codeSource == null || codeSource.getLocation() == null) return null;

        try {
            return new File(codeSource.getLocation().toURI());
        } catch (URISyntaxException e) {
            // If the location is not a valid URI, the raw URL path is used instead.
            return new File(codeSource.getLocation().getPath());
        }
    }

    /**
     * Returns quietly for an existing directory and throws if the path is a file or mkdirs fails,
     * so callers can rely on the folder afterwards.
     */
    private void ensureDirectory(File directory, String label) {
        if (directory.exists()) {
            if (!directory.isDirectory()) {
                throw new IllegalStateException("Could not install " + label + " because '" + directory.getPath() + "' is not a directory.");
            }
            return;
        }
        if (!directory.mkdirs()) {
            throw new IllegalStateException("Could not create " + label + " at '" + directory.getPath() + "'.");
        }
    }
}
