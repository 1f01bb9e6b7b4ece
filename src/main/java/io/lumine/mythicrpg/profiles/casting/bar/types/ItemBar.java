/*
 * Draws quick-cast buttons as client-side fake hotbar items. sendSpellButtons asks the source for
 * the icon of each slot from 1 to getMaxSlots and sends every non-null icon to inventory slot i-1.
 * show sends the icons once, then resends them one tick after this player picks an item, picks one
 * up or clicks in an inventory. hide calls updateInventory so the client receives the real
 * contents again.
 */
package io.lumine.mythicrpg.profiles.casting.bar.types;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythicrpg.profiles.casting.overlay.BaseCastingOverlay;
import io.lumine.mythicrpg.profiles.casting.overlay.CastingOverlayItemSource;
import io.papermc.paper.event.player.PlayerPickItemEvent;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityPickupItemEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ItemBar extends BaseCastingOverlay {
	private final Player player;
	private final CastingOverlayItemSource source;

	public ItemBar(Player player, CastingOverlayItemSource source) {
	  this.player = player;
	  this.source = source;
	}

	@Override
	public boolean show() {
	  this.sendSpellButtons();
	  // Each listener filters on this overlay's player, and the resend runs on the async scheduler
	  // one tick after the event.
	  Events.subscribe(PlayerPickItemEvent.class).filter((event) -> event.getPlayer().equals(this.player)).handler((event) -> Schedulers.async().runLater(this::sendSpellButtons, 1L)).bindWith(this);
	  Events.subscribe(EntityPickupItemEvent.class).filter((event) -> event.getEntity() instanceof Player).filter((event) -> event.getEntity().equals(this.player)).handler((event) -> Schedulers.async().runLater(this::sendSpellButtons, 1L)).bindWith(this);
	  Events.subscribe(InventoryClickEvent.class).filter((event) -> event.getWhoClicked().equals(this.player)).handler((event) -> Schedulers.async().runLater(this::sendSpellButtons, 1L)).bindWith(this);
	  return true;
	}

	public void hide() {
	  if (this.player == null) {
		return;
	  }
	  this.player.updateInventory();
	}

	private void sendSpellButtons() {
	  // Source slots are 1-based, so slot 1 is sent to inventory slot 0; a null icon leaves that
	  // slot untouched.
	  for(int i = 1; i <= this.source.getMaxSlots(); ++i) {
		ItemStack icon = this.source.getIcon(i);
		if (icon != null) {
		  MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().sendPlayerFakeInventoryItem(BukkitAdapter.adapt(this.player), icon, i - 1);
		}
	  }
	}
}
