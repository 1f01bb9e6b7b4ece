// Stand-in for the skill engine's special lore line giving one line.
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;

public interface IconLoreTemplateSingleLine extends IconLoreTemplateLine {
    String getLine(CustomMenuContext context);
}
