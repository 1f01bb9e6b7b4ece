/*
 * Wraps one archetype group key together with the settings the plugin configuration holds for it,
 * looked up once at construction. The display name falls back from the configured name to the key,
 * and then to "archetype" when the key is null or blank.
 */
package io.lumine.mythicrpg.archetypes;

import io.lumine.mythic.bukkit.utils.config.properties.PropertyHolder;

public class ArchetypeGroup implements PropertyHolder {

    private final ArchetypeManager manager;
    private final String propertyNode;
    private final ArchetypeGroupSettings settings;


    public ArchetypeGroup(ArchetypeManager manager, String key) {
        this.manager = manager;
        this.propertyNode = key;
        this.settings = manager.getPlugin().getConfiguration().getArchetypeGroupSettings(key);
    }

    public String getDisplayName() {
        if (settings != null
                && settings.displayName() != null
                && !settings.displayName().isBlank()) {
            return settings.displayName();
        }
        return propertyNode == null || propertyNode.isBlank() ? "archetype" : propertyNode;
    }

    public String getLevelUpMessage() {
        // This getter and getSwapRules read settings without the null check getDisplayName makes,
        // so they need settings to exist for this key.
        return settings.levelUpMessage();
    }

    public SwapRules getSwapRules() {
        return settings.swapRules();
    }

    public ArchetypeManager getManager() {
        return this.manager;
    }

    public String getPropertyNode() {
        return this.propertyNode;
    }

    public ArchetypeGroupSettings getSettings() {
        return settings;
    }
}
