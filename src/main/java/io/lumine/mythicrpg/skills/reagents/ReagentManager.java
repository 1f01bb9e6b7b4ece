/*
 * Loads SkillResource definitions from each pack's reagents.yml into a concurrent map keyed by
 * lower-cased node name, and looks them up by case-insensitive key. Construction does not load
 * anything. load walks every pack and skips packs without the file, and unload empties the map so
 * the next load starts from nothing.
 */
package io.lumine.mythicrpg.skills.reagents;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.skills.SpellManager;

import java.io.File;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public class ReagentManager extends ReloadableModule<MythicRPG> {
  /**
   * Read against the file root, so each top-level key of reagents.yml becomes one resource.
   */
  private static final NodeListProp REAGENTS = Property.NodeList(Scope.CONFIG, "");

  private final SpellManager skillManager;
  private Map<String, SkillResource> reagents;

  public ReagentManager(MythicRPG plugin, SpellManager skillManager) {
    super(plugin, false);
    this.reagents = Maps.newConcurrentMap();
    this.skillManager = skillManager;
  }

  @Override
  public void load(MythicRPG plugin) {
    for (Pack pack : plugin.getMythic().getPackManager().getPacks()) {
      File reagentsFile = pack.getPackFile("reagents.yml");
      if (!reagentsFile.exists()) {
        continue;
      }

      for (String key : REAGENTS.fget(reagentsFile)) {
        SkillResource reagent = new SkillResource(plugin, reagentsFile, key);
        // Keys are lower-cased on insert, so the same key in a later pack, in any case, replaces
        // the earlier resource.
        reagents.put(key.toLowerCase(), reagent);
      }
    }

    Log.info("Loaded {0} skill reagents.", reagents.size());
  }

  @Override
  public void unload() {
    reagents.clear();
  }

  public Optional<SkillResource> getReagent(String key) {
    // Lower-cases the query to match the stored keys; an unknown key gives an empty Optional
    // rather than null.
    return Optional.ofNullable(reagents.get(key.toLowerCase()));
  }

  public Set<String> getReagentKeys() {
    // This is the map's own key-set view, so its contents change with later load and unload calls.
    return reagents.keySet();
  }
}
