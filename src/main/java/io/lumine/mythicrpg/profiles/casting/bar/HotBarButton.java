/*
 * Drives one hotbar key. Its icon is either a placeholder pane for an empty key, or the skill's
 * icon with a colorized name and lore made of a header line and the skill description. click()
 * casts the skill, and when the skill then reports a cooldown above zero, an inner tracker starts.
 * Once per 20 ticks the tracker overwrites that key on the player's client with a fake copy of the
 * icon whose stack amount shows the remaining cooldown. refreshCooldown can start a tracker too,
 * and disable() stops it.
 */
package io.lumine.mythicrpg.profiles.casting.bar;

import io.lumine.mythic.bukkit.BukkitAdapter;
import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.utils.Schedulers;
import io.lumine.mythic.bukkit.utils.tasks.Task;
import io.lumine.mythic.bukkit.utils.terminable.Terminable;
import io.lumine.mythic.bukkit.utils.text.Text;
import io.lumine.mythicrpg.profiles.Profile;
import io.lumine.mythicrpg.profiles.casting.LearnedSkill;
import io.lumine.mythicrpg.profiles.casting.QuickCastDisplayLocation;
import io.papermc.paper.datacomponent.DataComponentTypes;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * A HotBarButton represents a button, representing a specific ability,
 * within the HotBar.
 *
 */
public class HotBarButton {
    private HotBar actionBar;
    private LearnedSkill skill;
    private ItemStack icon; //tangible item to represent in ItemBar ActionBar mode
    private String unicodeIcon; //unicode icon to represent in TextBar ActionBar mode
    private int slot; //slot of button in the actionbar, 1 through N
    /**
     * Null while no tracker is assigned; refreshCooldown starts one only while this is null, and
     * disable() resets it to null.
     */
    private ActionBarButtonCooldownTracker cooldownTracker = null;
    /**
     * First lore line on every bound button's icon, above the description lines.
     */
    public static final String buttonLore = "" + ChatColor.DARK_GRAY + "Spell Binding";

    public HotBarButton(HotBar actionBar, LearnedSkill skill, int slot) {
        this.actionBar = actionBar;
        this.skill = skill;
        this.slot = slot;

        // An empty key gets a white glass pane with a gray name and no lore, and the constructor
        // stops here.
        if (skill == null) {
            this.icon = new ItemStack(Material.WHITE_STAINED_GLASS_PANE);
            ItemMeta im = this.icon.getItemMeta();
            im.setDisplayName(Text.colorizeLegacy("<gray>Empty ActionBar Slot"));
            this.icon.setItemMeta(im);
            return;
        }

        // The amount is forced to 1; the cooldown tracker later reuses the stack amount as its
        // countdown.
        this.icon = skill.getSkill().getIcon().build();
        this.icon.setAmount(1);
        ItemMeta im = this.icon.getItemMeta();
        im.setDisplayName(ChatColor.translateAlternateColorCodes('&', skill.getSkill().getDisplayName()));
        List<String> lore = new ArrayList<>();
        lore.add(buttonLore);
        for (String s : skill.getSkill().getDescription(skill))
            lore.add(ChatColor.translateAlternateColorCodes('&', s));
        im.setLore(lore);
        this.icon.setItemMeta(im);
    }

    public HotBar getParentBar() {
        return actionBar;
    }

    /**
     * Casts the bound skill when the button is clicked.
     */
    public void click() {
        // Empty buttons do nothing, and the skill runs only while the player is online. A tracker
        // starts only if the skill reports a cooldown after it ran.
        if (skill == null) return;
        if (actionBar.getProfile().getPlayer().isOnline()) {
            skill.executeAsActive();
            if (skill.getSkill().getMythicSkill().getCooldown(this.actionBar.getProfile().getPlayerData()) > 0) {
                cooldownTracker = new ActionBarButtonCooldownTracker(this);
            }
        }
    }

    /**
     * Returns true only when it starts a new tracker. An empty button, a missing or offline
     * player, no cooldown, or an existing tracker all give false.
     */
    public boolean refreshCooldown() {
        if (skill == null) return false;

        if (actionBar.getProfile().getPlayer() == null)
            return false;

        if (!actionBar.getProfile().getPlayer().isOnline())
            return false;

        if (skill.getSkill().getMythicSkill().getCooldown(this.actionBar.getProfile().getPlayerData()) > 0) {
            if (cooldownTracker != null)
                return false;

            cooldownTracker = new ActionBarButtonCooldownTracker(this);
            return true;
        } else
            return false;
    }

    /**
     * Stops any running tracker and clears the reference; safe to call on a button without one.
     */
    public void disable() {
        if (cooldownTracker != null)
            cooldownTracker.terminate();
        cooldownTracker = null;
    }

    /**
     * Returns the HotBar this button belongs to.
     *
     * @return the parent HotBar
     */
    public HotBar getActionBar() {
        return actionBar;
    }

    /** Returns the skill this button is bound to. */
    public LearnedSkill getSkill() {
        return skill;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public String getUnicodeIcon() {
        return unicodeIcon;
    }

    public int getSlot() {
        return slot;
    }

    class ActionBarButtonCooldownTracker implements Runnable, Terminable {

        private HotBarButton button;
        private Profile player;
        private Task task;

        public ActionBarButtonCooldownTracker(HotBarButton button) {
            this.button = button;
            this.player = button.getParentBar().getProfile();
            // Repeats on the main thread every 20 ticks, starting with no delay.
            this.task = Schedulers.sync().runRepeating(this, 0L, 20L);
        }

        @Override
        public void run() {

            // The cooldown is truncated to an int (3.7 becomes 3). Below 1 the tracker terminates
            // but still shows 1 on this last run; above 99 it is capped at 99 to fit the stack
            // size set below.
            int cooldown = (int) button.getSkill().getSkill().getMythicSkill().getCooldown(player.getPlayerData());
            if (cooldown < 1) {
                this.terminate();
                cooldown = 1;
            } else if (cooldown > 99)
                cooldown = 99;
            // These checks come after the termination check, so an expired tracker stops even
            // while the bar is hidden or not in item-bar mode.
            if (button.actionBar.isHidden())
                return;

            if (button.actionBar.getManager().getBarType() != QuickCastDisplayLocation.ITEM_BAR)
                return;

            if (cooldown == 0)
                cooldown = 1;
            Player player = this.player.getPlayer();
            ItemStack item = button.getIcon();
            // Raising the max stack size data component to 99 lets the amount go past the item's
            // normal stack limit. This changes the button's own icon.
            item.setData(DataComponentTypes.MAX_STACK_SIZE, 99);
            item.setAmount(cooldown);
            // The fake item is sent only to this player. The 1-based button slot becomes a
            // zero-based inventory index.
            MythicBukkit.inst().getVolatileCodeHandler().getEntityHandler().sendPlayerFakeInventoryItem(BukkitAdapter.adapt(player), item, slot - 1);
        }

        @Override
        public void close() throws Exception {

            // Stops the repeating task; called through terminate(), including from run() when the
            // cooldown ends.
            this.task.terminate();

        }

    }
}
