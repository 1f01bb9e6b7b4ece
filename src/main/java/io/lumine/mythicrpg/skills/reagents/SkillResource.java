/*
 * Defines one consumable resource from a node in a reagents.yml file: its display name, a global
 * flag, minimum and maximum bounds, and the ResourceBarStates that render it. Each bound is
 * resolved at construction into a function of a Profile. That function either returns a fixed
 * number or reads a stat from the player's stat registry, so a stat-based bound is read afresh on
 * each call. getActionBarDisplay walks the states in file order and renders the first whose
 * conditions pass.
 */
package io.lumine.mythicrpg.skills.reagents;

import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.BooleanProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.LangProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.skills.stats.StatType;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.profiles.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/**
 * Resources are a form of secondary currency that can be consumed by spells. Their amounts are tracked
 * per Profile, and they can be shown on the ActionBar through their ResourceBarStates.
 *
 */
public class SkillResource implements PropertyHolder {
  private static final LangProp DISPLAY = Property.Lang(Scope.CONFIG, "Display");
  private static final StringProp MIN_VALUE = Property.String(Scope.CONFIG, "MinValue", "0");
  private static final StringProp MAX_VALUE = Property.String(Scope.CONFIG, "MaxValue", "100");
  private static final BooleanProp GLOBAL = Property.Boolean(Scope.CONFIG, "Global", false);
  private static final NodeListProp STATES = Property.NodeList(Scope.CONFIG, "ResourceBarStates");

  private final String propertyNode;
  private final File file;
  private String displayName;
  private Function<Profile, Double> maxValue;
  private Function<Profile, Double> minValue;
  private boolean global;
  /**
   * Kept in file order, which decides which state wins when several apply.
   */
  public List<ResourceBarState> actionBarStates = new ArrayList<>();

  public SkillResource(MythicRPG plugin, File file, String key) {
    this.propertyNode = key;
    this.file = file;
    displayName = DISPLAY.fget(file, this);
    global = GLOBAL.fget(file, this);
    String minValue = MIN_VALUE.fget(file, this);
    // A value of the form stat.<name> names a stat: the five-character prefix is removed and the
    // rest is looked up, and if no such stat exists the minimum falls back to zero.
    if (minValue.startsWith("stat.")) {
      Optional<StatType> maybeStat = plugin.getMythic().getStatManager().getStat(minValue.substring(5));
      if (maybeStat.isEmpty()) {
        MythicLogger.error("Stat not found for reagent " + key);
        this.minValue = p -> 0D;
      }
      else {
        final StatType stat = maybeStat.get();
        this.minValue = profile -> profile.getPlayerData().getStatRegistry().get(stat);
      }
    } else {
      // Any other value must parse as a number; text that does not parse makes Double.valueOf
      // throw NumberFormatException out of this constructor.
      final double min = Double.valueOf(minValue);
      this.minValue = (p) -> min;
    }
    String maxValue = MAX_VALUE.fget(file, this);
    // The maximum follows the same rules with a default of 100; an unknown stat gives a fixed
    // fallback instead of a lookup.
    if (maxValue.startsWith("stat.")) {
      Optional<StatType> maybeStat = plugin.getMythic().getStatManager().getStat(maxValue.substring(5));
      if (maybeStat.isEmpty()) {
        Log.error("Stat not found for reagent " + key);
        this.maxValue = p -> 69D;
      } else {
        final StatType stat = maybeStat.get();
        this.maxValue = profile -> profile.getPlayerData().getStatRegistry().get(stat);
      }
    } else {
      final double max = Double.valueOf(maxValue);
      this.maxValue = (p) -> max;
    }

    // States are built last, after every field above is set, because each state's constructor
    // reads this resource's file and property node.
    for (String stateKey : STATES.fget(file, this)) {
      ResourceBarState state = new ResourceBarState(stateKey, this);
      actionBarStates.add(state);
    }
  }

  /**
   * Returns the display of the first ResourceBarState that applies to the profile, if any
   */
  public Optional<String> getActionBarDisplay(Profile profile) {
    // Returns the first applicable state's text; with no states, or none applicable, the result is
    // empty.
    for (ResourceBarState state : actionBarStates) {
      if (state.isApplicable(profile)) {
        return Optional.of(state.get(profile));
      }
    }
    return Optional.empty();
  }


  @Override
  public String toString() {
    // The string form and hash both use the node key alone.
    return propertyNode;
  }

  @Override
  public int hashCode() {
    return propertyNode.hashCode();
  }

  public double getMaxValue(Profile profile) {
    // Applies the function resolved at construction, so a stat-based maximum reflects the player's
    // current stat value.
    return maxValue.apply(profile);
  }

  public double getMinValue(Profile profile) {
    return minValue.apply(profile);
  }

  @Override
  public String getPropertyNode() {
    return propertyNode;
  }

  public File getFile() {
    return file;
  }

  public String getDisplayName() {
    return displayName;
  }

  public Function<Profile, Double> getMaxValue() {
    return maxValue;
  }

  public Function<Profile, Double> getMinValue() {
    return minValue;
  }

  public boolean isGlobal() {
    return global;
  }
}
