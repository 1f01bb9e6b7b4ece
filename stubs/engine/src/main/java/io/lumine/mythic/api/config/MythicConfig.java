// Stand-in for the skill engine's YAML config view (a file, or a section of one).
package io.lumine.mythic.api.config;

import io.lumine.mythic.api.skills.placeholders.*;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface MythicConfig {
    File getFile();
    Set<String> getKeys();
    Set<String> getKeys(String path);
    MythicConfig getNestedConfig(String path);
    List<MythicConfig> getConfigurationList(String path);
    boolean isSet(String path);
    boolean contains(String path);
    boolean isConfigurationSection(String path);
    boolean isList(String path);
    String getString(String path);
    String getString(String path, String def);
    String getString(String[] paths, String def);
    List<String> getStringList(String path);
    List<String> getStringList(String path, List<String> def);
    List<Map<?, ?>> getMapList(String path);
    boolean getBoolean(String path, boolean def);
    int getInt(String path, int def);
    int getInteger(String path, int def);
    double getDouble(String path, double def);
    <E extends Enum<E>> E getEnum(String path, Class<E> type, E def);
    PlaceholderDuration getPlaceholderDuration(String path, DurationUnit unit, String def);
    PlaceholderDuration getPlaceholderDuration(String[] paths, DurationUnit unit, String def);
}
