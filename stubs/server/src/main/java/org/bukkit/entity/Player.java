// Stand-in for the game server's player: an online human that prints what it would see ("[Name] kind: text").
package org.bukkit.entity;

import net.kyori.adventure.sound.Sound;
import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;
import org.bukkit.*;
import org.bukkit.event.player.*;
import org.bukkit.inventory.*;
import org.bukkit.plugin.Plugin;
import java.util.*;

public class Player extends HumanEntity implements OfflinePlayer {
    private final String name;
    private final Set<UUID> hidden = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Boolean> permissions = new java.util.concurrent.ConcurrentHashMap<>();
    private int level; private float exp; private int totalExp; private boolean sneaking; private Component displayName;

    public Player(String name, UUID uuid, Location location) { super(EntityType.PLAYER, uuid, location); this.name = name; }

    @Override public String getName() { return name; }
    public Component displayName() { return displayName == null ? Component.text(name) : displayName; }
    public void displayName(Component c) { displayName = c; }
    public String getDisplayName() { return Server.toLegacy(displayName()); }
    @Override public Player getPlayer() { return isOnline() ? this : null; }
    @Override public boolean isOnline() { return Bukkit.getServer() != null && Bukkit.getServer().getPlayer(getUniqueId()) == this; }
    @Override public boolean isValid() { return isOnline() && !isDead(); }

    // ---- permissions: operators have every one
    @Override public boolean isOp() { return OfflinePlayer.super.isOp(); }
    @Override public void setOp(boolean op) { OfflinePlayer.super.setOp(op); }
    @Override public boolean hasPermission(String perm) { Boolean b = permissions.get(perm); return b != null ? b : Bukkit.getServer().permissionDefault(perm, isOp()); }
    @Override public boolean isPermissionSet(String perm) { return permissions.containsKey(perm); }
    /** Grants or denies one permission (what a permissions plug-in would do). */
    public void setPermission(String perm, boolean value) { permissions.put(perm, value); }

    // ---- what the player sees: printed as "[Name] kind: text" and kept for tests in seen()
    private final List<String> seen = Collections.synchronizedList(new ArrayList<>());
    private void show(String kind, String text) { seen.add(kind + ": " + text); Server.print(name, kind, text); }
    /** Everything shown to this player so far, as "kind: text" lines (chat, actionbar, title, sound, inventory, slot N, hotbar slot N, kicked). */
    public List<String> seen() { synchronized (seen) { return new ArrayList<>(seen); } }
    @Override public void sendMessage(String message) { show("chat", Server.legacyToPlain(message)); }
    @Override public void sendMessage(Component message) { show("chat", Server.plain(message)); }
    @Override public void sendActionBar(Component message) { show("actionbar", Server.plain(message)); }
    public void sendActionBar(String message) { show("actionbar", Server.legacyToPlain(message)); }
    @Override public void showTitle(Title title) { show("title", Server.plain(title.title()) + " | " + Server.plain(title.subtitle())); }
    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        show("title", Server.legacyToPlain(title == null ? "" : title) + " | " + Server.legacyToPlain(subtitle == null ? "" : subtitle));
    }
    @Override public void playSound(Sound sound) { show("sound", sound.name().asString()); }
    public void playSound(Location loc, String sound, float volume, float pitch) { show("sound", sound); }
    @Override protected void shown(InventoryView v) {
        show("inventory", v.getTitle());
        Inventory top = v.getTopInventory();
        for (int i = 0; i < top.getSize(); i++) if (top.getItem(i) != null && !top.getItem(i).getType().isAir()) showItem("slot " + i, top.getItem(i));
    }
    /** Shows one item as "TYPE xAMOUNT "name" | lore", or "empty". */
    public void showItem(String kind, ItemStack it) {
        if (it == null || it.getType().isAir()) { show(kind, "empty"); return; }
        StringBuilder sb = new StringBuilder(it.getType() + " x" + it.getAmount());
        if (it.hasItemMeta() && it.getItemMeta().hasDisplayName()) sb.append(" \"").append(Server.plain(it.getItemMeta().displayName())).append('"');
        if (it.hasItemMeta() && it.getItemMeta().hasLore()) for (Component l : it.getItemMeta().lore()) sb.append(" | ").append(Server.plain(l));
        show(kind, sb.toString());
    }
    /** Resends the real hot-bar items, replacing any client-only ones. */
    public void updateInventory() { for (int i = 0; i < 9; i++) showItem("hotbar slot " + i, getInventory().getItem(i)); }

    /** Clicks a raw slot of the open view (top inventory first): fires the click event, then moves items as a client would. */
    public org.bukkit.event.inventory.InventoryClickEvent click(int rawSlot, org.bukkit.event.inventory.ClickType type) { return click(rawSlot, type, -1); }
    /** The same with a number key (0 to 8) pressed over the slot: it swaps with that hotbar slot. */
    public org.bukkit.event.inventory.InventoryClickEvent click(int rawSlot, org.bukkit.event.inventory.ClickType type, int key) {
        InventoryView v = getOpenInventory();
        ItemStack slot = v.getItem(rawSlot), cursor = getItemOnCursor();
        boolean hasSlot = slot != null && !slot.getType().isAir(), hasCursor = !cursor.getType().isAir();
        org.bukkit.event.inventory.InventoryAction a = type.isShiftClick() ? (hasSlot ? org.bukkit.event.inventory.InventoryAction.MOVE_TO_OTHER_INVENTORY : org.bukkit.event.inventory.InventoryAction.NOTHING)
                : hasSlot && hasCursor ? org.bukkit.event.inventory.InventoryAction.SWAP_WITH_CURSOR : hasSlot ? org.bukkit.event.inventory.InventoryAction.PICKUP_ALL
                : hasCursor ? org.bukkit.event.inventory.InventoryAction.PLACE_ALL : org.bukkit.event.inventory.InventoryAction.NOTHING;
        if (key >= 0) a = org.bukkit.event.inventory.InventoryAction.HOTBAR_SWAP;
        org.bukkit.event.inventory.InventoryClickEvent e = new org.bukkit.event.inventory.InventoryClickEvent(v,
                v.getInventory(rawSlot) == v.getBottomInventory() && v.convertSlot(rawSlot) < 9 ? org.bukkit.event.inventory.InventoryType.SlotType.QUICKBAR : org.bukkit.event.inventory.InventoryType.SlotType.CONTAINER,
                rawSlot, type, a, key);
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled() || getOpenInventory().getTopInventory() != v.getTopInventory()) return e;
        switch (a) {
            case MOVE_TO_OTHER_INVENTORY -> {
                Inventory other = v.getInventory(rawSlot) == v.getTopInventory() ? v.getBottomInventory() : v.getTopInventory();
                v.setItem(rawSlot, other.addItem(slot).get(0));
            }
            case HOTBAR_SWAP -> { v.setItem(rawSlot, getInventory().getItem(key)); getInventory().setItem(key, slot); }
            case PICKUP_ALL, PLACE_ALL, SWAP_WITH_CURSOR -> { v.setItem(rawSlot, hasCursor ? cursor : null); setItemOnCursor(hasSlot ? slot : null); }
            default -> {}
        }
        return e;
    }
    public void kick(Component reason) { show("kicked", Server.plain(reason)); Bukkit.getServer().quit(name); }

    // ---- experience
    public int getLevel() { return level; }
    public void setLevel(int level) { this.level = level; }
    public float getExp() { return exp; }
    public void setExp(float exp) { this.exp = exp; }
    public int getTotalExperience() { return totalExp; }
    public void setTotalExperience(int xp) { totalExp = xp; }
    /** Points needed for the next level (the vanilla curve). */
    public int getExpToLevel() { return level >= 30 ? 112 + (level - 30) * 9 : level >= 15 ? 37 + (level - 15) * 5 : 7 + level * 2; }
    public void giveExp(int amount) {
        PlayerExpChangeEvent e = new PlayerExpChangeEvent(this, amount);
        Bukkit.getPluginManager().callEvent(e);
        amount = e.getAmount();
        totalExp += amount;
        exp += (float) amount / getExpToLevel();
        // Only levels up here, so a negative amount leaves exp below zero; the server lowers the
        // level instead and keeps the total experience at or above zero. Unlike the server's
        // giveExp, this also fires the experience-change event, which the server fires only for
        // picked-up orbs.
        while (exp >= 1) { exp = (exp - 1) * getExpToLevel(); level++; exp /= getExpToLevel(); }
    }

    // ---- state
    public boolean isHandRaised() { return false; }
    public boolean isSneaking() { return sneaking; }
    public void setSneaking(boolean s) { sneaking = s; }
    @Override public void setGameMode(GameMode mode) {
        if (mode == getGameMode()) return;
        PlayerGameModeChangeEvent e = new PlayerGameModeChangeEvent(this, mode);
        Bukkit.getPluginManager().callEvent(e);
        if (!e.isCancelled()) super.setGameMode(mode);
    }
    public void hideEntity(Plugin plugin, Entity e) { hidden.add(e.getUniqueId()); }
    public void showEntity(Plugin plugin, Entity e) { hidden.remove(e.getUniqueId()); }
    public boolean canSee(Entity e) { return !hidden.contains(e.getUniqueId()); }

    /** Types a command line (without the leading slash) as this player. */
    public boolean performCommand(String command) { return Bukkit.getServer().dispatchCommand(this, command); }
    /** Says something in chat (fires the chat event). */
    public void chat(String message) {
        // A line starting with '/' runs straight as a command here, with no command-preprocess
        // event, which the server fires for commands typed in chat.
        if (message.startsWith("/")) performCommand(message.substring(1)); else Bukkit.getServer().chat(this, message);
    }

    /** The player dies: death event (drops = the inventory, level and experience reset, orbs of 7 per level up to 100),
     *  then the inventory is cleared and the drops fall unless kept; the player respawns at once (respawn event). */
    @Override protected void die() {
        List<ItemStack> drops = new ArrayList<>();
        for (ItemStack i : getInventory().getContents()) if (i != null && !i.getType().isAir()) drops.add(i.clone());
        org.bukkit.event.entity.PlayerDeathEvent e = new org.bukkit.event.entity.PlayerDeathEvent(this, drops, Component.text(name + " died"), false, false, 0, 0, 0);
        e.setDroppedExp(Math.min(level * 7, 100));
        Bukkit.getPluginManager().callEvent(e);
        if (e.isCancelled()) { health = 1; return; }
        if (!e.getKeepInventory()) { getInventory().clear(); for (ItemStack i : e.getDrops()) getWorld().dropItemNaturally(getLocation(), i); }
        if (!e.getKeepLevel()) { level = e.getNewLevel(); totalExp = e.getNewTotalExp(); exp = (float) e.getNewExp() / getExpToLevel(); }
        // Printed once under "Server" here and not sent to the players, to whom the server
        // broadcasts the death message.
        if (e.deathMessage() != null) Server.print("Server", "chat", Server.plain(e.deathMessage()));
        // Respawns at once here, at the world spawn; on the server a dead player stays dead until
        // the client asks to respawn, and only then is the respawn event fired, with a bed or
        // anchor location where one is set.
        PlayerRespawnEvent r = new PlayerRespawnEvent(this, getWorld().getSpawnLocation());
        Bukkit.getPluginManager().callEvent(r);
        setHealth(getMaxHealth());
        teleport(r.getRespawnLocation());
    }
    @Override public String toString() { return "Player{" + name + "}"; }
}
