// Stand-in for the utility library's player repository: a profile cache over a storage adapter that loads profiles on join and saves them on quit (unless a subclass turns that off and does it itself).
package io.lumine.mythic.bukkit.utils.storage.players;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.LuminePlugin;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public abstract class PlayerRepository<P extends LuminePlugin, T extends Profile> extends ReloadableModule<P> {

    protected final Class<T> profileClass;
    /** When true the repository itself loads a profile on join and saves it on quit. */
    protected boolean autoLoadProfiles = true;
    private final Map<UUID, T> profiles = new ConcurrentHashMap<>();
    private PlayerStorageAdapter<T> adapter;

    public PlayerRepository(P plugin, Class<T> profileClass) {
        super(plugin);
        this.profileClass = profileClass;
        Events.subscribe(PlayerJoinEvent.class, EventPriority.MONITOR)
                .filter(e -> autoLoadProfiles && adapter != null)
                .handler(e -> autoLoad(e.getPlayer()))
                .bindWith(plugin);
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR)
                .filter(e -> autoLoadProfiles && adapter != null)
                .handler(e -> autoSave(e.getPlayer()))
                .bindWith(plugin);
    }

    public void initialize(PlayerStorageAdapter<T> adapter) {
        this.adapter = adapter;
    }

    public PlayerStorageAdapter<T> getAdapter() {
        return adapter;
    }

    /** A new profile for a player with nothing stored under that storage profile number. */
    public abstract T createProfile(UUID uuid, String playerName, int profile);

    /** Called on the main thread once a player's profile is loaded and cached. */
    public abstract void initProfile(T profile, Player player);

    /** Called on quit before the profile is saved. */
    public abstract void unloadProfile(T profile, Player player);

    public T getProfile(Player player) {
        return profiles.get(player.getUniqueId());
    }

    private void autoLoad(Player player) {
        UUID uuid = player.getUniqueId();
        adapter.load(uuid, 0).thenAcceptSync(stored -> {
            T profile = stored.orElseGet(() -> createProfile(uuid, player.getName(), 0));
            if (stored.isEmpty()) adapter.save(uuid, profile);
            if (!player.isOnline()) return;
            profiles.put(uuid, profile);
            initProfile(profile, player);
        });
    }

    private void autoSave(Player player) {
        T profile = profiles.remove(player.getUniqueId());
        if (profile == null) return;
        unloadProfile(profile, player);
        adapter.save(player.getUniqueId(), profile);
    }
}
