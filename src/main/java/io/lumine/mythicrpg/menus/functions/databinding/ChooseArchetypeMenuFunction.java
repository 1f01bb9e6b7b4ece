/*
 * Builds one menu button per archetype, optionally limited to one configured group, and runs an
 * archetype swap when a button is clicked. getButtons filters and sorts the archetypes and wraps
 * each in a ChooseArchetypeButton, whose icon click passes the clicking player's data to
 * doMenuClick. doMenuClick needs an active profile and an existing group, then runs a preflight
 * check, deducts the swap cost, and sets the archetype. Every failure after the cost is deducted
 * refunds it.
 */
package io.lumine.mythicrpg.menus.functions.databinding;

import com.google.common.collect.Lists;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.bukkit.utils.menu.MenuData;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.menus.custom.CustomMenuBindingFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;
import io.lumine.mythicrpg.archetypes.ArchetypeGroup;
import io.lumine.mythicrpg.archetypes.SwapPreflight;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import lombok.Data;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public class ChooseArchetypeMenuFunction implements CustomMenuBindingFunction {
    
    /**
     * Group name used as a case-insensitive filter; null means every archetype is listed.
     */
    private final String group;
    
    public ChooseArchetypeMenuFunction() {
        group = null;
    }
    
    public ChooseArchetypeMenuFunction(MythicConfig config) {
        // A missing "Group" key yields null, so a config without it lists all archetypes.
        this.group = config.getString("Group", null);
    }
    
    @Override
    public List<MenuData<?>> getButtons(PlayerData profile) {
        List<ChooseArchetypeButton> archetypes = Lists.newArrayList();
        archetypes.addAll(MythicRPG.inst().getArchetypeManager().getArchetypes().values().stream()
                .filter(element -> group == null || element.getGroup().equalsIgnoreCase(group))
                .map(ChooseArchetypeButton::new)
                .toList()
        );
        
        // Comparator.comparing needs Archetype to be Comparable, so the order is Archetype's own
        // natural ordering, not the display name.
        archetypes.sort(Comparator.comparing(ChooseArchetypeButton::getArchetype));
        // Unchecked double cast that widens the element type; it holds because every
        // ChooseArchetypeButton is a MenuData.
        return (List<MenuData<?>>) (List<?>) archetypes;
    }
    
    /**
     * Lombok generates the getters, including getArchetype, which the sort in getButtons uses.
     */
    @Data
    public class ChooseArchetypeButton implements MenuData<CustomMenuContext> {
        private final Archetype archetype;
        private final Icon<CustomMenuContext> icon;
        
        public ChooseArchetypeButton(Archetype archetype) {
            this.archetype = archetype;
            
            // The lore callback copies the description on each render, so the menu never holds the
            // archetype's own list.
            this.icon = IconBuilder.<CustomMenuContext> create()
                    .name(this.archetype.getDisplayName())
                    .item(this.archetype.getIcon())
                    .lore(context ->  new ArrayList<>(this.archetype.getDescription()))
                    .click((context, player) -> {
                        // The profile comes from the click context, so the clicking player is
                        // used, not whoever the buttons were built for.
                        PlayerData profile = context.getProfile();
                        doMenuClick(profile, archetype);
                    })
                    .build();
        }
        
    }
    
    /**
     * Handles the click action when a player selects an archetype from the menu.
     *
     * @param playerData The player's data
     * @param archetype The selected archetype
     */
    public static void doMenuClick(PlayerData playerData, Archetype archetype) {
        ProfileWrapper profileWrapper = MythicRPG.inst().getProfileManager().getProfile(playerData);
        Profile profile = profileWrapper.getActiveProfile().orElse(null);
        
        Entity bukkitEntity = playerData.getEntity().getBukkitEntity();
        // Stays null for non-player entities; the preflight and cost calls then receive null.
        Player player = (bukkitEntity instanceof Player p) ? p : null;
        
        // Sanity check for a null profile
        if (profile == null) {
            RPGLang.sendError(bukkitEntity, RPGLang.LangKey.COMMAND_ERROR_PLAYER_NO_ACTIVE_PROFILE);
            return;
        }
        
        // Get the ArchetypeGroup and pre-flight check the swap
        Optional<ArchetypeGroup> maybeGroup = MythicRPG.inst().getArchetypeManager().getArchetypeGroup(archetype.getGroup());
        
        // A missing group is only logged; the player gets no message and no cost has been taken
        // yet.
        if (maybeGroup.isEmpty()) {
            MythicLogger.error("An error occurred: group {0} not found", archetype.getGroup());
            return;
        }
        
        ArchetypeGroup group = maybeGroup.get();
        // Runs before any cost is taken, so a denied swap needs no refund.
        SwapPreflight preflight = profile.checkSwapAllowed(group, player);
        
        if (!preflight.allowed()) {
            Text.sendMessage(bukkitEntity, "<red>" + preflight.message());
            return;
        }
        
        // Deduct swap cost
        if (!profile.tryDeductSwapCost(group, player)) {
            Text.sendMessage(bukkitEntity, "<red>Failed to deduct swap cost.");
            return;
        }
        
        // Attempt to set the archetype
        boolean swapped = false;
        try {
            swapped = profile.setArchetype(group, archetype);
            if (swapped) {
                profile.onArchetypeSwapped(group);
            }
        } catch (Throwable ex) {
            // Refund if any exception occurs
            profile.refundSwapCost(group, player);
            Text.sendMessage(bukkitEntity, "<red>Swap failed; cost refunded.");
            // The error is rethrown after the refund, so the caller still sees it and the cost is
            // not lost.
            throw ex;
        }
        
        // setArchetype returning false is treated as a cancelled swap: refund and notify, without
        // calling onArchetypeSwapped.
        if (!swapped) {
            // Refund on failure
            profile.refundSwapCost(group, player);
            Text.sendMessage(bukkitEntity, "<red>Swap was cancelled; cost refunded.");
        }
    }
}
