package io.lumine.mythicrpg.social;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.events.MythicRPGPlayerLoadedEvent;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.social.party.Party;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Listens for friend and party events: friend online/offline notifications,
 * party member deaths, shared loot and party chat. Each social event also
 * fires the matching {@link SocialSkillTriggers} trigger on the affected
 * players' active profiles.
 */
public class SocialListeners extends ReloadableModule<MythicRPG> {

    /**
     * load runs directly from the constructor, so the listeners are subscribed as soon as the
     * module exists.
     */
    public SocialListeners(MythicRPG plugin) {
        super(plugin, false);
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // The enable flags are read only here. Changing the friends or party switch takes effect
        // only when load runs again.
        var config = plugin.getSocialConfiguration();

        if (config.isFriendsEnabled()) {
            // This waits for the plugin's loaded event instead of the join event, because fire
            // needs the joining player's profile in place.
            Events.subscribe(MythicRPGPlayerLoadedEvent.class)
                    .handler(event -> onFriendOnline(event.getPlayer()))
                    .bindWith(this);

            // During a quit event the leaving player is still listed online, which is why
            // onFriendOffline skips them by UUID.
            Events.subscribe(PlayerQuitEvent.class, EventPriority.NORMAL)
                    .handler(event -> onFriendOffline(event.getPlayer()))
                    .bindWith(this);
        }

        if (config.isPartyEnabled()) {
            // MONITOR priority only observes the final death outcome; this handler never modifies
            // the event.
            Events.subscribe(PlayerDeathEvent.class, EventPriority.MONITOR)
                    .handler(this::onPartyMemberDeath)
                    .bindWith(this);

            // The handler rewrites the drop list, so later-priority listeners see only what the
            // killer keeps.
            Events.subscribe(EntityDeathEvent.class, EventPriority.NORMAL)
                    .handler(this::onSharedLoot)
                    .bindWith(this);

            // AsyncPlayerChatEvent can fire off the main server thread, so sendPartyChat may run
            // there too.
            Events.subscribe(AsyncPlayerChatEvent.class, EventPriority.NORMAL)
                    .handler(this::onPartyChat)
                    .bindWith(this);
        }
    }

    public void unload() {}

    // Notify online friends + fire FRIENDONLINE once a player's RPG data has
    // loaded, rather than on connect.
    private void onFriendOnline(Player joined) {
        // Each friend check is one areFriends call per online player.
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(joined.getUniqueId())) {
                continue;
            }
            if (getPlugin().getFriendManager().areFriends(other.getUniqueId(), joined.getUniqueId())) {
                RPGLang.send(other, RPGLang.LangKey.FRIEND_ONLINE_NOTIFY, joined.getName());
                fire(other.getUniqueId(), SocialSkillTriggers.FRIEND_ONLINE, "friend", joined.getName());
            }
        }
    }

    private void onFriendOffline(Player quitting) {
        for (Player other : Bukkit.getOnlinePlayers()) {
            if (other.getUniqueId().equals(quitting.getUniqueId())) {
                continue;
            }
            if (getPlugin().getFriendManager().areFriends(other.getUniqueId(), quitting.getUniqueId())) {
                RPGLang.send(other, RPGLang.LangKey.FRIEND_OFFLINE_NOTIFY, quitting.getName());
                fire(other.getUniqueId(), SocialSkillTriggers.FRIEND_OFFLINE, "friend", quitting.getName());
            }
        }
    }

    /**
     * Players without a party, or members without a loaded profile, are skipped silently.
     */
    private void onPartyMemberDeath(PlayerDeathEvent event) {
        Player dead = event.getEntity();
        Party party = getPlugin().getPartyProvider().getParty(dead.getUniqueId()).orElse(null);
        if (party == null) {
            return;
        }
        // The member list still contains the dead player, so the id comparison is required.
        for (UUID memberId : party.getMemberIds()) {
            if (memberId.equals(dead.getUniqueId())) {
                continue; // only the other members are notified
            }
            fire(memberId, SocialSkillTriggers.PARTY_MEMBER_DEATH, "party-subject", dead.getName());
        }
    }

    /**
     * Splits loot from a mob killed by a party member among the party members
     * near the killer, according to the configured {@link LootDistributionMode}.
     *
     * <ul>
     *   <li><b>SHARE</b> — every other nearby member receives a full copy of
     *       every drop; the killer keeps the originals.</li>
     *   <li>Otherwise each drop goes to the {@link Party}'s next loot
     *       recipient among the nearby members (including the killer).</li>
     * </ul>
     */
    private void onSharedLoot(EntityDeathEvent event) {
        // The shared-loot switch and radius are read on every death, not at load.
        var config = getPlugin().getSocialConfiguration();
        if (!config.isSharedLootEnabled()) {
            return;
        }
        LivingEntity entity = event.getEntity();
        if (entity instanceof Player) {
            return; // player deaths are not shared
        }
        // Mobs with no player killer, such as environmental deaths, keep their normal drops.
        Player killer = entity.getKiller();
        if (killer == null) {
            return;
        }
        Party party = getPlugin().getPartyProvider().getParty(killer.getUniqueId()).orElse(null);
        if (party == null) {
            return;
        }

        int radius = config.getSharedLootRadius();
        List<Player> members = new ArrayList<>();
        // The killer is a member and passes withinRadius against itself, so members always
        // includes the killer.
        for (UUID memberId : party.getMemberIds()) {
            Player member = Bukkit.getPlayer(memberId);
            if (member != null && withinRadius(killer, member, radius)) {
                members.add(member);
            }
        }
        // A size of 1 means only the killer qualified.
        if (members.size() <= 1) {
            return; // solo, or no eligible co-member — nothing to split
        }

        // getDrops is the event's live list, so edits here change what falls on the ground.
        List<ItemStack> drops = event.getDrops();
        if (drops.isEmpty()) {
            return;
        }

        // In SHARE mode the drop list is left untouched. For example, 3 drops with 3 nearby
        // members hands out 6 copies, and the original 3 still drop.
        if (config.getLootDistributionMode() == LootDistributionMode.SHARE) {
            // Full copy of every drop to each other nearby member; killer keeps original.
            for (ItemStack drop : new ArrayList<>(drops)) {
                for (Player member : members) {
                    if (!member.getUniqueId().equals(killer.getUniqueId())) {
                        // Each member gets a separate clone, so no stack is shared between
                        // inventories.
                        giveOrDrop(member, drop.clone());
                    }
                }
            }
            return;
        }

        // Hand each drop to the party's next loot recipient among the nearby members.
        Map<UUID, Player> recipients = new HashMap<>();
        for (Player member : members) {
            recipients.put(member.getUniqueId(), member);
        }
        List<ItemStack> killerKeep = new ArrayList<>();
        for (ItemStack drop : drops) {
            // nextLootRecipient is called once per drop stack. An id missing from the map yields
            // null, and the drop falls back to the killer.
            Player assignee = recipients.get(party.nextLootRecipient(recipients.keySet()));
            if (assignee == null || assignee.getUniqueId().equals(killer.getUniqueId())) {
                killerKeep.add(drop);
            } else {
                giveOrDrop(assignee, drop);
            }
        }
        // Only the killer's share stays in the event, so items already handed out are not dropped
        // a second time.
        drops.clear();
        drops.addAll(killerKeep);
    }

    /** Adds to inventory, dropping any overflow at the recipient's feet. */
    private void giveOrDrop(Player player, ItemStack item) {
        // addItem returns the stacks that did not fit; those are dropped instead of lost.
        HashMap<Integer, ItemStack> leftover = player.getInventory().addItem(item);
        leftover.values().forEach(remaining ->
                player.getWorld().dropItemNaturally(player.getLocation(), remaining));
    }

    /**
     * Routes a message spoken while a player has party-chat toggled on into the
     * party channel instead of global chat.
     */
    private void onPartyChat(AsyncPlayerChatEvent event) {
        // The server-wide switch is checked on every message; the per-player toggle comes from the
        // party provider.
        if (!getPlugin().getSocialConfiguration().isPartyChatEnabled()) {
            return;
        }
        Player player = event.getPlayer();
        if (getPlugin().getPartyProvider().isPartyChatEnabled(player.getUniqueId())) {
            // Cancelling stops the global broadcast, so the message reaches only the party
            // channel.
            event.setCancelled(true);
            getPlugin().getPartyManager().sendPartyChat(player, event.getMessage());
        }
    }

    private boolean withinRadius(Player a, Player b, int radius) {
        // A radius of 0 or less removes the distance limit, even across worlds.
        if (radius <= 0) {
            return true;
        }
        // The world check must come first because Bukkit's distanceSquared throws across worlds.
        // Casting to double avoids int overflow: 50000 squared is past Integer.MAX_VALUE.
        return a.getWorld().equals(b.getWorld())
                && a.getLocation().distanceSquared(b.getLocation()) <= (double) radius * radius;
    }

    /**
     * Runs {@code trigger} on the given account's active profile with a
     * single string variable written into the skill metadata. Does nothing
     * when the player has no loaded profile or player data.
     */
    private void fire(UUID accountId, SkillTrigger trigger, String varKey, String varVal) {
        ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(accountId).orElse(null);
        if (wrapper == null) {
            return;
        }
        Optional<Profile> profileOpt = wrapper.getActiveProfile();
        if (profileOpt.isEmpty()) {
            return;
        }
        Profile profile = profileOpt.get();
        PlayerData playerData = profile.getPlayerData();
        if (playerData == null) {
            return;
        }
        // The variable is set once per run, for example friend = the joining player's name.
        Consumer<SkillMetadata> transformer = meta -> meta.getVariables().putString(varKey, varVal);
        // Location and caster entity come from the player data, not from the event's player.
        profile.runSkills(trigger, playerData.getLocation(), playerData.getEntity(), transformer);
    }
}
