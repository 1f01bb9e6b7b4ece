/*
 * Mythic skill condition that passes only when the target is a player with an active profile and
 * the waypoint manager allows travel to a named waystone. The destination and optional source ids
 * are kept as placeholder strings and resolved against the target on each check, then looked up
 * through the waypoint manager. A blank source selects the destination-only check; otherwise
 * travel from source to destination is checked. Any missing piece (non-player, no active profile,
 * no manager, unknown id) yields false instead of an error.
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
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.Optional;

/**
 * True if the player can currently travel to the given waystone. Without a
 * source only the destination is checked; with a source the travel between
 * both waystones is checked.
 *
 * <p>Attributes:
 * <ul>
 *   <li><code>waystone=&lt;id&gt;</code> — destination waystone id (defaults to the condition argument)</li>
 *   <li><code>from=&lt;id&gt;</code> — source waystone id (optional)</li>
 * </ul>
 */
@MythicCondition(
	name = "canTeleportToWaystone",
	description = "If the target player can currently teleport to the given waystone (discovered + permission + conditions)")
public class CanTeleportToWaystoneCondition extends SorceryCondition implements IEntityCondition {

	private final PlaceholderString destinationId;
	private final PlaceholderString sourceId;

	public CanTeleportToWaystoneCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
		super(plugin);
		MythicLineConfig mlc = loader.getConfig();
		// The destination falls back to the bare condition argument, so an inline id works without
		// any of the four named keys.
		destinationId = mlc.getPlaceholderString(new String[] { "waystone", "w", "destination", "to" }, loader.getArgument());
		sourceId = mlc.getPlaceholderString(new String[] { "from", "source", "src" }, "");
	}

	@Override
	public boolean check(AbstractEntity entity) {
		if (!entity.isPlayer()) return false;
		ProfileWrapper wrapper = getRPG().getProfileManager().getProfile(entity.asPlayer());
		if (wrapper == null || wrapper.getActiveProfile().isEmpty()) return false;
		Profile profile = wrapper.getActiveProfile().get();
		WaypointManager manager = getRPG().getWaypointManager();
		if (manager == null) return false;
		String destId = destinationId.get(entity);
		// A blank resolved destination fails at once, before any lookup.
		if (destId == null || destId.isBlank()) return false;
		Optional<Waystone> maybeDest = manager.getById(destId);
		if (maybeDest.isEmpty()) return false;
		Waystone dest = maybeDest.get();
		String srcRaw = sourceId.get(entity);
		// A blank or absent source picks the destination-only check.
		if (srcRaw == null || srcRaw.isBlank()) {
			return manager.canTeleport(profile, dest);
		}
		Optional<Waystone> maybeSrc = manager.getById(srcRaw);
		// An unknown source id fails the condition; it does not fall back to the destination-only
		// check.
		return maybeSrc.isPresent() && manager.canTeleportBetween(profile, maybeSrc.get(), dest);
	}
}
