/*
 * Mythic condition that checks whether a waystone, found by its resolved id, lists the resolved
 * network name among its networks. Unlike the other waystone conditions, it never reads a profile
 * and does not require a player; the target entity is used only to resolve placeholders.
 */
package io.lumine.mythicrpg.waypoints.conditions;

import io.lumine.mythic.api.adapters.AbstractEntity;
import io.lumine.mythic.api.config.MythicLineConfig;
import io.lumine.mythic.api.skills.conditions.IEntityCondition;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.events.MythicConditionLoadEvent;
import io.lumine.mythic.core.utils.annotations.MythicCondition;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.skills.SorceryCondition;
import io.lumine.mythicrpg.waypoints.WaypointManager;
import io.lumine.mythicrpg.waypoints.Waystone;

import java.util.Optional;

/**
 * True when the given waystone is a member of the named network.
 */
@MythicCondition(name = "inWaystoneNetwork",
	description = "If the given waystone is in the named network")
public class InWaystoneNetworkCondition extends SorceryCondition implements IEntityCondition {

	private final PlaceholderString waystoneId;
	private final PlaceholderString network;

	public InWaystoneNetworkCondition(MythicRPG plugin, MythicConditionLoadEvent loader) {
		super(plugin);
		MythicLineConfig mlc = loader.getConfig();
		waystoneId = mlc.getPlaceholderString(new String[] { "waystone", "w", "id" }, "");
		// The network name falls back to the condition argument. The waystone id has no argument
		// fallback, so it must be given by key.
		network = mlc.getPlaceholderString(new String[] { "network", "n" }, loader.getArgument());
	}

	@Override
	public boolean check(AbstractEntity entity) {
		String id = waystoneId.get(entity);
		String net = network.get(entity);
		if (id == null || net == null) return false;
		WaypointManager manager = getRPG().getWaypointManager();
		if (manager == null) return false;
		Optional<Waystone> maybe = manager.getById(id);
		// Membership relies on the networks collection's contains, so the name must match as
		// stored. An unknown id gives false.
		return maybe.isPresent() && maybe.get().getNetworks().contains(net);
	}
}
