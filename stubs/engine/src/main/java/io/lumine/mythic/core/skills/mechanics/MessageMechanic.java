// Stand-in for the skill engine's "message{m=text;audience=...}" mechanic: sends the text (placeholders
// resolved per target) to player targets, or to the players of an audience named by a plug-in.
package io.lumine.mythic.core.skills.mechanics;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.adapters.AbstractPlayer;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.core.skills.SkillAudience;
import io.lumine.mythic.core.skills.SkillExecutor;
import io.lumine.mythic.core.skills.SkillMechanic;
import java.util.*;

public class MessageMechanic extends SkillMechanic {
    private final PlaceholderString message;
    private final SkillAudience audience;

    public MessageMechanic(SkillExecutor manager, String line, MythicLineConfig mlc) {
        super(manager, line, mlc);
        this.message = PlaceholderString.of(mlc.getString(new String[]{"message", "msg", "m"}, ""));
        String a = mlc.getString(new String[]{"audience", "a"}, null);
        this.audience = a == null ? null : manager.getAudience(a);
    }

    @Override public SkillResult cast(SkillMetadata data) {
        for (AbstractEntity target : targets(data)) {
            Collection<AbstractPlayer> to = audience != null ? audience.get(data, target)
                : target.isPlayer() ? List.of(target.asPlayer()) : List.of();
            for (AbstractPlayer p : to) p.sendMessage(message.get(data, target));
        }
        return SkillResult.SUCCESS;
    }
}
