/*
 * Turns a ProfileSlot into a menu icon from a template. The placeholders are recomputed on each
 * render from the context's delete mode. The archetype's icon replaces the template item when
 * there is one, and a click handler is attached only if one is given.
 */
package io.lumine.mythicrpg.menus.profiles;

import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;

import java.util.Map;
import java.util.function.BiConsumer;

import lombok.Getter;

import org.bukkit.entity.Player;

public class ProfileSlotButton implements MenuData<ProfileMenuContext> {

    @Getter
    private final Icon<ProfileMenuContext> icon;

    public ProfileSlotButton(
            ProfileSlot slot,
            MenuEntryTemplate<ProfileMenuContext> template,
            BiConsumer<ProfileMenuContext, Player> click
    ) {
        // A null context counts as not deleting.
        final IconBuilder<ProfileMenuContext> builder = template.create(context ->
                placeholders(slot, context != null && context.isDeleteMode()));
        if (slot.archetype() != null) {
            builder.item(slot.archetype().getIcon());
        }
        // Null leaves the click unset here, as for locked rows and the delete menu's target.
        if (click != null) {
            builder.click(click);
        }
        this.icon = builder.build();
    }

    private static Map<String, ?> placeholders(ProfileSlot slot, boolean deleting) {
        final boolean hasClass = slot.archetype() != null;
        // Map.of rejects null values, so a missing class becomes an empty string. play, delete and
        // protected are mutually exclusive: active rows are protected while deleting, and inactive
        // rows show play or delete by mode.
        return Map.of(
                "slot", slot.slot(),
                "class", hasClass ? slot.archetype().getDisplayName() : "",
                "level", slot.level(),
                "progress", slot.progress(),
                "has_class", hasClass,
                "no_class", !hasClass,
                "active", slot.active(),
                "play", !deleting && !slot.active(),
                "delete", deleting && !slot.active(),
                "protected", deleting && slot.active());
    }
}
