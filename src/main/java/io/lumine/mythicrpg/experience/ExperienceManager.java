/*
 * Loads the experience curves and source groups of every pack, from experience-curves.yml and
 * experience-sources.yml, into concurrent maps keyed by upper-cased node name. It then creates one
 * listener for each source type that any group uses and that needs a listener. load runs from the
 * constructor and on reload, and it first closes the old listeners and empties all maps, so each
 * load starts from nothing. unload empties the maps and terminates the listeners.
 */
package io.lumine.mythicrpg.experience;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.config.properties.Property;
import io.lumine.mythic.bukkit.utils.config.properties.types.EnumProp;
import io.lumine.mythic.bukkit.utils.config.properties.types.NodeListProp;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.Scope;
import io.lumine.mythicrpg.experience.curves.ExperienceFormula;
import io.lumine.mythicrpg.experience.curves.ExperienceStatic;
import io.lumine.mythicrpg.experience.curves.InvalidCurve;

import java.io.File;
import java.util.Collection;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class ExperienceManager extends ReloadableModule<MythicRPG> {

    /**
     * Read with an empty path, so each file's top-level node names come back, and the loops below
     * treat them as curve or group keys.
     */
    private static final NodeListProp NODES = Property.NodeList(Scope.NONE, "");
    /**
     * Reads each curve node's "Type" key as an ExperienceCurveType constant.
     */
    private static final EnumProp<ExperienceCurveType> CURVE_TYPE = Property.Enum(Scope.NONE, ExperienceCurveType.class, "Type");

    private Map<String, ExperienceCurve> experienceCurves;
    private Map<String, ExperienceSourceGroup> experienceSources;
    private Map<ExperienceSourceType, ExperienceSourceListener> experienceListeners;

    public ExperienceManager(MythicRPG plugin) {
        super(plugin, false);
        this.experienceCurves = Maps.newConcurrentMap();
        this.experienceSources = Maps.newConcurrentMap();
        this.experienceListeners = Maps.newConcurrentMap();
        // load is called here directly, so the three maps must be created before this call, or
        // clearing them would throw.
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        this.experienceCurves.clear();
        this.experienceSources.clear();
        // A failure while closing one listener is swallowed, so the remaining listeners still
        // close and the reload goes on.
        this.experienceListeners.values().forEach((listener) -> {
            try {
                listener.close();
            }
            catch (Exception e) {
                // Failures while closing an old listener are ignored.
            }
        });
        this.experienceListeners.clear();
        // Packs are read in the pack manager's order, and put replaces existing keys. A later pack
        // defining "fast" therefore overwrites an earlier "FAST".
        for (final Pack pack : MythicBukkit.inst().getPackManager().getPacks()) {
            final File curvesFile = pack.getPackFile("experience-curves.yml");
            if (curvesFile.exists()) {
                for (String node : (Set<String>) (Set) NODES.fget(curvesFile)) {
                    ExperienceCurveType type = CURVE_TYPE.fget(curvesFile, node);
                    final ExperienceCurve entry;
                    // Curves are built here directly rather than through ExperienceCurveType.get.
                    // The default case covers any constant added to the enum without a matching
                    // case.
                    switch (type) {
                        // Add handling for new curve types here!
                        case FORMULA:
                            entry = new ExperienceFormula(this, pack, curvesFile, node);
                            break;
                        case STATIC:
                            entry = new ExperienceStatic(this, pack, curvesFile, node);
                            break;
                        // Fallback default.
                        default:
                            entry = new InvalidCurve(this, pack, curvesFile, node);
                    }
                    // Upper-casing here pairs with getCurve upper-casing its argument, which makes
                    // curve lookup case-insensitive.
                    this.experienceCurves.put(node.toUpperCase(), entry);
                }
            }
            final File sourcesFile = pack.getPackFile("experience-sources.yml");
            if (sourcesFile.exists()) {
                for (String node : (Set<String>) (Set) NODES.fget(sourcesFile)) {
                    // Each group parses its own Sources list and builds its handlers while it is
                    // constructed.
                    final ExperienceSourceGroup group = new ExperienceSourceGroup(this, pack, sourcesFile, node);
                    this.experienceSources.put(node.toUpperCase(), group);
                }
            }
        }

        // These need to be generated last because it is dependent on prior config enumeration.
        for (final ExperienceSourceGroup group : this.experienceSources.values()) {
            // Runs after all packs are read, so every group's source types are known.
            // listenerActive limits each type to one listener even when several groups use it, and
            // types whose createListener returns null get no entry.
            for (ExperienceSourceType type : group.getSources().keySet()) {
                if (type.hasListener() && !listenerActive(type)) {
                    final ExperienceSourceListener listener = type.createListener(this);
                    if (listener != null) {
                        this.experienceListeners.put(type, listener);
                    }
                }
            }
        }
    }

    /**
     * Unlike load, listeners here are terminated rather than closed, and nothing catches their
     * failures.
     */
    public void unload() {
        this.experienceCurves.clear();
        this.experienceSources.clear();
        this.experienceListeners.values().forEach((listener) -> {
            listener.terminate();
        });
        this.experienceListeners.clear();
    }

    private boolean listenerActive(ExperienceSourceType type) {
        return this.experienceListeners.containsKey(type);
    }

    public Optional<ExperienceCurve> getCurve(String key) {
        if(key == null) return Optional.empty();
        // Upper-casing the key lets getCurve("fast") find a node written as "Fast".
        return Optional.ofNullable(this.experienceCurves.get(key.toUpperCase()));
    }

    public Optional<ExperienceSourceGroup> getSourceGroup(String key) {
        if (key == null) return Optional.empty();
        return Optional.ofNullable(this.experienceSources.get(key.toUpperCase()));
    }

    public Collection<String> getSources() {
        // Returns a newly built sorted list, so callers cannot change the group map through it.
        return this.experienceSources.keySet().stream().sorted(String.CASE_INSENSITIVE_ORDER).collect(Collectors.toList());
    }
}
