// Stand-in for the skill engine's parsed skill line "name:argument{key=value;...}": options looked up by any of
// several keys, case-insensitive.
package io.lumine.mythic.api.config;

import io.lumine.mythic.api.skills.placeholders.*;
import io.lumine.mythic.bukkit.utils.numbers.DurationUnit;

public interface MythicLineConfig {
    String getLine();
    String getKey();
    String getArgument();

    String getString(String key, String def);
    String getString(String[] keys, String def, String... args);
    boolean getBoolean(String key, boolean def);
    boolean getBoolean(String[] keys, boolean def);

    PlaceholderString getPlaceholderString(String[] keys, String def, String... args);
    PlaceholderDouble getPlaceholderDouble(String[] keys, double def);
    PlaceholderInt getPlaceholderInteger(String[] keys, int def);
    PlaceholderInt getPlaceholderInteger(String[] keys, String def, String... args);
    PlaceholderFloat getPlaceholderFloat(String[] keys, float def);
    PlaceholderDuration getPlaceholderDuration(String[] keys, DurationUnit unit, String def);
}
