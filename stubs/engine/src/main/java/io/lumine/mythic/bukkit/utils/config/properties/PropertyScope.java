// Stand-in for the utility library's property scope: names the YAML file that properties of this scope read.
package io.lumine.mythic.bukkit.utils.config.properties;

import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;

import java.io.File;

public interface PropertyScope {
    /** The scope's name; null for a scope that has no file of its own (the caller passes one). */
    String get();

    /** The file read by get()/get(holder): "<name>.yml" in the data folder of the plug-in that owns this scope type. */
    default File getFile() {
        String name = get();
        if (name == null) return null;
        LuminePlugin plugin = LuminePlugin.forClass(getClass());
        return plugin == null ? null : plugin.getPropertyFile(name);
    }
}
