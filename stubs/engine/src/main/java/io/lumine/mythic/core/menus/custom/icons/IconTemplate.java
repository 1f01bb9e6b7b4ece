// Stand-in for the skill engine's icon template: Display and Lore of a config; lore lines the parser turns
// into special lines are shown when applicable, the others are resolved as placeholder text.
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import java.util.*;
import java.util.function.Function;

public class IconTemplate {
    private final PlaceholderString display;
    private final Tooltip tooltip;

    public IconTemplate(MythicConfig config, Function<String, Optional<IconLoreTemplateLine>> parser) {
        this.display = PlaceholderString.of(config == null ? null : config.getString("Display", null));
        List<Object> lines = new ArrayList<>();
        if (config != null) for (String l : config.getStringList("Lore")) lines.add(parser.apply(l).map(o -> (Object) o).orElse(PlaceholderString.of(l)));
        this.tooltip = new Tooltip(lines);
    }

    public String getDisplay(CustomMenuContext context) { return display.get(context); }
    public Tooltip getTooltip() { return tooltip; }

    public static class Tooltip {
        private final List<Object> lines;

        Tooltip(List<Object> lines) { this.lines = lines; }

        public List<String> parseLore(CustomMenuContext context) {
            List<String> out = new ArrayList<>();
            for (Object l : lines) {
                if (l instanceof PlaceholderString s) out.add(s.get(context));
                else if (l instanceof IconLoreTemplateLine t && t.isApplicable(context)) {
                    if (t instanceof IconLoreTemplateSingleLine s) out.add(s.getLine(context));
                    else if (t instanceof IconLoreTemplateMultiLine m) out.addAll(m.getLine(context));
                }
            }
            return out;
        }
    }
}
