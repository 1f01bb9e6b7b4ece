/*
 * Parses a numeric range once at load time and compares it with the caster's online-friend count
 * from the friend manager on each check. Only player casters can pass, and any other caster fails
 * before the friend manager is consulted.
 */
package io.lumine.mythicrpg.social.conditions;

import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.conditions.ISkillMetaCondition;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.bukkit.utils.numbers.RangedDouble;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.social.SocialResolver;

import org.bukkit.entity.Player;

/**
 * Gates a skill on the caster's count of online friends falling within a
 * supplied range (default {@code >0}).
 *
 * <pre>{@code
 * - skill{s=FriendSupport}
 *   conditions: [friendsOnline{amount="1-3"}]
 * }</pre>
 */
@MythicCondition(name = "friendsOnline", aliases = {"onlinefriends"},
        description = "Whether the caster's online-friend count is within the given range")
public class FriendsOnlineCondition extends SorceryCondition implements ISkillMetaCondition {

    // Built once in the constructor and reused by every check without being changed.
    private final RangedDouble range;

    public FriendsOnlineCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
        super(plugin);

        MythicLineConfig mlc = loader.getConfig();
        // Accept the range bare or on amount/count/a/c.
        String raw = mlc.getString(new String[]{"amount", "count", "a", "c"}, loader.getArgument());
        // A missing or blank value falls back to >0, so a bare friendsOnline passes whenever at
        // least one friend is online.
        if (raw == null || raw.isBlank()) {
            raw = ">0";
        }

        this.range = new RangedDouble(raw);
    }

    @Override
    public boolean check(SkillMetadata meta) {
        Player player = SocialResolver.caster(meta);
        // Absent or non-player casters fail rather than counting as having zero friends.
        if (player == null) {
            return false;
        }

        long online = getRPG().getFriendManager().getOnlineFriendCount(player.getUniqueId());
        // The long count is widened to double for the range test. With amount=1-3 and two friends
        // online, 2.0 lies in the range and the check passes, while zero friends fails the default
        // >0.
        return range.equals((double) online);
    }
}
