package io.lumine.mythicrpg.menus.functions.buttons;

import io.lumine.mythic.api.config.MythicConfig;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;
import io.lumine.mythic.core.menus.custom.CustomMenuButtonFunction;
import io.lumine.mythic.core.menus.custom.CustomMenuContext;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.archetypes.Archetype;

import java.util.Optional;

import org.bukkit.entity.Player;

/**
 * Sets the icon of an archetype button from the archetype named by its "Archetype" option.
 */

public class ChooseArchetypeButtonFunction implements CustomMenuButtonFunction {
	private final String archetypeName;

	public ChooseArchetypeButtonFunction(MythicConfig config) {
		// The value is null when the "Archetype" option is absent.
		this.archetypeName = config.getString("Archetype", null);

	}

	/**
	 * This button only changes the icon. Both click handlers are empty, so clicking it does
	 * nothing.
	 */
	@Override
	public void applyButtonPresets(IconBuilder<CustomMenuContext> builder) {
		// Apply dynamic icon properties for the button
		final MythicRPG plugin = MythicRPG.inst();
		// The archetype is looked up each time presets are applied. An unknown name keeps the
		// configured item.
		Optional<Archetype> o = plugin.getArchetypeManager().getArchetype(this.archetypeName);
		if (o.isEmpty())
			return; // Unknown archetype, leave the button unchanged

		Archetype archetype = o.get();
		// Sets the icon for the picked archetype
		builder.item(archetype.getIcon());
	}

	@Override
	public void leftClick(CustomMenuContext ctx, Player sender) {
	}

	@Override
	public void rightClick(CustomMenuContext ctx, Player sender) {

	}
}
