/*
 * Mythic condition that compares the target player's display state for one waystone with a
 * configured state name. The state text is parsed on each check with WaystoneState.parse, and a
 * name that does not parse fails the condition. A waystone with no profile entry counts as
 * UNDISCOVERED, the same fallback WaystoneStateApplier.resolveState uses when choosing which mob
 * to show.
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
import io.lumine.mythicrpg.waypoints.WaystoneState;

import java.util.Optional;

/**
 * True if the target player's state for the given waystone matches.
 */
@MythicCondition(name = "waystoneState",
	description = "If the target player's state for the given waystone matches")
public class WaystoneStateCondition extends SorceryCondition implements IEntityCondition {

	private final PlaceholderString waystoneId;
	private final PlaceholderString stateStr;

	public WaystoneStateCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
		super(plugin);
		MythicLineConfig mlc = loader.getConfig();
		waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "");
		// Without a state key the condition tests for DISCOVERED. The waystone id has no argument
		// fallback.
		stateStr = mlc.getPlaceholderString(new String[] { "state", "s" }, "DISCOVERED");
	}

	@Override
	public boolean check(AbstractEntity entity) {
		if (!entity.isPlayer()) return false;
		ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());
		if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return false;
		Profile profile = wrapper.getActiveProfile().get();
		String id = waystoneId.get(entity);
		// Both placeholders are resolved before either is checked, so a missing id and an
		// unparseable state both end in false on the next line.
		Optional<WaystoneState> maybeState = WaystoneState.parse(stateStr.get(entity));
		if (id == null || maybeState.isEmpty()) return false;
		Waystone waystone = getRPG().getWaypointManager().getById(id).orElse(null);
		if (waystone == null) return false;
		WaystoneProfileEntry entry = profile.getDiscoveredWaystones().get(waystone.getId());
		// For example, state=UNDISCOVERED passes for a known waystone absent from the profile,
		// while the default DISCOVERED fails for it.
		WaystoneState currentState = (entry == null) ? WaystoneState.UNDISCOVERED : entry.getState();
		return currentState == maybeState.get();
	}
}
