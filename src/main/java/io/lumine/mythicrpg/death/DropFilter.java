/*
 * Turns one drop-list line of the form "Type: values" into one of three matchers and tests item
 * stacks against it. parse splits at the first colon, lower-cases the type and hands the value
 * text to a per-type builder. Material and MythicItem values are split on commas, blank entries
 * are skipped, and the builder fails if nothing is left. At death time, MaterialFilter checks the
 * stack's Material, MythicItemFilter asks MythicBukkit's item manager for the stack's Mythic type
 * id, and NbtFilter scans the item's persistent data keys.
 */
package io.lumine.mythicrpg.death;

import io.lumine.mythic.bukkit.MythicBukkit;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;

/**
 * A single filter inside a drop-list line (e.g. {@code - Material: WOLF_SPAWN_EGG} or
 * {@code - MythicItem: LANCER_*}). Returns {@code true} when the given stack matches.
 */
public sealed interface DropFilter permits
        DropFilter.MaterialFilter,
        DropFilter.MythicItemFilter,
        DropFilter.NbtFilter {

    /**
     * Each of the three implementations returns false for a null stack instead of throwing.
     */
    boolean test(ItemStack stack);

    /**
     * Parse a single {@code <Type>: <value>} line. The value can be a comma-separated list.
     * Throws {@link IllegalArgumentException} on malformed input.
     */
    static DropFilter parse(String line) {
        if (line == null) throw new IllegalArgumentException("filter line is null");
        String trimmed = line.trim();
        // Only the first colon splits the line, so later colons stay in the value. A result of -1
        // (no colon) or 0 (": STONE", empty type) is rejected.
        int colon = trimmed.indexOf(':');
        if (colon <= 0) {
            throw new IllegalArgumentException("expected '<Type>: <values>' but got '" + trimmed + "'");
        }
        // Lower-casing makes "Material", "MATERIAL" and "material" select the same case below.
        String type = trimmed.substring(0, colon).trim().toLowerCase(Locale.ROOT);
        String rest = trimmed.substring(colon + 1).trim();
        if (rest.isEmpty()) {
            throw new IllegalArgumentException("filter '" + type + "' has empty value list");
        }
        return switch (type) {
            case "material" -> parseMaterialFilter(rest);
            case "mythicitem" -> parseMythicItemFilter(rest);
            // The whole remainder, commas included, becomes the single key compared by NbtFilter.
            case "nbttag" -> new NbtFilter(rest);
            default -> throw new IllegalArgumentException(
                    "unknown filter type '" + type + "' (expected Material / MythicItem / NbtTag)");
        };
    }

    private static MaterialFilter parseMaterialFilter(String rest) {
        EnumSet<Material> materials = EnumSet.noneOf(Material.class);
        for (String token : rest.split(",")) {
            String name = token.trim().toUpperCase(Locale.ROOT);
            // Blank tokens are skipped, so "STONE,,DIRT," parses as two materials; "," alone
            // yields none and fails below.
            if (name.isEmpty()) continue;
            Material mat = Material.matchMaterial(name);
            if (mat == null) {
                // One unknown name fails the whole line rather than being dropped.
                throw new IllegalArgumentException("unknown material '" + name + "'");
            }
            materials.add(mat);
        }
        if (materials.isEmpty()) {
            throw new IllegalArgumentException("no materials parsed from '" + rest + "'");
        }
        return new MaterialFilter(materials);
    }

    private static MythicItemFilter parseMythicItemFilter(String rest) {
        Set<String> ids = new HashSet<>();
        Set<String> prefixes = new HashSet<>();
        for (String token : rest.split(",")) {
            String id = token.trim();
            if (id.isEmpty()) continue;
            // A trailing "*" makes a prefix: "LANCER_*" matches any id starting with "LANCER_",
            // and a lone "*" gives an empty prefix that matches every Mythic item.
            if (id.endsWith("*")) {
                prefixes.add(id.substring(0, id.length() - 1).toUpperCase(Locale.ROOT));
            } else {
                // Ids and prefixes are stored upper-case and test upper-cases the item's type, so
                // matching ignores case.
                ids.add(id.toUpperCase(Locale.ROOT));
            }
        }
        if (ids.isEmpty() && prefixes.isEmpty()) {
            throw new IllegalArgumentException("no mythic item ids parsed from '" + rest + "'");
        }
        return new MythicItemFilter(ids, prefixes);
    }

    // ───── Concrete filters ─────

    record MaterialFilter(EnumSet<Material> materials) implements DropFilter {
        @Override
        public boolean test(ItemStack stack) {
            return stack != null && materials.contains(stack.getType());
        }
    }

    record MythicItemFilter(Set<String> ids, Set<String> prefixes) implements DropFilter {
        @Override
        public boolean test(ItemStack stack) {
            if (stack == null) return false;
            MythicBukkit mb = MythicBukkit.inst();
            String maybe = mb.getItemManager().getMythicTypeFromItem(stack);
            // A null type means the stack carries no Mythic item id, so it cannot match.
            if (maybe == null) return false;
            String id = maybe.toUpperCase(Locale.ROOT);
            if (ids.contains(id)) return true;
            // Prefixes are checked one by one only after the exact-id set lookup misses.
            for (String prefix : prefixes) {
                if (id.startsWith(prefix)) return true;
            }
            return false;
        }
    }

    /**
     * Returns true when the stack has any PDC entry whose key path (namespace ignored) matches
     * the configured tag id, case-insensitively.
     */
    record NbtFilter(String pdcKey) implements DropFilter {
        @Override
        public boolean test(ItemStack stack) {
            if (stack == null || !stack.hasItemMeta()) return false;
            ItemMeta meta = stack.getItemMeta();
            if (meta == null) return false;
            PersistentDataContainer pdc = meta.getPersistentDataContainer();
            for (NamespacedKey key : pdc.getKeys()) {
                if (key.getKey().equalsIgnoreCase(pdcKey)) {
                    return true;
                }
            }
            return false;
        }
    }
}
