/*
 * Parses a destination option once, when the mechanic loads. On each cast it finds the caster's
 * party, picks an anchor player (the caster or the party leader) and teleports every other online
 * member to the anchor's location. The anchor must be online, since Bukkit.getPlayer returns null
 * for offline players, and the anchor itself is never moved. A cast returns INVALID_TARGET when no
 * player caster resolves, and CONDITION_FAILED when the caster has no party or the anchor is
 * offline.
 */
package io.lumine.mythicrpg.social.mechanics;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryMechanic;
import io.lumine.mythicrpg.social.SocialResolver;
import io.lumine.mythicrpg.social.party.Party;

import java.util.Locale;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Teleports every online party member to a destination. The destination is
 * either the caster themself ({@code CASTER}) or the party leader
 * ({@code LEADER}), who must be online. Unknown values fall back to
 * {@code CASTER}.
 *
 * <p>Usage: {@code - partyTeleport{to=LEADER} @self}</p>
 */
@MythicMechanic(name = "partyTeleport", aliases = "partyTp",
        description = "Teleports the caster's online party members to a destination")
public class PartyTeleportMechanic extends SorceryMechanic implements INoTargetSkill {

    /**
     * The two possible anchors: the player who cast the skill, or the party's leader.
     */
    private enum Destination { CASTER, LEADER }

    private final Destination destination;

    public PartyTeleportMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
        super(plugin);
        MythicLineConfig mlc = loader.getConfig();
        // Read as text and parsed in the constructor, so a bad value is handled once at load, not
        // on every cast.
        String raw = mlc.getString(new String[]{"to", "destination", "d"}, "CASTER");
        this.destination = parse(raw);
    }

    @Override
    public SkillResult cast(SkillMetadata data) {
        Player caster = SocialResolver.caster(data);
        if (caster == null) return SkillResult.INVALID_TARGET;

        // The caster must belong to a party; then resolve the online anchor player.
        Party party = getRPG().getPartyProvider().getParty(caster.getUniqueId()).orElse(null);
        // An empty Optional from getParty means the caster has no party, so nobody is moved.
        if (party == null) return SkillResult.CONDITION_FAILED;

        // Example: with to=LEADER and the leader offline, getPlayer returns null and the cast
        // fails before any teleport.
        UUID anchorId = (this.destination == Destination.LEADER)
                ? party.getLeaderId() : caster.getUniqueId();
        Player anchor = Bukkit.getPlayer(anchorId);
        if (anchor == null) return SkillResult.CONDITION_FAILED;

        for (Player member : getRPG().getPartyProvider().getOnlineMembers(caster.getUniqueId())) {
            // The anchor stays put. With to=CASTER the caster is not moved; with to=LEADER the
            // caster is moved to the leader like any other member.
            if (member.getUniqueId().equals(anchorId)) continue;
            member.teleport(anchor.getLocation());
        }
        return SkillResult.SUCCESS;
    }

    private Destination parse(String raw) {
        try {
            // Trimming and uppercasing with Locale.ROOT makes " leader " parse as LEADER without
            // locale-dependent casing; valueOf throws IllegalArgumentException for any other name.
            return Destination.valueOf(raw.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ex) {
            return Destination.CASTER;
        }
    }

    @Override
    public ThreadSafetyLevel getThreadSafetyLevel() {
        // SYNC_ONLY because the mechanic teleports players and reads their locations through the
        // Bukkit API.
        return ThreadSafetyLevel.SYNC_ONLY;
    }
}
