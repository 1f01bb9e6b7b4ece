/*
 * Holds one point type read from a node of a pack's points.yml: its pack, its source file, the
 * node name as written, an upper-cased key matching PointManager's map keys, and a colourised
 * display name.
 */
package io.lumine.mythicrpg.points;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.packs.Pack;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.io.File;
import java.util.Locale;

public class PointType {

    private final PointManager attributePointManager;
    private final Pack pack;
    private final File file;

    private final String propertyNode;
    private final String key;
    private final String displayName;

    public PointType(PointManager attributePointManager, Pack pack, File file, String key, MythicConfig config) {
        this.attributePointManager = attributePointManager;

        this.pack = pack;
        this.file = file;

        // propertyNode keeps the original casing, while key holds the upper-cased form.
        this.propertyNode = key;
        this.key = key.toUpperCase(Locale.ROOT);

        // Display falls back to the node name as written, and colorizeLegacy is applied in both
        // cases.
        this.displayName = Text.colorizeLegacy(config.getString("Display", key));
    }

    public PointManager getAttributePointManager() {
        return attributePointManager;
    }

    public Pack getPack() {
        return pack;
    }

    public File getFile() {
        return file;
    }

    public String getPropertyNode() {
        return propertyNode;
    }

    public String getKey() {
        return key;
    }

    public String getDisplayName() {
        return displayName;
    }

}
