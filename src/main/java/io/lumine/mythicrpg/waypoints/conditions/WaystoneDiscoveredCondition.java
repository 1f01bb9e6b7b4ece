/*
 * Mythic condition, also registered under the alias hasWaystone, that passes when the target
 * player's active profile holds an entry for the resolved waystone and that entry reports itself
 * discovered. The id is resolved from placeholders on each check and is first checked against the
 * waypoint manager, so an id with no known waystone fails even if a stale profile entry exists
 * under it.
 */
package io.lumine.mythicrpg.waypoints.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.ProfileWrapper;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.waypoints.Waystone;
import io.lumine.mythicrpg.waypoints.WaystoneProfileEntry;

/**
 * True if the target player has discovered the given waystone (entry
 * present in profile and marked as discovered).
 */
@MythicCondition(name = "waystoneDiscovered",
	aliases = "hasWaystone",
	description = "If the target player has discovered the given waystone")
public class WaystoneDiscoveredCondition extends SorceryCondition implements IEntityCondition {

	private final PlaceholderString waystoneId;

	public WaystoneDiscoveredCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
		super(plugin);
		MythicLineConfig mlc = loader.getConfig();
		// If none of the keys is set, the condition argument serves as the waystone id.
		waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, loader.getArgument());
	}

	@Override
	public boolean check(AbstractEntity entity) {
		if (!entity.isPlayer()) return false;
		ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());
		if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return false;
		Profile profile = wrapper.getActiveProfile().get();
		String id = waystoneId.get(entity);
		if (id == null) return false;
		Waystone waystone = getRPG().getWaypointManager().getById(id).orElse(null);
		if (waystone == null) return false;
		// The profile map is keyed with the id of the waystone the manager returned, not the raw
		// resolved string. An entry that is present but not marked discovered still fails.
		WaystoneProfileEntry entry = profile.getDiscoveredWaystones().get(waystone.getId());
		return entry != null && entry.isDiscovered();
	}
}
