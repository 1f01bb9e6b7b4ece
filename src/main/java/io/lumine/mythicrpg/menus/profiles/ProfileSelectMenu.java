/*
 * After a premium check and a profile lookup, the slot profiles load and the callback builds the
 * rows with ProfileSlot.roster, turning each row into a button chosen by its state. The
 * DELETE_MODE icon flips the context flag and reopens the menu, so buttons and placeholders are
 * rebuilt. In delete mode, clicking an inactive profile opens the delete menu. Otherwise a click
 * on a profile or create row switches the active profile to that slot.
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
import io.lumine.mythicrpg.profiles.ProfileAccessPolicy;
import io.lumine.mythicrpg.profiles.ProfileWrapper;


import org.bukkit.entity.Player;

/**
 * Menu listing the player's profile slots, loaded before the menu opens.
 */
public class ProfileSelectMenu extends RPGMenu<ProfileMenuContext> {

    /**
     * Filled by build and read by button, so build must run before any roster is shown.
     */
    private MenuEntryTemplate<ProfileMenuContext> profileTemplate;
    private MenuEntryTemplate<ProfileMenuContext> createTemplate;
    private MenuEntryTemplate<ProfileMenuContext> lockedTemplate;

    public ProfileSelectMenu(MythicRPG plugin, MenuManager menuManager) {
        super(plugin, menuManager, "menus/profile_select.yml");
    }

    /**
     * Opens the roster with a fresh context.
     */
    public void open(Player player) {
        // A fresh context starts with delete mode off and nothing selected.
        open(player, new ProfileMenuContext(player));
    }

    @Override
    public void open(Player player, ProfileMenuContext context) {
        if (!MythicRPG.isPremium()) {
            RPGLang.sendError(player, RPGLang.LangKey.PROFILE_ERROR_PREMIUM_REQUIRED);
            return;
        }
        final ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
        if (wrapper == null) {
            RPGLang.sendError(player, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return;
        }
        // The callback runs only after loading completes; the player may have gone offline by
        // then, so that is checked before opening.
        wrapper.loadSlotProfiles().thenAcceptSync(profiles -> {
            if (!player.isOnline()) {
                return;
            }
            // Each empty slot is CREATE or LOCKED depending on the create-access check; occupied
            // rows show the archetype from the render group.
            final java.util.List<ProfileSlot> roster = ProfileSlot.roster(
                    wrapper.getProfileSlots(),
                    profiles,
                    wrapper.getActiveProfileId(),
                    ProfileAccessPolicy.forConfiguration(getPlugin().getConfiguration()).maximumProfiles(),
                    slot -> wrapper.getProfileCreateAccess(slot).isAllowed(),
                    group(),
                    getPlugin().getArchetypeManager()::getArchetype);
            open(player, context, roster.stream().map(this::button).toList());
        });
    }

    @Override
    public EditableMenuBuilder<ProfileMenuContext> build(EditableMenuBuilder<ProfileMenuContext> builder) {
        builder = addExtraButtons(builder);
        profileTemplate = getEntryTemplate(builder, "PROFILE");
        createTemplate = getEntryTemplate(builder, "CREATE");
        lockedTemplate = getEntryTemplate(builder, "LOCKED");

        // Reopening reloads profiles and rebuilds every button, so the row text follows the new
        // mode.
        builder.getIcon("DELETE_MODE").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            context.setDeleteMode(!context.isDeleteMode());
            open(player, context);
        }));
        builder.getIcon("BACK").ifPresent(icon -> icon.getBuilder().click((context, player) -> {
            UIEffects.playClickSound(player);
            player.closeInventory();
        }));
        return builder;
    }

    private ProfileSlotButton button(ProfileSlot slot) {
        // Exhaustive over State, so adding a state requires a new case here.
        return switch (slot.state()) {
            case PROFILE -> new ProfileSlotButton(slot, profileTemplate, (context, player) -> {
                // The active profile cannot be deleted or switched to: outside delete mode the
                // click just closes the menu, and in delete mode it does nothing.
                if (slot.active()) {
                    if (!context.isDeleteMode()) {
                        player.closeInventory();
                    }
                } else if (context.isDeleteMode()) {
                    UIEffects.playClickSound(player);
                    context.setSelected(slot);
                    getMenuManager().getProfileDeleteMenu().open(player, context);
                } else {
                    play(player, slot.slot());
                }
            });
            // Clicking an empty creatable slot switches to it; in delete mode the click is
            // ignored.
            case CREATE -> new ProfileSlotButton(slot, createTemplate, (context, player) -> {
                if (!context.isDeleteMode()) {
                    play(player, slot.slot());
                }
            });
            // Locked rows get no click handler.
            case LOCKED -> new ProfileSlotButton(slot, lockedTemplate, null);
        };
    }

    /**
     * The inventory closes before the access check, so a refusal message shows with the menu
     * already closed.
     */
    private void play(Player player, int slot) {
        UIEffects.playClickSound(player);
        player.closeInventory();
        final ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(player);
        if (wrapper == null) {
            return;
        }
        ProfileAccess access = wrapper.getProfileSwitchAccess(slot);
        if (!access.isAllowed()) {
            RPGLang.sendError(player, access.getMessage());
            return;
        }
        // A false result from the asynchronous switch is reported as profile not found.
        wrapper.switchActiveProfile(slot).thenAcceptSync(switched -> {
            if (!switched) {
                RPGLang.sendError(player, RPGLang.LangKey.PROFILE_ERROR_NOT_FOUND);
            }
        });
    }

    /**
     * The roster render group: the first ordered archetype group by default.
     */
    private String group() {
        final java.util.List<String> order = getPlugin().getConfiguration().getArchetypeGroupOrder();
        if (!order.isEmpty()) {
            return order.getFirst();
        }
        // Falls back to the first key in the group map's iteration order; with no groups it
        // returns null, and rows then show no archetype.
        return getPlugin().getArchetypeManager().getArchetypeGroups().keySet().stream().findFirst().orElse(null);
    }
}
