// Stand-in for the skill engine's event fired after it reloaded its configuration and packs.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.bukkit.MythicBukkit;
import org.bukkit.event.Event;

public class MythicReloadedEvent extends Event {
    private final MythicBukkit instance;
    public MythicReloadedEvent(MythicBukkit instance) { this.instance = instance; }
    public MythicBukkit getInstance() { return instance; }
}
