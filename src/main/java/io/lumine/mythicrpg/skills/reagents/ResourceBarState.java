/*
 * Renders one action-bar text for a SkillResource from a configured Display template, and decides
 * from a list of conditions whether that text applies to a player. The constructor reads its
 * settings under the resource's node, scans the template once for each supported tag, and parses
 * the conditions. isApplicable then checks those conditions against a profile, and get fills in
 * only the tags found: amount, maximum, percent, name, a fill bar and an item-recharge bar.
 */
package io.lumine.mythicrpg.skills.reagents;

import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.conditions.ILocationCondition;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;
import io.lumine.mythic.bukkit.utils.config.properties.types.IntProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.LangProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.StringListProp;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillCondition;
import io.lumine.mythic.core.skills.SkillString;
import io.lumine.mythic.core.skills.conditions.InvalidCondition;
import io.lumine.mythicrpg.profiles.Profile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Generates ActionBar based on a Resource's value
 *
 */
public class ResourceBarState implements PropertyHolder {
  // Properties

  private static final LangProp DISPLAY = Property.Lang(Scope.CONFIG, "Display", "<bar>");
  /**
   * Defaults apply when a state omits the node: a twenty-cell bar of '=' filler and '-' spacer,
   * under a Display holding only the fill bar.
   */
  private static final IntProp BAR_LENGTH = Property.Int(Scope.CONFIG, "BarLength", 20);
  private static final LangProp BAR_SPACER = Property.Lang(Scope.CONFIG, "BarSpacer", "-");
  private static final LangProp BAR_FILLER = Property.Lang(Scope.CONFIG, "BarFiller", "=");
  private static final StringListProp CONDITIONS = Property.StringList(Scope.CONFIG, "Conditions");

  protected final String key;
  protected SkillResource resource;
  protected List<SkillCondition> conditionsSelf = new ArrayList<>();
  /**
   * These initial values are always overwritten by the property reads in the constructor.
   */
  protected int barLength = 20;
  protected String barSpacer = "-";
  protected String barFiller = "=";
  protected String barDisplay;
  /**
   * Tag flags are set once at construction, so get skips every replacement for a tag the Display
   * lacks.
   */
  protected boolean hasResName = false;
  protected boolean hasAmount = false;
  protected boolean hasMaximum = false;
  protected boolean hasPercent = false;
  protected boolean hasBarGenerator = false;
  protected boolean hasRechargeGenerator = false;

  public ResourceBarState(String key, SkillResource resource) {
    this.key = key;
    this.resource = resource;
    File file = resource.getFile();

    // Property reads resolve through getPropertyNode, which uses resource, so they must come after
    // resource is assigned above.
    barDisplay = DISPLAY.fget(file, this);
    barLength =  BAR_LENGTH.fget(file, this);
    barSpacer = BAR_SPACER.fget(file, this);
    barFiller = BAR_FILLER.fget(file, this);

    if (barDisplay.contains("<name>")) {
      hasResName = true;
    }
    if (barDisplay.contains("<amount>")) {
      hasAmount = true;
    }
    if (barDisplay.contains("<percent>")) {
      hasPercent = true;
    }
    if (barDisplay.contains("<max>")) {
      hasMaximum = true;
    }
    if (barDisplay.contains("<bar>")) {
      hasBarGenerator = true;
    }
    if (barDisplay.contains("<rechargebar>")) {
      hasRechargeGenerator = true;
    }

    List<String> nConditions = CONDITIONS.fget(file, this);
    for (String s : nConditions) {
      // Quoted text is converted before parsing: the string is split on double quotes, and each
      // odd-indexed piece, the text inside a pair, goes through unparseMessageSpecialChars and is
      // re-wrapped in quotes, while even pieces are copied unchanged. For example, 'a "b c" d'
      // splits into 'a ', 'b c', ' d', and only 'b c' is converted.
      if (s.contains("\"")) {
        String[] split = s.split("\"");
        int i = 0;
        String ns = "";
        for (String ss : split) {
          if (i % 2 == 1) {
            ns = ns.concat("\"" + SkillString.unparseMessageSpecialChars(ss) + "\"");
          } else {
            ns = ns.concat(ss);
          }
          i++;
        }
        s = ns;
      }
      SkillCondition sc = MythicBukkit.inst().getSkillManager().getCondition(s);
      // Conditions that parse as InvalidCondition are left out of the list, so a condition that
      // fails to parse imposes no restriction.
      if (!(sc instanceof InvalidCondition)) {
        conditionsSelf.add(sc);
      }
    }
  }

  public String getKey() {
    return key;
  }

  /**
   * Every condition must pass. Entity conditions are checked against the player, location
   * conditions against the player's location, and entity wins if a condition is both. A condition
   * of neither kind is skipped, so an empty list always applies.
   */
  public boolean isApplicable(Profile profile) {
    for (SkillCondition mc : conditionsSelf) {
      if (mc instanceof IEntityCondition) {
        if (!((IEntityCondition) mc).check(BukkitAdapter.adapt(profile.getPlayer()))) {
          return false;
        }
      } else {
        if (mc instanceof ILocationCondition) {
          if (!((ILocationCondition) mc).check(BukkitAdapter.adapt(profile.getPlayer().getLocation()))) {
            return false;
          }
        }
      }
    }
    return true;
  }

  /**
   * Replacements run on the running result in the order amount, max, percent, name, bar, recharge
   * bar, so a tag inside text inserted earlier, such as a display name, is replaced by a later
   * step.
   */
  public String get(Profile profile) {
    String thebar = barDisplay;
    if (hasAmount) {
      thebar = thebar.replace("<amount>", String.valueOf(profile.getResourceAmount(resource)));
    }
    if (hasMaximum) {
      thebar = thebar.replace("<max>", String.valueOf(resource.getMaxValue(profile)));
    }
    if (hasPercent) {
      double max = resource.getMaxValue(profile);
      // The fraction is truncated toward zero: 37.9 of 100 gives 0.379 * 100 = 37.9, shown as 37.
      int percent = (int)((profile.getResourceAmount(resource) / max) * 100);
      thebar = thebar.replace("<percent>", String.valueOf(percent));
    }
    if (hasResName) {
      thebar = thebar.replace("<name>", resource.getDisplayName());
    }
    if (hasBarGenerator) {
      StringBuilder bar = new StringBuilder();
      double max = resource.getMaxValue(profile);
      double percent = (profile.getResourceAmount(resource) / max);
      // Cell i is filled when i / barLength is at most the fill fraction, so cell zero is filled
      // even at zero amount; with length 20 and 50 of 100, cells 0 to 10 pass, giving eleven
      // fillers and nine spacers.
      for (int i = 0; i < barLength; i++) {
        if (((float) i / (float) barLength) <= percent) {
          bar.append(barFiller);
        } else {
          bar.append(barSpacer);
        }
      }
      thebar = thebar.replace("<bar>", bar.toString());
    }
    if (hasRechargeGenerator) {
      StringBuilder bar = new StringBuilder();
      float max = 1;
      // The fraction is the item recharge that the volatile code handler reports for the player,
      // drawn with the same cell rule as the resource bar.
      float percent = MythicBukkit.inst().getVolatileCodeHandler().getItemRecharge(profile.getPlayer()) / max;
      for (int i = 0; i < barLength; i++) {
        if (((float) i / (float) barLength) <= percent) {
          bar.append(barFiller);
        } else {
          bar.append(barSpacer);
        }
      }
      thebar = thebar.replace("<rechargebar>", bar.toString());
    }
    return thebar;
  }

  @Override
  public String getPropertyNode() {
    // Nests each state under its resource's node, so resource Mana with state Low reads from
    // Mana.ResourceBarStates.Low.
    return resource.getPropertyNode() + ".ResourceBarStates." + key;
  }
}
