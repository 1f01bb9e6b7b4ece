// Stand-in for the skill engine's own settings, read from config/config-general.yml under Configuration.General:
// Language, ClockInterval (ticks of the main clock), LoadExampleConfigs, KillMessagePrefix, DebugLevel.
package io.lumine.mythic.core.config;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.core.logging.MythicLogger;
import java.io.File;

public class ConfigExecutor {
    private final File configFolder;
    private MythicConfig config;

    public ConfigExecutor(File dataFolder) {
        this.configFolder = new File(dataFolder, "config");
        load();
    }

    public void load() {
        configFolder.mkdirs();
        config = new MythicConfigImpl(new File(configFolder, "config-general.yml")).getNestedConfig("Configuration.General");
        MythicLogger.debugLevel = config.getInt("DebugLevel", 0);
    }

    public File getConfigFolder() { return configFolder; }
    public String getLanguage() { return config.getString("Language", "en_US"); }
    public int getClockIntervalMain() { return Math.max(1, config.getInt("ClockInterval", 1)); }
    public boolean getLoadExampleConfigs() { return config.getBoolean("LoadExampleConfigs", true); }
    public String getKillMessagePrefix() { return config.getString("KillMessagePrefix", ""); }
}
