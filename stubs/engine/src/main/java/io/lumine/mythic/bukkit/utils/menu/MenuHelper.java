// Stand-in for the utility library's menu helper: opens menus as server inventories, tracks each player's open menu and routes its clicks.
package io.lumine.mythic.bukkit.utils.menu;

import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.text.Text;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;

public final class MenuHelper {

    private static final Map<UUID, OpenMenu<?>> OPEN = new ConcurrentHashMap<>();
    /** Stands for "no menu open": its menu has no holder and no icons. */
    private static final OpenMenu<Object> NONE = new OpenMenu<>(null,
            new EditableMenuBuilder<>(new YamlConfiguration()).getBuilder(), null, List.of());

    private MenuHelper() {
    }

    /** The menu the player has open, or an empty one without holder when none is. */
    public static OpenMenu<?> getOpenMenu(Player player) {
        return OPEN.getOrDefault(player.getUniqueId(), NONE);
    }

    static <T> void open(Player player, Menu<T> menu, T context, List<? extends MenuData<T>> data) {
        OpenMenu<T> open = new OpenMenu<>(player, menu, context, data);
        player.openInventory(open.inventory);
        OpenMenu<?> previous = OPEN.put(player.getUniqueId(), open);
        if (previous != null) previous.closed();
        open.listen();
    }

    /** One player's view of a menu: the inventory, the context, the listed entries and the page. */
    public static class OpenMenu<T> {

        private final Player player;
        private final Menu<T> menu;
        private final T context;
        private final List<? extends MenuData<T>> data;
        private final Inventory inventory;
        private final List<Integer> pagedSlots = new ArrayList<>();
        private final Map<Integer, Icon<T>> icons = new ConcurrentHashMap<>();
        private final List<Terminable> subscriptions = new ArrayList<>();
        private int page;

        OpenMenu(Player player, Menu<T> menu, T context, List<? extends MenuData<T>> data) {
            this.player = player;
            this.menu = menu;
            this.context = context;
            this.data = data;
            for (int slot = 0; slot < menu.getSize(); slot++) {
                if (menu.charAt(slot) == '.') pagedSlots.add(slot);
            }
            this.inventory = player == null ? null
                    : Bukkit.createInventory(null, menu.getSize(), Text.colorizeLegacy(menu.getTitle()));
            if (player != null) render();
        }

        public Menu<T> getMenu() {
            return menu;
        }

        /** Puts an icon into a slot of this open menu and draws it. */
        public void setIcon(int slot, Icon<T> icon) {
            if (inventory == null || slot < 0 || slot >= inventory.getSize()) return;
            icons.put(slot, icon);
            draw(slot, icon);
        }

        /** Clicks in the top inventory are cancelled and run the icon's handler; closing or quitting ends the view. */
        private void listen() {
            UUID id = player.getUniqueId();
            subscriptions.add(Events.subscribe(InventoryClickEvent.class)
                    .filter(e -> e.getWhoClicked().getUniqueId().equals(id) && e.getView().getTopInventory() == inventory)
                    .handler(e -> {
                        e.setCancelled(true);
                        if (e.getRawSlot() >= 0 && e.getRawSlot() < inventory.getSize()) click(e.getRawSlot(), e.isRightClick());
                    }));
            subscriptions.add(Events.subscribe(InventoryCloseEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(id) && e.getInventory() == inventory)
                    .handler(e -> end()));
            subscriptions.add(Events.subscribe(PlayerQuitEvent.class)
                    .filter(e -> e.getPlayer().getUniqueId().equals(id))
                    .handler(e -> end()));
        }

        private void end() {
            OPEN.remove(player.getUniqueId(), this);
            closed();
        }

        private void closed() {
            subscriptions.forEach(Terminable::terminate);
            subscriptions.clear();
        }

        /** Places the file's keyed icons and the current page of entries, then draws everything. */
        private void render() {
            icons.clear();
            for (int slot = 0; slot < menu.getSize(); slot++) {
                char key = menu.charAt(slot);
                if (key == ' ' || key == '.') continue;
                final int at = slot;
                menu.getBuilder().getIcon(key).ifPresent(icon -> icons.put(at, icon.getBuilder().build()));
            }
            int first = page * pagedSlots.size();
            for (int i = 0; i < pagedSlots.size() && first + i < data.size(); i++) {
                icons.put(pagedSlots.get(i), data.get(first + i).getIcon());
            }
            inventory.clear();
            icons.forEach(this::draw);
        }

        private void draw(int slot, Icon<T> icon) {
            inventory.setItem(slot, icon.render(icon.context(context, player)));
        }

        void turnPage(int delta) {
            if (inventory == null) return;
            int pages = pagedSlots.isEmpty() ? 1 : Math.max(1, (data.size() + pagedSlots.size() - 1) / pagedSlots.size());
            int target = Math.max(0, Math.min(pages - 1, page + delta));
            if (target == page) return;
            page = target;
            render();
        }

        private void click(int slot, boolean right) {
            Icon<T> icon = icons.get(slot);
            if (icon == null) return;
            icon.click(icon.context(context, player), player, right);
            if (!menu.isStatic() && OPEN.get(player.getUniqueId()) == this) icons.forEach(this::draw);
        }
    }
}
