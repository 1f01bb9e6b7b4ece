/*
 * Builds a talent tree from configuration, either owned by a Talentable that supplies its pack, id
 * and fallback name, or standalone from a pack and tree id. The constructor reads display data,
 * validates the point type, stores an icon-template section for later, collects associated
 * archetypes, and then creates one Talent per key under "Talents" into a concurrent map. An empty
 * association set makes isAlwaysActive true. The icon template is built from the stored section on
 * the first getIconTemplate call and cached.
 */
package io.lumine.mythicrpg.archetypes.talents;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import io.lumine.mythic.core.config.MythicConfigImpl;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.Iconable;
import io.lumine.mythic.core.menus.custom.icons.IconTemplate;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.logging.Log;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.points.PointManager;
import io.lumine.mythicrpg.points.PointType;
import io.lumine.mythicrpg.points.PointTypeValidator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.bukkit.entity.Player;

@Getter
@Setter
@EqualsAndHashCode(of = "treeId")
@ToString(of = "treeId")
public class TalentTree implements Iconable {

    private final Talentable parent;
    private final Pack pack;
    private final String treeId;
    /**
     * Insertion-ordered and free of exact duplicates; emptiness is what isAlwaysActive reports.
     */
    private final Set<String> associatedArchetypes = new LinkedHashSet<>();
    private IconTemplate defaultIconTemplate;
    private MythicConfig iconTemplateConfig;
    private String displayName;
    private Collection<String> description;
    private ItemFactory icon;
    /**
     * Null when the configured value is absent or rejected by PointTypeValidator.
     */
    private String pointType;
    private boolean talentsForgettable = false;
    private String menu;
    /**
     * Keyed by each talent's key under the "Talents" section.
     */
    private final Map<String, Talent> talents = Maps.newConcurrentMap();

    /**
     * Owner-backed trees are associated with the owner's internal name by default, so they are not
     * always-active unless that name is blank.
     */
    public TalentTree(Talentable parent, MythicConfig config) {
        this(parent, parent.getPack(), parent.getInternalName(), parent.getDisplayName(), config,
                List.of(parent.getInternalName()));
    }

    /**
     * Standalone trees have no parent, use the id as the display fallback and start with no
     * associations, so they are always-active unless AssociatedArchetypes is configured.
     */
    public TalentTree(Pack pack, String treeId, MythicConfig config) {
        this(null, pack, treeId, treeId, config, List.of());
    }

    private TalentTree(Talentable parent, Pack pack, String treeId, String fallbackDisplayName, MythicConfig config,
            Collection<String> defaultAssociatedArchetypes) {
        this.parent = parent;
        this.pack = pack;
        this.treeId = treeId;
        this.displayName = config.getString("Display", fallbackDisplayName);
        this.description = config.getStringList("Description");
        this.icon = Iconable.get(this,config);
        // displayName must already be set here because it labels the validator's message.
        this.pointType = PointTypeValidator.validate(MythicRPG.inst().getAttributePointManager(), config.getString("PointType"), "talent tree " + displayName).orElse(null);
        this.menu = config.getString("Menu");
        this.talentsForgettable = config.getBoolean("TalentsForgettable", false);
        this.iconTemplateConfig = loadIconTemplateConfig(config).orElse(null);
        loadAssociatedArchetypes(config, defaultAssociatedArchetypes);

        // A missing section logs an error but keeps every field read above, leaving an empty
        // talent map.
        if (!config.isSet("Talents")) {
            MythicLogger.error("No talents set for Talent Tree {0}", displayName);
            return;
        }

        for(String key : config.getKeys("Talents")) {
            MythicConfig talentConfig = config.getNestedConfig("Talents." + key);
            Talent talent = new Talent(this,key,talentConfig);
            Log.info("++ Load Talent {0}", key);
            this.talents.put(key,talent);
        }
    }

    /**
     * Defaults are added before configured values, so the owner's name comes first and a repeated
     * configured id is dropped by the set.
     */
    private void loadAssociatedArchetypes(MythicConfig config, Collection<String> defaultAssociatedArchetypes) {
        if (defaultAssociatedArchetypes != null) {
            for (String archetypeId : defaultAssociatedArchetypes) {
                addAssociatedArchetype(archetypeId);
            }
        }

        // Accepts either a list or a single value
        Collection<String> configuredAssociations = new ArrayList<>();
        if (config.isSet("AssociatedArchetypes")) {
            List<String> configuredList = config.getStringList("AssociatedArchetypes");
            // When the list read yields nothing, the key is reread as a single string, so
            // "AssociatedArchetypes: Warrior" still adds "Warrior".
            if (configuredList != null && !configuredList.isEmpty()) {
                configuredAssociations.addAll(configuredList);
            } else {
                String configuredValue = config.getString("AssociatedArchetypes");
                if (configuredValue != null && !configuredValue.isBlank()) {
                    configuredAssociations.add(configuredValue);
                }
            }
        }

        for (String archetypeId : configuredAssociations) {
            addAssociatedArchetype(archetypeId);
        }
    }

    private void addAssociatedArchetype(String archetypeId) {
        // Null or blank ids are ignored so they cannot make the tree count as archetype-bound.
        if (archetypeId == null || archetypeId.isBlank()) return;
        this.associatedArchetypes.add(archetypeId);
    }

    /**
     * Returns empty, after logging, both when no id is set and when the given manager does not
     * know the id.
     */
    public Optional<PointType> resolvePointType(PointManager pointManager) {
        if (this.pointType == null || this.pointType.isEmpty()) {
            MythicLogger.error("No point type configured for talent tree");
            return Optional.empty();
        }
        Optional<PointType> maybeType =  pointManager.getPointType(this.pointType);
        if (maybeType.isEmpty()) {
            MythicLogger.error("No point type configured for talent tree");
            return Optional.empty();
        }
        return maybeType;
    }

    public void openMenu(Player player) {
        if (this.menu == null) {
            return;
        }
        // An id the Mythic menu manager cannot resolve does nothing.
        MythicRPG.inst().getMythic().getMenuManager().getMenu(this.menu).ifPresent(customMenu -> customMenu.openMenu(player));
    }

    /**
     * Only a template built from iconTemplateConfig, or one set through the setter, is cached; the
     * default talent icon fallback is fetched again on each call.
     */
    public IconTemplate getIconTemplate() {
        if (this.defaultIconTemplate != null) {
            return this.defaultIconTemplate;
        }

        MenuManager menuManager = MythicRPG.inst().getMenuManager();
        if (this.iconTemplateConfig != null) {
            this.defaultIconTemplate = menuManager.createTalentLoreTemplate(this.iconTemplateConfig);
            return this.defaultIconTemplate;
        }

        return menuManager.getDefaultTalentIcon();
    }

    public Pack getPack() {
        return this.pack;
    }

    public boolean areTalentsForgettable() {
        return this.talentsForgettable;
    }

    public boolean isAssociatedWithArchetype(String archetypeId) {
        if (archetypeId == null || archetypeId.isBlank()) return false;
        // Matching ignores case, while the set itself keeps the configured case.
        return this.associatedArchetypes.stream().anyMatch(archetypeId::equalsIgnoreCase);
    }

    public boolean isAlwaysActive() {
        return this.associatedArchetypes.isEmpty();
    }

    /**
     * The first match wins: the four named sections in order, then a Tooltip section, then a
     * Tooltip list.
     */
    private Optional<MythicConfig> loadIconTemplateConfig(MythicConfig config) {
        if (config == null) {
            return Optional.empty();
        }

        for(String key : List.of("DefaultInvestmentButton", "InvestmentButton", "TalentButton", "IconTemplate")) {
            if (config.isConfigurationSection(key)) {
                return Optional.of(config.getNestedConfig(key));
            }
        }

        if (config.isConfigurationSection("Tooltip")) {
            return Optional.of(config.getNestedConfig("Tooltip"));
        }

        // A plain list tooltip becomes the lore of a template
        if (config.isList("Tooltip")) {
            // A list tooltip such as [a, b] becomes the config {Lore: [a, b]}.
            Map<String, Object> template = new LinkedHashMap<>();
            template.put("Lore", config.getStringList("Tooltip"));
            return Optional.of(MythicConfigImpl.mapToConfig(template));
        }

        return Optional.empty();
    }

}
