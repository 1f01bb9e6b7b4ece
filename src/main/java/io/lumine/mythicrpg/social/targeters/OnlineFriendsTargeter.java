/*
 * Resolves the skill's caster to a player, reads that player's friend entries from the plugin's
 * friend manager, and returns as targets the friends who are online right now. The result is a new
 * set built on each call. When no caster resolves, or none of the friends are online, the set is
 * empty rather than null.
 */
package io.lumine.mythicrpg.social.targeters;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.targeters.IEntityTargeter;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicTargeterLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicTargeter;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.social.SocialResolver;
import io.lumine.mythicrpg.social.friends.FriendEntry;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

@MythicTargeter(
        name = "onlineFriends",
        aliases = {"friendsOnline"},
        description = "Targets the online friends of the caster"
)
public class OnlineFriendsTargeter implements IEntityTargeter {

    private final MythicRPG plugin;

    public OnlineFriendsTargeter(MythicRPG plugin, MythicTargeterLoadEvent loader) {
        this.plugin = plugin;
    }

    @Override
    public Collection<AbstractEntity> getEntities(SkillMetadata data) {
        final Set<AbstractEntity> targets = new HashSet<>();
        final Player caster = SocialResolver.caster(data);
        // When no caster player resolves, the empty set goes back at once and the friend manager
        // is never asked.
        if (caster == null) return targets;

        for (FriendEntry entry : plugin.getFriendManager().getFriends(caster.getUniqueId())) {
            // Bukkit.getPlayer gives null for an id whose player is not online, so stored friends
            // who are offline are skipped instead of added.
            final Player friend = Bukkit.getPlayer(entry.friendId());
            if (friend != null) {
                targets.add(BukkitAdapter.adapt(friend));
            }
        }
        return targets;
    }
}
