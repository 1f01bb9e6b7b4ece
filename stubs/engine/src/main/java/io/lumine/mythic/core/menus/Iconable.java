// Stand-in for the skill engine's "has an icon" type; get() builds the icon of a config: Icon.Material,
// Icon.Model, Display (name) and Description (lore).
package io.lumine.mythic.core.menus;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.items.ItemFactory;
import org.bukkit.Material;

public interface Iconable {
    default java.util.Collection<String> getDescription() { return java.util.List.of(); }

    static ItemFactory get(Iconable owner, MythicConfig config) { return get(owner, config, null); }

    /** As get(owner, config), starting from the fallback's item when the config names no material. */
    static ItemFactory get(Iconable owner, MythicConfig config, ItemFactory fallback) {
        String mat = config.getString(new String[]{"Icon.Material", "Icon.Type"}, null);
        Material m = mat == null ? null : Material.matchMaterial(mat);
        ItemFactory f = m == null && fallback != null ? ItemFactory.of(fallback.build()) : ItemFactory.of(m == null ? Material.PAPER : m);
        int model = config.getInt("Icon.Model", 0);
        if (model > 0) f.model(model);
        String name = config.getString("Display", null);
        if (name != null) f.name(name);
        f.lore(config.getStringList("Description"));
        return f;
    }
}
