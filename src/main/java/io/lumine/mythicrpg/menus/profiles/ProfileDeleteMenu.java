/*
 * Confirmation menu for deleting the profile slot chosen in the select menu. open shows the
 * selected slot as one TARGET button with no click of its own. CONFIRM deletes and CANCEL does
 * not; both return to the select menu with the selection cleared. build must run before open,
 * because open reads the template that build stores.
 */
package io.lumine.mythicrpg.menus.profiles;

import io.lumine.mythic.bukkit.utils.menu.EditableMenuBuilder;
import io.lumine.mythic.core.constants.UIEffects;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.menus.MenuEntryTemplate;
import io.lumine.mythicrpg.menus.MenuManager;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.profiles.ProfileAccess;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.List;

import org.bukkit.entity.Player;

public class ProfileDeleteMenu extends RPGMenu<ProfileMenuContext> {

    /**
     * Set in build; open passes it to the button, so it is null until build has run.
     */
    private MenuEntryTemplate<ProfileMenuContext> targetTemplate;

    public ProfileDeleteMenu(MythicRPG plugin, MenuManager menuManager) {
        super(plugin, menuManager, "menus/profile_delete.yml");
    }

    @Override
    public void open(Player player, ProfileMenuContext context) {
        // Nothing opens without a selected slot.
        if (context.getSelected() == null) {
            return;
        }
        open(player, context, List.of(new ProfileSlotButton(
                context.getSelected(),
                targetTemplate,
                null
        )));
    }

    @Override
    public EditableMenuBuilder<ProfileMenuContext> build(EditableMenuBuilder<ProfileMenuContext> builder) {
        builder = addExtraButtons(builder);
        targetTemplate = getEntryTemplate(builder, "TARGET");

        builder.getIcon("CONFIRM").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            delete(player, context.getSelected());
            // Delete mode is switched off after confirming, so the select menu reopens in normal
            // mode.
            context.setDeleteMode(false);
            back(player, context);
        }));
        builder.getIcon("CANCEL").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            back(player, context);
        }));
        return builder;
    }

    private void back(Player player, ProfileMenuContext context) {
        // Clearing the selection keeps a stale slot from being reused on the next delete.
        context.setSelected(null);
        getMenuManager().getProfileSelectMenu().open(player, context);
    }

    private void delete(Player player, ProfileSlot slot) {
        final ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
        // Deletion is skipped silently if the slot no longer maps to the same profile id, or if it
        // holds the active profile.
        if (wrapper == null || slot == null
                || !slot.profileId().equals(wrapper.getProfileSlots().get(slot.slot()))
                || slot.profileId().equals(wrapper.getActiveProfileId())) {
            return;
        }
        // Access rules can still refuse the delete; their message is sent as the error.
        ProfileAccess access = wrapper.getProfileDeleteAccess(slot.slot());
        if (!access.isAllowed()) {
            RPGLang.sendError(player, access.getMessage());
            return;
        }
        // A false return means the delete did not happen; the player only gets a generic failure
        // message.
        if (!wrapper.deleteProfile(slot.slot())) {
            RPGLang.sendError(player, RPGLang.LangKey.PROFILE_ERROR_DELETE_FAILED);
        }
    }
}
