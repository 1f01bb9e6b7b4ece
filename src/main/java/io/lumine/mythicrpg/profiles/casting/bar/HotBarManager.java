/*
 * Drives each player's quick-cast hot bar from Bukkit events. Switching the held slot onto a bound
 * slot fires that button instead, inventory moves into bound slots are cancelled, and dropped
 * button items are removed. A visible bar is hidden when an inventory opens, on quit, on death and
 * on entering creative. Two UUID sets remember whose bar was visible at death or on entering
 * creative, so respawn or leaving creative can show it again. Most handlers walk the same chain of
 * profile wrapper, active profile and quick caster, and stop quietly at any missing link.
 * createSkillBar supplies the factory that picks each bar's overlay from the configured display
 * location.
 */
package io.lumine.mythicrpg.profiles.casting.bar;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.commands.CommandHelper;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileManager;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.profiles.casting.CastingManager;
import io.lumine.mythicrpg.profiles.casting.QuickCastDisplayLocation;
import io.lumine.mythicrpg.profiles.casting.QuickCastHandler;
import io.lumine.mythicrpg.profiles.casting.QuickCaster;
import io.lumine.mythicrpg.profiles.casting.bar.types.HUDBar;
import io.lumine.mythicrpg.profiles.casting.bar.types.ItemBar;
import io.lumine.mythicrpg.profiles.casting.bar.types.NothingBar;
import io.lumine.mythicrpg.profiles.casting.overlay.BaseCastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextActionBarOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextSourceOverlayProvider;
import io.lumine.mythicrpg.profiles.casting.overlay.TextSubtitleOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.TextTitleOverlay;

import org.bukkit.GameMode;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerGameModeChangeEvent;
import org.bukkit.event.player.PlayerItemHeldEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.player.PlayerRespawnEvent;
import org.bukkit.inventory.meta.ItemMeta;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class HotBarManager extends QuickCastHandler {
    /**
     * Starts as NONE and is replaced in load. The createSkillBar lambda reads it each time an
     * overlay is built, so its value at that moment decides the overlay type.
     */
    private QuickCastDisplayLocation barType;
    /**
     * Players whose bar was visible when they died. onDeath fills it, onRespawn consumes it, and
     * it is cleared on quit.
     */
    private final Set<UUID> diedWithBar = new HashSet<>();
    /**
     * Players whose bar was visible when they entered creative. An entry is consumed when they
     * leave creative and cleared on quit.
     */
    private final Set<UUID> creativeWithBar = new HashSet<>();

    public HotBarManager(MythicRPG plugin, CastingManager castingManager, ProfileManager profileManager) {
        super(plugin, castingManager, profileManager);
        this.barType = QuickCastDisplayLocation.NONE;
        // load runs from the constructor, so the listeners exist as soon as the manager does. Each
        // listener is bound to this manager's lifetime through bindWith.
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        barType = this.getCastingManager().getDisplayLocation();
        Events.subscribe(PlayerItemHeldEvent.class).handler(this::onButtonPress).bindWith(this);
        Events.subscribe(InventoryOpenEvent.class).handler(this::onInventoryOpen).bindWith(this);
        Events.subscribe(InventoryClickEvent.class).handler(this::onInventoryClick).bindWith(this);
        Events.subscribe(PlayerDropItemEvent.class).handler(this::onItemDrop).bindWith(this);
        Events.subscribe(PlayerQuitEvent.class).handler(this::onQuit).bindWith(this);
        // Death runs at LOWEST so the bar is terminated before death listeners at higher
        // priorities run. Respawn and game mode use MONITOR to act after other listeners. The
        // filter skips cancelled mode changes, so the creative set only tracks changes that
        // actually go through.
        Events.subscribe(PlayerDeathEvent.class, EventPriority.LOWEST).handler(this::onDeath).bindWith(this);
        Events.subscribe(PlayerRespawnEvent.class, EventPriority.MONITOR).handler(this::onRespawn).bindWith(this);
        Events.subscribe(PlayerGameModeChangeEvent.class, EventPriority.MONITOR).filter((event) -> !event.isCancelled()).handler(this::onChangeMode).bindWith(this);
    }

    public void unload() {
    }

    /**
     * Toggles the bar and returns true when it changed: a hidden bar is enabled unless
     * isSneakBlocked holds for the player, and a visible bar is terminated. Returns false when
     * there is no quick caster, and sends an error message when no profile is active.
     */
    protected boolean activate(Player player) {
        ProfileWrapper profileWrapper = this.getProfileManager().getProfile(player);
        if (profileWrapper != null && !profileWrapper.getActiveProfile().isEmpty()) {
            Profile profile = profileWrapper.getActiveProfile().get();
            if (!profile.getQuickcaster().isPresent()) {
                return false;
            } else {
                QuickCaster quickCaster = profile.getQuickcaster().get();
                if (quickCaster.isHidden()) {
                    if (this.isSneakBlocked(player)) {
                        return false;
                    }

                    quickCaster.enable();
                } else {
                    quickCaster.terminate();
                }

                return true;
            }
        } else {
            CommandHelper.sendError(player, "No profile currently loaded for player.");
            return false;
        }
    }

    /**
     * The update interval is read from config once per bar and captured. The overlay itself is
     * chosen when HotBar invokes the factory with itself, using barType at that moment. Text
     * overlays wrap the bar in a TextSourceOverlayProvider, while ItemBar takes the bar directly
     * as its item source.
     */
    public HotBar createSkillBar(Profile profile) {
        int updateInterval = this.getPlugin().getConfiguration().getQuickCastDisplayUpdateIntervalTicks();
        return new HotBar(this, profile, (bar) -> {
            BaseCastingOverlay overlay;
            switch(this.barType) {
                case NONE:
                    overlay = new NothingBar();
                    break;
                case ITEM_BAR:
                    overlay = new ItemBar(profile.getPlayer(), bar);
                    break;
                case ACTION_MESSAGE:
                    overlay = new TextActionBarOverlay(profile.getPlayer(), new TextSourceOverlayProvider(bar), updateInterval);
                    break;
                case TITLE:
                    overlay = new TextTitleOverlay(profile.getPlayer(), new TextSourceOverlayProvider(bar), updateInterval);
                    break;
                case SUBTITLE:
                    overlay = new TextSubtitleOverlay(profile.getPlayer(), new TextSourceOverlayProvider(bar), updateInterval);
                    break;
                case MYTHICHUD:
                    overlay = new HUDBar(this.getPlugin(), profile.getPlayer());
                    break;
                default:
                    overlay = new NothingBar();
            }

            return overlay;
        });
    }

    /**
     * getNewSlot is the hotbar index, 0 to 8, being switched to. When that slot is bound, the
     * event is cancelled so the held slot stays put, and the button is clicked instead. A hidden
     * bar lets the switch through unchanged.
     */
    public void onButtonPress(PlayerItemHeldEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile(e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                int slot = e.getNewSlot();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                // The cast requires the active quick caster to be a HotBar; any other QuickCaster
                // type would throw ClassCastException here and in the other handlers.
                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (bar.isHidden()) {
                    return;
                }

                if (bar.isBound(slot)) {
                    e.setCancelled(true);
                    bar.clickButton(slot);
                }

            }
        }
    }

    /**
     * Opening any inventory hides a visible bar before the inventory is shown.
     */
    public void onInventoryOpen(InventoryOpenEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile((Player)e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (!bar.isHidden()) {
                    bar.terminate();
                }

            }
        }
    }

    /**
     * Two moves are blocked while the bar is visible. The first is clicking a bound hotbar slot
     * directly, where getSlot is its index. The second is pressing a number key over a container
     * slot, where getHotbarButton gives the target hotbar index, or -1 when no number key was
     * used.
     */
    public void onInventoryClick(InventoryClickEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile((Player)e.getWhoClicked());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                int slot = e.getSlot();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (!bar.isHidden()) {
                    if (e.getSlotType() == InventoryType.SlotType.QUICKBAR && bar.isBound(slot)) {
                        e.setCancelled(true);
                        return;
                    }

                    if (e.getSlotType() == InventoryType.SlotType.CONTAINER && bar.isBound(e.getHotbarButton())) {
                        e.setCancelled(true);
                        return;
                    }
                }

            }
        }
    }

    /**
     * A dropped item whose first lore line equals HotBarButton.buttonLore is a button, so its
     * entity is removed rather than left in the world. This check runs for every player, with or
     * without a profile.
     */
    public void onItemDrop(PlayerDropItemEvent e) {
        ItemMeta im = e.getItemDrop().getItemStack().getItemMeta();
        if (im.hasLore() && im.getLore().get(0).equals(HotBarButton.buttonLore)) {
            e.getItemDrop().remove();
        }

    }

    /**
     * The set entries are cleared before the profile lookup, so even a player with no profile
     * leaves no stale flag for the next login.
     */
    public void onQuit(PlayerQuitEvent e) {
        this.diedWithBar.remove(e.getPlayer().getUniqueId());
        this.creativeWithBar.remove(e.getPlayer().getUniqueId());
        ProfileWrapper profile = this.getProfileManager().getProfile(e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (bar.isHidden()) {
                    return;
                }

                bar.terminate();
            }
        }
    }

    public void onDeath(PlayerDeathEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile(e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (bar.isHidden()) {
                    return;
                }

                // Recorded before terminating so that respawn knows the bar was visible. A player
                // who had already hidden the bar is never added.
                this.diedWithBar.add(e.getPlayer().getUniqueId());
                bar.terminate();
            }
        }
    }

    public void onRespawn(PlayerRespawnEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile(e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (bar.isHidden()) {
                    // remove both tests and consumes the death flag. A bar that was visible at
                    // death is shown again once, while one the player hid before dying stays
                    // hidden.
                    if (this.diedWithBar.remove(e.getPlayer().getUniqueId())) {
                        bar.enable();
                    }
                    return;
                }

                // A bar that is still visible at respawn is enabled again as well.
                bar.enable();
            }
        }
    }

    /**
     * Example: a visible bar going from survival to creative is flagged and terminated. Back in
     * survival the bar is hidden, the new mode is not creative and the flag is removed, so the bar
     * is enabled one tick later. The delay lets the mode change finish first.
     */
    public void onChangeMode(PlayerGameModeChangeEvent e) {
        ProfileWrapper profile = this.getProfileManager().getProfile(e.getPlayer());
        if (profile != null) {
            if (!profile.getActiveProfile().isEmpty()) {
                Profile activeProfile = profile.getActiveProfile().get();
                if (!activeProfile.getQuickcaster().isPresent()) {
                    return;
                }

                HotBar bar = (HotBar)activeProfile.getQuickcaster().get();
                if (bar.isHidden()) {
                    if (e.getNewGameMode() != GameMode.CREATIVE && this.creativeWithBar.remove(e.getPlayer().getUniqueId())) {
                        Schedulers.sync().runLater(() -> {
                            bar.enable();
                        }, 1L);
                    }
                    return;
                }

                if (e.getNewGameMode() == GameMode.CREATIVE) {
                    this.creativeWithBar.add(e.getPlayer().getUniqueId());
                    bar.terminate();
                } else if (e.getPlayer().getGameMode() == GameMode.CREATIVE) {
                    Schedulers.sync().runLater(() -> {
                        bar.enable();
                    }, 1L);
                }

            }
        }
    }

    /**
     * Read from the configuration on every call rather than cached.
     */
    public int getBindableSlots() {
        return this.getPlugin().getConfiguration().getQuickCastBindableSlots();
    }

    public QuickCastDisplayLocation getBarType() {
        return this.barType;
    }
}
