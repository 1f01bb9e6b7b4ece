// Stand-in for the skill engine's special lore line of an icon template, shown only when applicable.
package io.lumine.mythic.core.menus.custom.icons;

import io.lumine.mythic.core.menus.custom.CustomMenuContext;

public interface IconLoreTemplateLine {
    boolean isApplicable(CustomMenuContext context);
}
