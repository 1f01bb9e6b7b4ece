// Stand-in for the utility library's stored player profile: what a player repository keys and names it by.
package io.lumine.mythic.bukkit.utils.storage.players;

import java.util.UUID;

public interface Profile {

    UUID getUniqueId();

    String getName();

    long getTimestamp();
}
