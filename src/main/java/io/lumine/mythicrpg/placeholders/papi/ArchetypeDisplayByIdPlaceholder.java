/*
 * Resolves a placeholder that shows an archetype's display name, looked up by the id in the first
 * argument rather than from the requesting player's profile.
 */
package io.lumine.mythicrpg.placeholders.papi;

import io.lumine.mythic.core.skills.placeholders.PAPIPlaceholder;
import io.lumine.mythic.core.utils.annotations.MythicPAPIPlaceholder;
import io.lumine.mythicrpg.MythicRPG;

import org.bukkit.OfflinePlayer;

@MythicPAPIPlaceholder(placeholder = "archetype_byid_display")
public class ArchetypeDisplayByIdPlaceholder extends PAPIPlaceholder<MythicRPG> {

    public ArchetypeDisplayByIdPlaceholder(MythicRPG plugin) {
        super(plugin);
    }

    @Override
    public String onPlaceholderRequest(OfflinePlayer player, String[] args) {
        // A missing, null or blank id gives empty text before any lookup is made.
        if (args.length == 0 || args[0] == null || args[0].isBlank()) {
            return "";
        }
        // An id with no registered archetype also renders as empty text.
        return MythicRPG.inst().getArchetypeManager().getArchetype(args[0]).map(archetype -> archetype.getDisplayName()  ).orElse("");
    }

    
    
}
