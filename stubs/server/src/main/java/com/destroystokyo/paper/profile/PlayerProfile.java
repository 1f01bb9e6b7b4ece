// Stand-in for the game server's player profile: id and name.
package com.destroystokyo.paper.profile;

import java.util.UUID;

public class PlayerProfile {
    private final UUID id; private final String name;
    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }
    public UUID getId() { return id; }
    public String getName() { return name; }
}
