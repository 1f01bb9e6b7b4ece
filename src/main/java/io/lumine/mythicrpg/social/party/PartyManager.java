/*
 * Keeps party state in memory: parties by id, a reverse index from player to party id, one pending
 * invite per invitee, and the set of players with party chat toggled on. The public command
 * methods check the caller, send language messages, update these maps, and fire skill triggers on
 * members' active profiles with party variables attached. Every removal of a member goes through
 * removeMember, which disbands the party via disbandParty once one or fewer members remain and
 * otherwise hands leadership on. Quit handling and the invite expiry sweep are registered in load
 * only when parties are enabled.
 */
package io.lumine.mythicrpg.social.party;

import com.google.common.collect.Maps;

import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillTrigger;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.plugin.ReloadableModule;
import io.lumine.mythic.core.players.PlayerData;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.config.RPGLang;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.social.SocialSkillTriggers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventPriority;
import org.bukkit.event.player.PlayerQuitEvent;

public class PartyManager extends ReloadableModule<MythicRPG> implements PartyProvider {

    /**
     * Each party stays here until disbandParty removes it; acceptInvite and kick read it again to
     * notice a party that is gone.
     */
    private final Map<UUID, Party> partiesById = Maps.newConcurrentMap();       // partyId -> party
    /**
     * Reverse index behind getParty and isInParty, so every add or removal of a member updates
     * both this map and the Party itself.
     */
    private final Map<UUID, UUID> memberToParty = Maps.newConcurrentMap();      // accountId -> partyId
    /**
     * Holds one invite per invitee: a newer invite from anyone replaces the older one through put,
     * so only the latest can be accepted.
     */
    private final Map<UUID, PartyInvite> invitesByInvitee = Maps.newConcurrentMap(); // invitee -> invite
    /**
     * Toggled only by togglePartyChat and cleared for a player on removal, disband and quit.
     */
    private final Set<UUID> partyChatEnabled = ConcurrentHashMap.newKeySet();   // accounts toggled into party chat

    public PartyManager(MythicRPG plugin) {
        super(plugin, false);
        load(plugin);
    }

    @Override
    public void load(MythicRPG plugin) {
        // With parties disabled, no quit listener or expiry sweep is registered, so nothing here
        // removes state automatically.
        if (!plugin.getSocialConfiguration().isPartyEnabled()) return;

        Events.subscribe(PlayerQuitEvent.class, EventPriority.NORMAL)
                .handler(event -> handleQuit(event.getPlayer().getUniqueId()))
                .bindWith(this);

        // Repeats every 20 ticks after a 20-tick delay on an async thread, where the concurrent
        // maps allow removal while commands read them. An expired invite can linger until the next
        // pass, which is why acceptInvite checks expiry itself.
        Schedulers.async().runRepeating(() -> {
            invitesByInvitee.values().removeIf(PartyInvite::expired);
        }, 20L, 20L).bindWith(this);
    }

    /**
     * Drops every party, invite and chat toggle at once, without sending messages or firing
     * triggers.
     */
    public void unload() {
        partiesById.clear();
        memberToParty.clear();
        invitesByInvitee.clear();
        partyChatEnabled.clear();
    }

    // PartyProvider

    @Override
    public Optional<Party> getParty(UUID playerId) {
        UUID partyId = memberToParty.get(playerId);
        // ofNullable covers a party id with no matching party, returning empty rather than null.
        return partyId == null ? Optional.empty() : Optional.ofNullable(partiesById.get(partyId));
    }

    @Override
    public boolean isInParty(UUID playerId) {
        return memberToParty.containsKey(playerId);
    }

    @Override
    public List<Player> getOnlineMembers(UUID playerId) {
        Party party = getParty(playerId).orElse(null);
        if (party == null) return List.of();
        List<Player> online = new ArrayList<>();
        // Offline members are skipped, and the caller is included whenever they are online.
        for (UUID id : party.getMemberIds()) {
            Player player = Bukkit.getPlayer(id);
            if (player != null) online.add(player);
        }
        return online;
    }

    @Override
    public boolean isPartyChatEnabled(UUID playerId) {
        return partyChatEnabled.contains(playerId);
    }

    // Party operations

    /** Returns the player's party, creating one led by them if they have none. */
    public Party createParty(Player leader) {
        // An existing party is returned as it is even when the player is not its leader, so
        // callers such as invite must check leadership afterwards.
        Optional<Party> existing = getParty(leader.getUniqueId());
        if (existing.isPresent()) return existing.get();

        Party party = new Party(UUID.randomUUID(), leader.getUniqueId(), leader.getName(), System.currentTimeMillis());
        partiesById.put(party.getPartyId(), party);
        memberToParty.put(leader.getUniqueId(), party.getPartyId());

        // The new leader receives the create trigger and then the join trigger, in that order.
        fireTrigger(leader.getUniqueId(), SocialSkillTriggers.PARTY_CREATE, party, leader.getName());
        fireTrigger(leader.getUniqueId(), SocialSkillTriggers.PARTY_JOIN, party, leader.getName());
        return party;
    }

    public boolean create(Player leader) {
        // Unlike createParty, this refuses a player who already has a party instead of returning
        // that party.
        if (isInParty(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_ALREADY_IN);
            return false;
        }
        RPGLang.send(leader, RPGLang.LangKey.PARTY_CREATED);
        createParty(leader);
        return true;
    }

    public boolean invite(Player inviter, Player target) {
        // A self-invite is rejected before any party can be created for the inviter.
        if (inviter.getUniqueId().equals(target.getUniqueId())) {
            RPGLang.send(inviter, RPGLang.LangKey.PARTY_INVITE_SELF);
            return false;
        }
        if (isInParty(target.getUniqueId())) {
            RPGLang.send(inviter, RPGLang.LangKey.PARTY_TARGET_ALREADY_IN, target.getName());
            return false;
        }
        // A player with no party gets a one-member party led by them here, so the leadership check
        // below fails only for members of someone else's party.
        Party party = createParty(inviter); // creates a party for the inviter if they have none yet
        if (!party.isLeader(inviter.getUniqueId())) {
            RPGLang.send(inviter, RPGLang.LangKey.PARTY_NOT_LEADER);
            return false;
        }
        // Counts current members only, not pending invites. Example: with a maximum of 4, a party
        // of 3 can send two invites; the first accept makes 4 and the second gets PARTY_FULL in
        // acceptInvite.
        if (party.size() >= getPlugin().getSocialConfiguration().getPartyMaxSize()) {
            RPGLang.send(inviter, RPGLang.LangKey.PARTY_FULL);
            return false;
        }

        // The long literal makes the product long arithmetic; with 60 seconds the expiry is the
        // current time plus 60000 ms.
        long expiry = System.currentTimeMillis() + getPlugin().getSocialConfiguration().getPartyInviteExpirySeconds() * 1000L;
        invitesByInvitee.put(target.getUniqueId(), new PartyInvite(party.getPartyId(), inviter.getUniqueId(), inviter.getName(), target.getUniqueId(), expiry));

        RPGLang.send(inviter, RPGLang.LangKey.PARTY_INVITE_SENT, target.getName());
        RPGLang.send(target, RPGLang.LangKey.PARTY_INVITE_RECEIVED, inviter.getName());
        return true;
    }

    public boolean acceptInvite(Player invitee) {
        // The invite is removed before the checks below, so it is consumed even if the accept then
        // fails for expiry, a missing party, membership or size.
        PartyInvite invite = invitesByInvitee.get(invitee.getUniqueId());
        if (invite == null) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_INVITE_NONE);
            return false;
        }
        invitesByInvitee.remove(invitee.getUniqueId());
        if (invite.expired()) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_INVITE_EXPIRED);
            return false;
        }

        // The party may have been disbanded since the invite was sent; that case reuses the
        // expired message.
        Party party = partiesById.get(invite.getPartyId());
        if (party == null) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_INVITE_EXPIRED);
            return false;
        }
        // The invitee may have joined another party after being invited.
        if (isInParty(invitee.getUniqueId())) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_ALREADY_IN);
            return false;
        }
        if (party.size() >= getPlugin().getSocialConfiguration().getPartyMaxSize()) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_FULL);
            return false;
        }

        // Read before addMember; the loop below gives these ids PARTY_MEMBER_JOINED and
        // PARTY_MEMBER_JOIN, while the newcomer gets PARTY_JOIN separately.
        List<UUID> existingMembers = party.getMemberIds();
        party.addMember(invitee.getUniqueId(), invitee.getName());
        memberToParty.put(invitee.getUniqueId(), party.getPartyId());

        RPGLang.send(invitee, RPGLang.LangKey.PARTY_JOINED, resolveName(party.getLeaderId()));
        for (UUID memberId : existingMembers) {
            messageIfOnline(memberId, RPGLang.LangKey.PARTY_MEMBER_JOINED, invitee.getName());
            fireTrigger(memberId, SocialSkillTriggers.PARTY_MEMBER_JOIN, party, invitee.getName());
        }
        fireTrigger(invitee.getUniqueId(), SocialSkillTriggers.PARTY_JOIN, party, invitee.getName());
        return true;
    }

    public boolean denyInvite(Player invitee) {
        // Removing directly means an invite that has expired but not yet been swept can still be
        // denied.
        PartyInvite invite = invitesByInvitee.remove(invitee.getUniqueId());
        if (invite == null) {
            RPGLang.send(invitee, RPGLang.LangKey.PARTY_INVITE_NONE);
            return false;
        }
        RPGLang.send(invitee, RPGLang.LangKey.PARTY_INVITE_DENIED);
        messageIfOnline(invite.getInviterId(), RPGLang.LangKey.PARTY_INVITE_DENIED_INVITER, invitee.getName());
        return true;
    }

    public boolean leaveParty(Player player) {
        Party party = getParty(player.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(player, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        RPGLang.send(player, RPGLang.LangKey.PARTY_LEFT);
        // Voluntary leaving passes true so the leaver's PARTY_LEAVE trigger fires, which does not
        // happen on quit or kick.
        removeMember(player.getUniqueId(), party, false, true);
        return true;
    }

    /** Leader removes a member by name. */
    public boolean kick(Player leader, String targetName) {
        Party party = getParty(leader.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        if (!party.isLeader(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_LEADER);
            return false;
        }
        // Matches case-insensitively against the names stored in the party.
        UUID targetId = findMemberByName(party, targetName);
        if (targetId == null) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_TARGET_NOT_MEMBER, targetName);
            return false;
        }
        if (targetId.equals(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_KICK_SELF);
            return false;
        }

        // The name is read before removeMember removes the member.
        String name = party.getName(targetId);
        // The kicked player is messaged first, while they are still a member.
        messageIfOnline(targetId, RPGLang.LangKey.PARTY_KICKED);
        removeMember(targetId, party, true, false);
        // Looked up again because removeMember may have disbanded the party. Example: a party of 2
        // drops to 1 on the kick and is disbanded, so only the leader gets the kicked notice;
        // otherwise every remaining member gets it, the leader included.
        Party current = partiesById.get(party.getPartyId());
        if (current != null) {
            for (UUID memberId : current.getMemberIds()) {
                messageIfOnline(memberId, RPGLang.LangKey.PARTY_MEMBER_KICKED, name);
            }
        } else {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_MEMBER_KICKED, name);
        }
        return true;
    }

    public boolean promote(Player leader, String targetName) {
        Party party = getParty(leader.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        if (!party.isLeader(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_LEADER);
            return false;
        }
        UUID targetId = findMemberByName(party, targetName);
        // Naming yourself is reported the same way as naming a non-member.
        if (targetId == null || targetId.equals(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_TARGET_NOT_MEMBER, targetName);
            return false;
        }
        // The old leader stays a member and, through the loop below, also gets the leader-change
        // message and trigger.
        party.setLeader(targetId);
        RPGLang.send(leader, RPGLang.LangKey.PARTY_PROMOTED, party.getName(targetId));
        for (UUID memberId : party.getMemberIds()) {
            messageIfOnline(memberId, RPGLang.LangKey.PARTY_LEADER_CHANGED, party.getName(targetId));
            fireTrigger(memberId, SocialSkillTriggers.PARTY_LEADER_CHANGE, party, party.getName(targetId));
        }
        return true;
    }

    public boolean disband(Player leader) {
        Party party = getParty(leader.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        if (!party.isLeader(leader.getUniqueId())) {
            RPGLang.send(leader, RPGLang.LangKey.PARTY_NOT_LEADER);
            return false;
        }
        // disbandParty messages and triggers every member, the leader included.
        disbandParty(party);
        return true;
    }

    public boolean togglePartyChat(Player player) {
        if (!isInParty(player.getUniqueId())) {
            RPGLang.send(player, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        // add returns false when the player is already in the set, which turns this into a toggle;
        // the result is true only when chat was switched on.
        if (partyChatEnabled.add(player.getUniqueId())) {
            RPGLang.send(player, RPGLang.LangKey.PARTY_CHAT_ON);
            return true;
        }
        partyChatEnabled.remove(player.getUniqueId());
        RPGLang.send(player, RPGLang.LangKey.PARTY_CHAT_OFF);
        return false;
    }

    /** Sends a message to all online party members (used by party chat). */
    public boolean sendPartyChat(Player sender, String message) {
        // Does not look at the chat toggle; every online member receives the message, the sender
        // included.
        Party party = getParty(sender.getUniqueId()).orElse(null);
        if (party == null) {
            RPGLang.send(sender, RPGLang.LangKey.PARTY_NOT_IN);
            return false;
        }
        for (UUID memberId : party.getMemberIds()) {
            messageIfOnline(memberId, RPGLang.LangKey.PARTY_CHAT_FORMAT, sender.getName(), message);
        }
        return true;
    }

    // Internals

    public void handleQuit(UUID playerId) {
        // Removal on quit is silent for the quitter, with no PARTY_LEAVE trigger, while the
        // remaining members still get the leave notices.
        invitesByInvitee.remove(playerId);
        partyChatEnabled.remove(playerId);
        Party party = getParty(playerId).orElse(null);
        if (party != null) {
            removeMember(playerId, party, false, false);
        }
    }

    /**
     * Removes a member from their party. Handles disbanding and leader transfer.
     * The kicked flag is unused; notifyAndFireSubject fires the leave trigger for the removed member.
     */
    private void removeMember(UUID playerId, Party party, boolean kicked, boolean notifyAndFireSubject) {
        // Leader status and name are read before party.removeMember so they can still be used
        // after the member is gone.
        boolean wasLeader = party.isLeader(playerId);
        String leaverName = party.getName(playerId);

        party.removeMember(playerId);
        memberToParty.remove(playerId);
        partyChatEnabled.remove(playerId);

        if (notifyAndFireSubject) {
            fireTrigger(playerId, SocialSkillTriggers.PARTY_LEAVE, party, leaverName);
        }

        // Example: when one of two members leaves, size becomes 1, so the remaining member is told
        // the party disbanded and is removed from the index, and no leave messages are sent.
        if (party.size() <= 1) {
            // not enough members remaining: disband the party
            disbandParty(party);
            return;
        }

        if (wasLeader) {
            UUID newLeader = party.firstNonLeaderMember();
            // The null check covers firstNonLeaderMember returning no candidate.
            if (newLeader != null) party.setLeader(newLeader);
        }

        for (UUID memberId : party.getMemberIds()) {
            messageIfOnline(memberId, RPGLang.LangKey.PARTY_MEMBER_LEFT, leaverName);
            fireTrigger(memberId, SocialSkillTriggers.PARTY_MEMBER_LEAVE, party, leaverName);
            if (wasLeader) {
                // The new leader's name is resolved for every member in turn, using their online,
                // cached or uuid form.
                messageIfOnline(memberId, RPGLang.LangKey.PARTY_LEADER_CHANGED, resolveName(party.getLeaderId()));
                fireTrigger(memberId, SocialSkillTriggers.PARTY_LEADER_CHANGE, party, resolveName(party.getLeaderId()));
            }
        }
    }

    private void disbandParty(Party party) {
        // Each member is removed from the index and the chat set, messaged if online, and given
        // PARTY_DISBAND with no subject name.
        for (UUID memberId : party.getMemberIds()) {
            memberToParty.remove(memberId);
            partyChatEnabled.remove(memberId);
            messageIfOnline(memberId, RPGLang.LangKey.PARTY_DISBANDED);
            fireTrigger(memberId, SocialSkillTriggers.PARTY_DISBAND, party, null);
        }
        partiesById.remove(party.getPartyId());
        // Invites pointing at this party are dropped; acceptInvite also rejects any invite whose
        // party is gone from partiesById.
        invitesByInvitee.values().removeIf(invite -> invite.getPartyId().equals(party.getPartyId()));
    }

    /**
     * Returns the first case-insensitive match and skips null names; returns null when no member
     * matches.
     */
    private UUID findMemberByName(Party party, String name) {
        for (Map.Entry<UUID, String> entry : party.getMembers().entrySet()) {
            if (entry.getValue() != null && entry.getValue().equalsIgnoreCase(name)) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Uses the online name first, then the offline player's known name, and falls back to the uuid
     * string.
     */
    private String resolveName(UUID playerId) {
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) return player.getName();
        OfflinePlayer offline = Bukkit.getOfflinePlayer(playerId);
        return offline.getName() != null ? offline.getName() : playerId.toString();
    }

    private void messageIfOnline(UUID playerId, RPGLang.LangKey key, Object... args) {
        Player player = Bukkit.getPlayer(playerId);
        if (player != null) RPGLang.send(player, key, args);
    }

    /**
     * Does nothing when the account has no profile wrapper, no active profile or no player data.
     * Otherwise it runs the trigger's skills at the player data's location and entity.
     */
    private void fireTrigger(UUID accountId, SkillTrigger trigger, Party party, String subjectName) {
        ProfileWrapper wrapper = getPlugin().getProfileManager().getProfile(accountId).orElse(null);
        if (wrapper == null) return;
        Optional<Profile> profileOpt = wrapper.getActiveProfile();
        if (profileOpt.isEmpty()) return;
        Profile profile = profileOpt.get();
        PlayerData playerData = profile.getPlayerData();
        if (playerData == null) return;

        // Leader name and size are read when the skills run. party-size is stored as a double, and
        // party-subject is set only when a name is passed, which disbandParty never does.
        Consumer<SkillMetadata> transformer = meta -> {
            meta.setMetadata("party", party);
            meta.getVariables().putString("party-leader", resolveName(party.getLeaderId()));
            meta.getVariables().putDouble("party-size", party.size());
            if (subjectName != null) {
                meta.getVariables().putString("party-subject", subjectName);
            }
        };
        profile.runSkills(trigger, playerData.getLocation(), playerData.getEntity(), transformer);
    }
}
