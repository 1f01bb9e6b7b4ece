package io.lumine.mythicrpg.waypoints;

import java.util.Collections;
import java.util.List;

/**
 * Per-state overlay block for a waystone.
 *
 * <p>Each block declares an optional override mob (Mythic mob id) and a list
 * of skills that fire when the player transitions INTO that state.
 */
public record WaystoneStateConfig(
	WaystoneState state,
	String mobType,                // override mob id
	List<String> onEnterSkills     // skills triggered on state transition
) {

	/** Compact constructor that ensures the skill list is non-null and immutable. */
	public WaystoneStateConfig {
		// A null list becomes empty. Otherwise List.copyOf makes an unmodifiable copy and throws
		// on null elements.
		onEnterSkills = (onEnterSkills == null) ? Collections.emptyList() : List.copyOf(onEnterSkills);
	}
}
