/*
 * Replaces one slot in the menu the caster currently has open with an icon taken by name from that
 * menu's own builder. It acts only when the open menu's holder is an `RPGMenu`. Otherwise it
 * returns INVALID_TARGET, and it returns INVALID_CONFIG when the builder has no icon under the
 * resolved name.
 */
package io.lumine.mythicrpg.skills.mechanics;

import io.lumine.mythic.api.skills.INoTargetSkill;
import io.lumine.mythic.api.skills.SkillMetadata;
import io.lumine.mythic.api.skills.SkillResult;
import io.lumine.mythic.api.skills.ThreadSafetyLevel;
import io.lumine.mythic.api.skills.placeholders.PlaceholderInt;
import io.lumine.mythic.api.skills.placeholders.PlaceholderString;
import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.events.MythicMechanicLoadEvent;
import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.MenuHelper;
import io.lumine.mythic.core.utils.annotations.MythicMechanic;
import io.lumine.mythicrpg.MythicRPG;
import io.lumine.mythicrpg.menus.RPGMenu;
import io.lumine.mythicrpg.skills.SorceryMechanic;

@MythicMechanic(name = "SetCustomMenuButton", description = "Opens a custom menu")
public class SetCustomMenuButtonMechanic extends SorceryMechanic implements INoTargetSkill {

	private PlaceholderInt slot;
	private PlaceholderString icon;

	public SetCustomMenuButtonMechanic(MythicRPG plugin, MythicMechanicLoadEvent loader) {
		super(plugin);

		var mlc = loader.getConfig();
		// The slot defaults to 0 and the icon name defaults to "default", and both are resolved
		// per cast.
		this.slot = mlc.getPlaceholderInteger(new String[] {"slot", "s"}, 0);
		this.icon = mlc.getPlaceholderString(new String[] {"icon", "i"}, "default");
	}

	@Override
	public SkillResult cast(SkillMetadata data) {
		// `MenuHelper` works on the Bukkit player, so the caster is adapted before the open menu
		// is fetched.
		var player = BukkitAdapter.adapt(data.getCaster().getEntity().asPlayer());
		var openMenu = MenuHelper.getOpenMenu(player);

		// A menu with a null holder, or with a holder of any other type, is rejected.
		if (!(openMenu.getMenu().getHolder() != null && openMenu.getMenu().getHolder() instanceof RPGMenu rpgMenu)) {
			return SkillResult.INVALID_TARGET;
		}

		// The icon name is looked up in the builder of the currently open menu, so the same name
		// can give different icons in different menus.
		var icon = openMenu.getMenu().getBuilder().getIcon(this.icon.get(data));
		if (icon == null || icon.isEmpty()) {
			return SkillResult.INVALID_CONFIG;
		}

		this.setIcon(data, openMenu, this.slot.get(data), icon.get());
		return SkillResult.SUCCESS;
	}

	/**
	 * Builds a fresh icon from the editable icon's builder and puts it into the open menu at the
	 * configured slot resolved from the skill metadata.
	 */
	private <T> void setIcon(SkillMetadata data, MenuHelper.OpenMenu openMenu, int slot, EditableIcon<T> editableIcon) {
		var icon = editableIcon.getBuilder().build();
		openMenu.setIcon(this.slot.get(data), icon);
	}

	@Override
	public ThreadSafetyLevel getThreadSafetyLevel() {
		return ThreadSafetyLevel.SYNC_ONLY;
	}


	@Override
	public boolean getTargetsSpectators() {
		// Spectator and creative players are not excluded.
		return true;
	}

	@Override
	public boolean getTargetsCreatives() {
		return true;
	}
}
