// Stand-in for the skill engine's special lore line giving several lines.
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import java.util.List;

public interface IconLoreTemplateMultiLine extends IconLoreTemplateLine {
    List<String> getLine(CustomMenuContext context);
}
