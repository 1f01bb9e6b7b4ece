/*
 * Captures a player's storage, armor and off-hand items as cloned copies in State, turns them into
 * Base64 text through Bukkit object streams, and restores them. The format is a length-prefixed
 * storage array, a length-prefixed armor array, then the off-hand item. apply decodes first and
 * takes the current inventory as a rollback, then puts the rollback back if applying the decoded
 * state throws. Errors are logged and reported as null or false rather than thrown.
 */
package io.lumine.mythicrpg.profiles.inventory;

import io.lumine.mythic.core.logging.MythicLogger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Base64;
import java.util.Objects;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public final class PlayerInventorySnapshot {
    private static final int ARMOR_SLOTS = 4;

    private PlayerInventorySnapshot() {}

    /**
     * Returns null when the player is null, capture throws, or serialization fails.
     */
    public static String capture(Player player) {
        State state = captureState(player);
        return state == null ? null : state.encode();
    }

    /**
     * Returns false without touching the inventory if decoding or the rollback capture fails; the
     * rollback covers a failure part-way through, such as storage set but armor throwing.
     */
    public static boolean apply(Player player, String serialized) {
        State state = decode(serialized);
        State rollback = captureState(player);
        if (state == null || rollback == null) return false;
        if (state.apply(player)) return true;

        // The rollback's own result is ignored; false is returned either way.
        rollback.apply(player);
        return false;
    }

    public static State captureState(Player player) {
        if (player == null) return null;

        try {
            PlayerInventory inventory = player.getInventory();
            return new State(
                    inventory.getStorageContents(),
                    inventory.getArmorContents(),
                    inventory.getItemInOffHand());
        } catch (RuntimeException error) {
            MythicLogger.error("Failed to capture profile inventory: {0}", error.getMessage());
            return null;
        }
    }

    /**
     * Null or blank text decodes to 36 empty storage slots, 4 empty armor slots and no off-hand,
     * so applying it clears the inventory; corrupt text gives null.
     */
    public static State decode(String serialized) {
        if (serialized == null || serialized.isBlank()) {
            return new State(new ItemStack[36], new ItemStack[ARMOR_SLOTS], null);
        }

        try (ByteArrayInputStream bytes = new ByteArrayInputStream(Base64.getDecoder().decode(serialized));
             BukkitObjectInputStream input = new BukkitObjectInputStream(bytes)) {
            ItemStack[] storage = readItemArray(input, 36);
            ItemStack[] armor = readItemArray(input, ARMOR_SLOTS);
            ItemStack offhand = (ItemStack) input.readObject();
            return new State(storage, armor, offhand);
        } catch (Throwable error) {
            MythicLogger.error("Failed to decode profile inventory: {0}", error.getMessage());
            return null;
        }
    }

    /**
     * The constructor clones every item, so later changes to the live inventory or the passed
     * arrays do not alter the snapshot.
     */
    public static final class State {
        private final ItemStack[] storage;
        private final ItemStack[] armor;
        private final ItemStack offhand;

        private State(ItemStack[] storage, ItemStack[] armor, ItemStack offhand) {
            this.storage = copy(storage);
            this.armor = copy(armor);
            this.offhand = offhand == null ? null : offhand.clone();
        }

        public String encode() {
            return serialize(storage, armor, offhand);
        }

        /**
         * Compares a fresh capture item by item using ItemStack equality; false if that capture
         * fails.
         */
        public boolean matches(Player player) {
            State current = captureState(player);
            return current != null
                    && Arrays.equals(this.storage, current.storage)
                    && Arrays.equals(this.armor, current.armor)
                    && Objects.equals(this.offhand, current.offhand);
        }

        public boolean apply(Player player) {
            try {
                PlayerInventory inventory = player.getInventory();
                // Copies again so the snapshot stays reusable, then fits it to the inventory's
                // storage size: a 27-item array becomes 36 with nulls at the end, and a longer one
                // is cut short.
                inventory.setStorageContents(padTo(copy(storage), inventory.getStorageContents().length));
                inventory.setArmorContents(padTo(copy(armor), ARMOR_SLOTS));
                inventory.setItemInOffHand(offhand == null ? null : offhand.clone());
                return true;
            } catch (RuntimeException error) {
                MythicLogger.error("Failed to apply profile inventory: {0}", error.getMessage());
                return false;
            }
        }

        /**
         * Null elements stay null, but the array itself must not be null.
         */
        private static ItemStack[] copy(ItemStack[] items) {
            return Arrays.stream(items)
                    .map(item -> item == null ? null : item.clone())
                    .toArray(ItemStack[]::new);
        }
    }

    /**
     * Returns null when any write fails; flush runs before reading the bytes so buffered data is
     * included.
     */
    static String serialize(ItemStack[] storage, ItemStack[] armor, ItemStack offhand) {
        try (ByteArrayOutputStream bytes = new ByteArrayOutputStream();
             BukkitObjectOutputStream output = new BukkitObjectOutputStream(bytes)) {
            writeItemArray(output, storage);
            writeItemArray(output, armor);
            output.writeObject(offhand);
            output.flush();
            return Base64.getEncoder().encodeToString(bytes.toByteArray());
        } catch (Throwable error) {
            MythicLogger.error("Failed to serialize profile inventory: {0}", error.getMessage());
            return null;
        }
    }

    /**
     * A stored length above the limit, such as 40 for storage with limit 36, is rejected before
     * any array is allocated.
     */
    private static ItemStack[] readItemArray(BukkitObjectInputStream input, int limit) throws Exception {
        int length = input.readInt();
        if (length < 0 || length > limit) {
            throw new IllegalArgumentException("Invalid inventory length: " + length);
        }

        ItemStack[] items = new ItemStack[length];
        for (int index = 0; index < length; index++) {
            items[index] = (ItemStack) input.readObject();
        }
        return items;
    }

    private static void writeItemArray(BukkitObjectOutputStream output, ItemStack[] items) throws Exception {
        output.writeInt(items.length);
        for (ItemStack item : items) {
            output.writeObject(item);
        }
    }

    /**
     * Returns the same array when sizes already match, otherwise a new one truncated or padded
     * with nulls.
     */
    private static ItemStack[] padTo(ItemStack[] source, int length) {
        if (source.length == length) return source;
        ItemStack[] resized = new ItemStack[length];
        System.arraycopy(source, 0, resized, 0, Math.min(source.length, length));
        return resized;
    }
}
