// Stand-in for the skill engine's event asking plug-ins for their stat types (fired on enable and reload).
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.core.skills.stats.StatExecutor;
import io.lumine.mythic.core.skills.stats.StatType;
import org.bukkit.event.Event;

public class MythicStatsRegistrationEvent extends Event {
    private final StatExecutor manager;
    public MythicStatsRegistrationEvent(StatExecutor manager) { this.manager = manager; }
    public void register(StatType stat) { manager.registerStat(stat); }
}
