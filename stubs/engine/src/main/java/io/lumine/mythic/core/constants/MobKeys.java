// Stand-in for the skill engine's data keys put on its mobs and items.
package io.lumine.mythic.core.constants;

import org.bukkit.NamespacedKey;

public final class MobKeys {
    private MobKeys() {}
    public static final NamespacedKey TYPE = new NamespacedKey("mythic", "type");
}
