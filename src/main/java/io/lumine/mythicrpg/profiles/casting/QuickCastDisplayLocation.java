/*
 * Names where quick-cast feedback is shown and turns configuration text into a location through
 * case-insensitive aliases.
 */
package io.lumine.mythicrpg.profiles.casting;

public enum QuickCastDisplayLocation {
    NONE("none", "disabled", "off"),
    ITEM_BAR("item_bar", "itembar", "item", "items"),
    ACTION_MESSAGE("action_message", "action_messages", "action_bar", "actionbar"),
    TITLE("title", "title_messages"),
    SUBTITLE("subtitle", "subtitle_messages"),
    MYTHICHUD("mythichud", "happyhud", "hud");

    private final String[] aliases;

    QuickCastDisplayLocation(String... aliases) {
        this.aliases = aliases;
    }

    /**
     * Scans every alias of each constant in declaration order; unmatched or null names fall back
     * to NONE, so "HUD" gives MYTHICHUD and "bar" gives NONE.
     */
    public static QuickCastDisplayLocation getByName(String name) {
        for (var type : QuickCastDisplayLocation.values()) {
            for (var alias : type.aliases)
                if (alias.equalsIgnoreCase(name)) return type;
        }

        return NONE;
    }
}
