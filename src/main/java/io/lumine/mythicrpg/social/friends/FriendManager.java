/*
 * Runs friend lists and friend requests for online players. On load it picks a SQL or JSON store,
 * fills an in-memory FriendData when a player finishes loading, drops that data and the player's
 * requests on quit, and sweeps expired requests on a repeating async task. Requests live only in
 * memory, keyed by target and then by sender. Accepting one writes both directions to the store
 * and mirrors them into whichever of the two caches is loaded. Queries read only the cache, so a
 * player who is offline or still loading has no friends as far as they can tell.
 */
package io.lumine.mythicrpg.social.friends;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.bukkit.utils.promise.Promise;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.events.MythicRPGPlayerLoadedEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.social.SocialSkillTriggers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerQuitEvent;

/**
 * Owns the friends system: per-player friend lists and the two-way friend request
 * protocol. Lists are cached in a {@link FriendData} per online player; every
 * friendship write goes to the current {@link FriendStore} as well.
 */
public class FriendManager extends ReloadableModule<MythicRPG> {

    /** Cached friend lists, keyed by the owner's player UUID. Online players only. */
    private final Map<UUID, FriendData> friendsByPlayer = Maps.newConcurrentMap();

    /** Pending incoming requests, keyed by the target's player UUID. */
    private final Map<UUID, Map<UUID, FriendRequest>> incomingRequests = Maps.newConcurrentMap();

    /** Set in {@link #load(MythicRPG)}; null until then. Either backend serves reads and writes. */
    private FriendStore store;

    /**
     * Loading runs right here, so the store, listeners and sweep task exist as soon as the manager
     * is built, provided friends are enabled.
     */
    public FriendManager(MythicRPG plugin) {
        super(plugin, false);
        this.load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // With friends disabled, load returns before choosing a store, so store stays null and no
        // listeners or sweep task are registered; the query methods then return empty results
        // because no cache is ever filled.
        if (!plugin.getSocialConfiguration().isFriendsEnabled()) return;

        // SQL backend when available; JSON files otherwise.
        this.store = plugin.getProfileManager().getSqlStorage()
                .<FriendStore>map(SqlFriendStore::new)
                .orElseGet(() -> new JsonFriendStore(new File(new File(plugin.getDataFolder(), "data"), "friends")));

        // The cache is filled when the plugin's own loaded event fires for the player, not when
        // the player joins.
        Events.subscribe(MythicRPGPlayerLoadedEvent.class).handler((e) -> {
            this.loadFriends(e.getPlayer());
        }).bindWith(this);

        // MONITOR priority runs this after the other quit handlers, so they still see the player's
        // cached list and requests.
        Events.subscribe(PlayerQuitEvent.class, EventPriority.MONITOR).handler((e) -> {
            this.evict(e.getPlayer().getUniqueId());
        }).bindWith(this);

        // Repeats the sweep every 20 ticks after a 20-tick delay, off the main thread; the
        // concurrent maps let it run while the main thread reads.
        Schedulers.async().runRepeating((Runnable) this::sweepExpiredRequests, 20L, 20L).bindWith(this);
    }

    @Override
    public void unload() {
        // Clears every cached list and pending request; nothing here refills the cache for players
        // who are already online.
        this.friendsByPlayer.clear();
        this.incomingRequests.clear();
    }

    private void loadFriends(Player player) {
        FriendData data = new FriendData(player.getUniqueId());
        // The empty FriendData is registered before the store answers, so queries in between see
        // zero friends. Entries that an accept caches during that window are kept, because stored
        // rows are merged in with put rather than replacing the object.
        this.friendsByPlayer.put(player.getUniqueId(), data);
        // Apply the loaded entries on the main thread.
        this.store.loadFriends(player.getUniqueId()).thenAcceptSync((entries) -> entries.forEach(data::put));
    }

    private void evict(UUID playerId) {
        this.friendsByPlayer.remove(playerId);
        this.incomingRequests.remove(playerId);
        // Each inner map is keyed by sender, so this also withdraws every request the leaving
        // player sent to others.
        this.incomingRequests.values().forEach(map -> map.remove(playerId));
    }

    private void sweepExpiredRequests() {
        // Removes expired requests inside each target's map first, so that the next line can drop
        // the targets left with no requests.
        this.incomingRequests.values().forEach(map -> map.values().removeIf(FriendRequest::expired));
        this.incomingRequests.values().removeIf(Map::isEmpty);
    }

    // ------------------------------------------------------------------
    // Query API
    // ------------------------------------------------------------------

    public Collection<FriendEntry> getFriends(UUID playerId) {
        FriendData data = this.friendsByPlayer.get(playerId);
        return data == null ? List.of() : data.getFriends();
    }

    public boolean areFriends(UUID playerId, UUID otherId) {
        FriendData data = this.friendsByPlayer.get(playerId);
        return data != null && data.isFriend(otherId);
    }

    /**
     * Resolves the friend list — the cached snapshot if present,
     * otherwise the current backend.
     */
    public Promise<List<FriendEntry>> loadFriendEntries(UUID playerId) {
        FriendData data = this.friendsByPlayer.get(playerId);
        if (data != null) {
            // Copies the live view into a list so the caller gets a snapshot that later cache
            // changes cannot alter.
            return Promise.completed(new ArrayList<>(data.getFriends()));
        }
        // The store is null only when friends were disabled at load, in which case there is
        // nothing to read.
        if (this.store == null) {
            return Promise.completed(List.of());
        }
        return this.store.loadFriends(playerId);
    }

    public int getFriendCount(UUID playerId) {
        FriendData data = this.friendsByPlayer.get(playerId);
        return data == null ? 0 : data.size();
    }

    public long getOnlineFriendCount(UUID playerId) {
        // Bukkit.getPlayer returns null for an offline player, so this counts only friends online
        // now; a player with no cached list yields 0.
        return getFriends(playerId).stream().filter(e -> Bukkit.getPlayer(e.friendId()) != null).count();
    }

    public List<String> getPendingRequestNames(UUID playerId) {
        Map<UUID, FriendRequest> map = this.incomingRequests.get(playerId);
        if (map == null) return List.of();
        List<String> names = new ArrayList<>();
        for (FriendRequest request : map.values()) {
            // Expired requests can stay in the map until the next sweep, so they are filtered out
            // here as well.
            if (!request.expired()) {
                names.add(request.getSenderName());
            }
        }
        return names;
    }

    // ------------------------------------------------------------------
    // Requests
    // ------------------------------------------------------------------

    /**
     * Sends a friend request. If the target has already requested this player,
     * the two requests resolve into a mutual friendship immediately.
     */
    public boolean sendRequest(Player sender, Player target) {
        if (sender.getUniqueId().equals(target.getUniqueId())) {
            RPGLang.send(sender, RPGLang.LangKey.FRIEND_ADD_SELF);
            return false;
        }
        if (this.areFriends(sender.getUniqueId(), target.getUniqueId())) {
            RPGLang.send(sender, RPGLang.LangKey.FRIEND_ALREADY, target.getName());
            return false;
        }
        // The cap is checked against the sender's own count; the target's count is checked later,
        // in acceptRequest, when the target accepts.
        if (this.getFriendCount(sender.getUniqueId()) >= this.getPlugin().getSocialConfiguration().getMaxFriends()) {
            RPGLang.send(sender, RPGLang.LangKey.FRIEND_MAX);
            return false;
        }

        // Reverse request pending (target asked the sender) — collapse into acceptance.
        FriendRequest reverse = this.incomingRequests.getOrDefault(sender.getUniqueId(), Map.of()).get(target.getUniqueId());
        // getOrDefault with an empty map avoids creating an entry for the sender. A live request
        // from the target turns this send into an acceptance, which looks the request up by the
        // target's name in the sender's incoming map.
        if (reverse != null && !reverse.expired()) {
            return this.acceptRequest(sender, target.getName());
        }

        // The target's inner map is created on demand; if the check below rejects the request, the
        // map may stay empty until the sweep drops it.
        Map<UUID, FriendRequest> pending = this.incomingRequests.computeIfAbsent(target.getUniqueId(), k -> Maps.newConcurrentMap());
        // An expired duplicate is not rejected; the put below overwrites it and restarts its
        // timer.
        if (pending.containsKey(sender.getUniqueId()) && !pending.get(sender.getUniqueId()).expired()) {
            RPGLang.send(sender, RPGLang.LangKey.FRIEND_REQUEST_PENDING, target.getName());
            return false;
        }

        // For example, an expiry setting of 30 gives now + 30,000 ms; multiplying by 1000L keeps
        // the product in long arithmetic.
        long expiry = System.currentTimeMillis() + this.getPlugin().getSocialConfiguration().getFriendRequestExpirySeconds() * 1000L;
        pending.put(sender.getUniqueId(), new FriendRequest(sender.getUniqueId(), sender.getName(), target.getUniqueId(), expiry));

        RPGLang.send(sender, RPGLang.LangKey.FRIEND_REQUEST_SENT, target.getName());
        RPGLang.send(target, RPGLang.LangKey.FRIEND_REQUEST_RECEIVED, sender.getName());
        return true;
    }

    public boolean acceptRequest(Player accepter, String senderName) {
        Map<UUID, FriendRequest> map = this.incomingRequests.get(accepter.getUniqueId());
        // The match is by sender name, ignoring case, and takes the first hit in the map's
        // iteration order.
        FriendRequest request = this.findRequestByName(map, senderName);
        if (request == null) {
            RPGLang.send(accepter, RPGLang.LangKey.FRIEND_REQUEST_NONE, senderName);
            return false;
        }
        // The request is removed before the expiry and cap checks, so an accept that is then
        // refused still uses it up.
        map.remove(request.getSenderId());
        if (request.expired()) {
            RPGLang.send(accepter, RPGLang.LangKey.FRIEND_REQUEST_NONE, senderName);
            return false;
        }
        if (this.getFriendCount(accepter.getUniqueId()) >= this.getPlugin().getSocialConfiguration().getMaxFriends()) {
            RPGLang.send(accepter, RPGLang.LangKey.FRIEND_MAX);
            return false;
        }

        UUID senderId = request.getSenderId();
        String resolvedSenderName = request.getSenderName();
        long now = System.currentTimeMillis();

        // Two-way write through the backend, then mirror into both live caches.
        this.store.addFriend(accepter.getUniqueId(), accepter.getName(), senderId, resolvedSenderName);
        // Both entries carry the same now; each lands only if that side's list is cached, and a
        // side that is not cached gets the friendship from the store when it next loads.
        this.cacheAdd(accepter.getUniqueId(), new FriendEntry(senderId, resolvedSenderName, now));
        this.cacheAdd(senderId, new FriendEntry(accepter.getUniqueId(), accepter.getName(), now));

        RPGLang.send(accepter, RPGLang.LangKey.FRIEND_ADDED, resolvedSenderName);
        // The sender gets the message and the trigger only while online; the accepter's trigger is
        // always attempted.
        Player senderPlayer = Bukkit.getPlayer(senderId);
        if (senderPlayer != null) {
            RPGLang.send(senderPlayer, RPGLang.LangKey.FRIEND_ADDED, accepter.getName());
            this.fireTrigger(senderId, SocialSkillTriggers.FRIEND_ADD, accepter.getName());
        }
        this.fireTrigger(accepter.getUniqueId(), SocialSkillTriggers.FRIEND_ADD, resolvedSenderName);
        return true;
    }

    public boolean denyRequest(Player accepter, String senderName) {
        Map<UUID, FriendRequest> map = this.incomingRequests.get(accepter.getUniqueId());
        FriendRequest request = this.findRequestByName(map, senderName);
        if (request == null) {
            RPGLang.send(accepter, RPGLang.LangKey.FRIEND_REQUEST_NONE, senderName);
            return false;
        }
        // No expiry check here: denying an expired request that has not yet been swept still
        // succeeds and reports the denial.
        map.remove(request.getSenderId());
        RPGLang.send(accepter, RPGLang.LangKey.FRIEND_REQUEST_DENIED, request.getSenderName());
        return true;
    }

    // ------------------------------------------------------------------
    // Removal
    // ------------------------------------------------------------------

    public boolean removeFriend(Player remover, String friendName) {
        FriendData data = this.friendsByPlayer.get(remover.getUniqueId());
        // The friend is found by the last-known name in the entry, ignoring case, not by the
        // player's current name.
        FriendEntry entry = data == null ? null : findFriendByName(data, friendName);
        if (entry == null) {
            RPGLang.send(remover, RPGLang.LangKey.FRIEND_NOT_FRIEND, friendName);
            return false;
        }
        UUID friendId = entry.friendId();

        // Two-way removal through the backend, then mirror into both live caches.
        this.store.removeFriend(remover.getUniqueId(), friendId);
        data.remove(friendId);
        FriendData otherData = this.friendsByPlayer.get(friendId);
        if (otherData != null) {
            otherData.remove(remover.getUniqueId());
        }

        RPGLang.send(remover, RPGLang.LangKey.FRIEND_REMOVED, entry.name());
        this.fireTrigger(remover.getUniqueId(), SocialSkillTriggers.FRIEND_REMOVE, entry.name());
        // Only the remover gets a message; the former friend gets just the trigger, and only while
        // online.
        Player friendPlayer = Bukkit.getPlayer(friendId);
        if (friendPlayer != null) {
            this.fireTrigger(friendId, SocialSkillTriggers.FRIEND_REMOVE, remover.getName());
        }
        return true;
    }

    // ------------------------------------------------------------------
    // Internals
    // ------------------------------------------------------------------

    private void cacheAdd(UUID ownerId, FriendEntry entry) {
        // Does nothing when the owner has no cached list, for example when that player is offline.
        FriendData data = this.friendsByPlayer.get(ownerId);
        if (data != null) {
            data.put(entry);
        }
    }

    private FriendRequest findRequestByName(Map<UUID, FriendRequest> map, String senderName) {
        // The map is null when the player has never had an incoming request or was evicted.
        if (map == null) return null;
        for (FriendRequest request : map.values()) {
            if (request.getSenderName().equalsIgnoreCase(senderName)) {
                return request;
            }
        }
        return null;
    }

    private FriendEntry findFriendByName(FriendData data, String name) {
        for (FriendEntry entry : data.getFriends()) {
            // Entries with a null name can never match and are skipped.
            if (entry.name() != null && entry.name().equalsIgnoreCase(name)) {
                return entry;
            }
        }
        return null;
    }

    /** Fires a friend trigger on the player's active profile, if one is active. */
    private void fireTrigger(UUID accountId, SkillTrigger trigger, String subjectName) {
        // A missing wrapper, active profile or player data each ends the call without running any
        // skills.
        ProfileWrapper wrapper = this.getPlugin().getProfileManager().getProfile(accountId).orElse(null);
        if (wrapper == null) return;
        Optional<Profile> profileOpt = wrapper.getActiveProfile();
        if (profileOpt.isEmpty()) return;
        Profile profile = profileOpt.get();
        PlayerData playerData = profile.getPlayerData();
        if (playerData == null) return;

        // Exposes the other player's name to the skills as the string variable "friend" when a
        // name is given.
        Consumer<SkillMetadata> transformer = meta -> {
            if (subjectName != null) {
                meta.getVariables().putString("friend", subjectName);
            }
        };
        profile.runSkills(trigger, playerData.getLocation(), playerData.getEntity(), transformer);
    }
}
