/*
 * Sets up casting for the plugin. It owns a SpellCastManager, a quickcast handler chosen by config
 * (hotbar or click combo), and an optional activation skill that runs when a hotbar quickcast is
 * activated. load runs from the constructor and again on reload: it reloads the existing handler
 * when the configured method still matches its type, and otherwise terminates the handler and
 * builds a new one. In hotbar mode it listens for the configured activator event, either swapping
 * hands or dropping an item. unload terminates the handler and cancels every active cast.
 */
package io.lumine.mythicrpg.profiles.casting;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.config.Scope;
import io.lumine.mythic.core.skills.SkillMechanic;
import io.lumine.mythic.core.skills.SkillTriggers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.bar.HotBarManager;
import io.lumine.mythicrpg.profiles.casting.combo.ClickComboManager;
import io.lumine.mythicrpg.skills.SpellManager;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerSwapHandItemsEvent;

public class CastingManager extends ReloadableModule<MythicRPG> {
    private final ProfileManager profileManager;
    private final SpellManager skillManager;
    private final SpellCastManager spellCastManager;
    private QuickCastHandler quickCastManager = null;
    private SkillMechanic activationSkill = null;

    public CastingManager(MythicRPG plugin, ProfileManager profileManager) {
        super(plugin, false);

        this.profileManager = profileManager;
        this.skillManager = plugin.getSkillManager();
        this.spellCastManager = new SpellCastManager(plugin, profileManager);

        // Called after all final fields are assigned, because load builds handlers that receive
        // this manager.
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // A missing or empty list turns the activation skill off.
        List<String> activationSkillList = plugin.getConfiguration().getQuickCastActivationSkills();
        if (activationSkillList == null || activationSkillList.isEmpty()) {
            activationSkill = null;
        } else {
            // Combines the configured skill lines into one mechanic, resolved against the spells
            // scope.
            activationSkill = plugin.getMythic().getSkillManager()
                    .getWrappedSkill(Scope.SPELLS.getFile(), activationSkillList);
        }

        QuickCastMethod method = plugin.getConfiguration().getQuickCastMethod();
        // If the handler type already matches the method, it is reloaded in place instead of being
        // rebuilt.
        if (method == QuickCastMethod.HOTBAR && quickCastManager instanceof HotBarManager) {
            quickCastManager.load(plugin);
        } else if (method == QuickCastMethod.CLICK_COMBO && quickCastManager instanceof ClickComboManager) {
            quickCastManager.load(plugin);
        } else {
            if (quickCastManager != null) {
                quickCastManager.terminate();
            }
            // Any other method leaves the handler null, and load then returns before subscribing
            // to events.
            quickCastManager = switch (method) {
                case HOTBAR -> new HotBarManager(plugin, this, profileManager);
                case CLICK_COMBO -> new ClickComboManager(plugin, this, profileManager);
                default -> null;
            };
        }

        if (quickCastManager == null) return;
        // Only the hotbar method uses the swap-hands or drop-item activator.
        if (method != QuickCastMethod.HOTBAR) return;

        switch (plugin.getConfiguration().getQuickCastActivator()) {
            case SWAP_HANDS ->
                    Events.subscribe(PlayerSwapHandItemsEvent.class, EventPriority.LOWEST).handler(event -> {
                        // The lambda reads the quickCastManager field when the event fires, so it
                        // always uses the current handler. The subscription is bound to this
                        // module.
                        if (quickCastManager.activate(event.getPlayer())) {
                            runActivationSkills(event.getPlayer());
                            // The event is cancelled only when activation succeeds, so ordinary
                            // swaps and drops still go through. LOWEST priority lets later
                            // listeners see the cancellation.
                            event.setCancelled(true);
                        }
                    }).bindWith(this);
            case DROP_ITEM -> Events.subscribe(PlayerDropItemEvent.class, EventPriority.LOWEST).handler(event -> {
                if (quickCastManager.activate(event.getPlayer())) {
                    runActivationSkills(event.getPlayer());
                    event.setCancelled(true);
                }
            }).bindWith(this);
            default -> {
            }
        }
    }

    /**
     * Terminates the handler first, then cancels every active cast with the CANCELLED reason.
     */
    public void unload() {
        if (quickCastManager != null) {
            quickCastManager.terminate();
            quickCastManager = null;
        }

        spellCastManager.cancelAll(SpellCastCancelReason.CANCELLED);
    }

    /**
     * In click-combo mode the combo's slot count is the limit; otherwise the configured bindable
     * slot count is used.
     */
    public int getHighestBindableQuickcastSlot() {
        if (quickCastManager instanceof ClickComboManager comboManager) {
            return comboManager.getSlotCount();
        }
        return getPlugin().getConfiguration().getQuickCastBindableSlots();
    }

    /**
     * In click-combo mode, player bindings are allowed only in slot mode and only when the config
     * enables them.
     */
    public boolean getPlayersCanUseBindings() {
        boolean playerBindings = getPlugin().getConfiguration().isQuickCastPlayerBindings();
        if (quickCastManager instanceof ClickComboManager comboManager) {
            return comboManager.isSlotMode() && playerBindings;
        }
        return playerBindings;
    }

    public QuickCastDisplayLocation getDisplayLocation() {
        return getPlugin().getConfiguration().getQuickCastDisplayLocation();
    }

    /**
     * Does nothing when no activation skill is configured, or when the player has no profile
     * wrapper or no active profile. Otherwise it runs the skill with API-trigger metadata, using
     * the profile's player data as caster at the profile's location.
     */
    public void runActivationSkills(Player player) {
        if (activationSkill == null) return;

        ProfileWrapper profileWrapper = profileManager.getProfile(player);
        if (profileWrapper == null) return;
        if (profileWrapper.getActiveProfile().isEmpty()) return;
        Profile profile = profileWrapper.getActiveProfile().get();

        SkillMetadata data = getPlugin().getMythic().getSkillManager().getEventBus().buildSkillMetadata(
                SkillTriggers.API,
                profile.getPlayerData(),
                profile.getPlayerData().getEntity(),
                profile.getLocation(),
                true
        );
        activationSkill.execute(data);
    }

    public SpellCastManager getSpellCastManager() {
        return spellCastManager;
    }

    public QuickCastHandler getQuickCastManager() {
        return quickCastManager;
    }
}
