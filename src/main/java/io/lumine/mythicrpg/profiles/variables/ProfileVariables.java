/*
 * Splits a variable registry into profile-scoped and account-scoped entries using name patterns,
 * swaps the profile-scoped set, and converts variable maps to and from JSON through MythicGson
 * with a Map<String, Variable> type.
 */
package io.lumine.mythicrpg.profiles.variables;

import com.google.gson.reflect.TypeToken;

import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.variables.Variable;
import io.lumine.mythic.core.skills.variables.VariableRegistry;
import io.lumine.mythic.core.utils.MythicGson;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ProfileVariables {
  private static final Type VARIABLE_MAP =
      new TypeToken<Map<String, Variable>>() {}.getType();

  private ProfileVariables() {}

  /**
   * Returns a new map of the entries whose keys match no account pattern; the Variable objects
   * themselves are shared with the registry.
   */
  public static Map<String, Variable> capture(
      VariableRegistry registry, List<String> accountVariables) {
    Map<String, Variable> variables = new HashMap<>();
    registry.asMap().forEach((key, variable) -> {
      if (!isAccountVariable(key, accountVariables)) variables.put(key, variable);
    });
    return variables;
  }

  public static void replace(VariableRegistry registry, Map<String, Variable> variables,
      List<String> accountVariables) {
    // Removing the current profile entries first keeps keys missing from the new map from
    // lingering, while account variables stay untouched.
    capture(registry, accountVariables).keySet().forEach(registry::remove);
    variables.forEach((key, variable) -> {
      // Account-scoped keys in the incoming map are skipped, so they cannot overwrite account
      // values.
      if (!isAccountVariable(key, accountVariables)) registry.put(key, variable);
    });
  }

  /**
   * Only entries whose shouldSave is true are written.
   */
  public static String encode(Map<String, Variable> variables) {
    Map<String, Variable> persisted = new HashMap<>();
    variables.forEach((key, variable) -> {
      if (variable.shouldSave()) persisted.put(key, variable);
    });
    return MythicGson.get().toJsonTree(persisted, VARIABLE_MAP).toString();
  }

  /**
   * Returns null and logs when Gson cannot parse the text.
   */
  public static Map<String, Variable> decode(String encoded) {
    try {
      return MythicGson.get().fromJson(encoded, VARIABLE_MAP);
    } catch (RuntimeException error) {
      MythicLogger.error("Failed to decode profile variables: {0}", error.getMessage());
      return null;
    }
  }

  /**
   * A trailing star means prefix match, so "guild_*" matches "guild_rank"; any other pattern must
   * equal the key. An empty list matches nothing.
   */
  static boolean isAccountVariable(String key, List<String> patterns) {
    for (String pattern : patterns) {
      boolean matches = pattern.endsWith("*")
          ? key.startsWith(pattern.substring(0, pattern.length() - 1))
          : key.equals(pattern);
      if (matches) return true;
    }
    return false;
  }
}
