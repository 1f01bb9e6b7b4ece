package io.lumine.mythicrpg.menus;

import io.lumine.mythic.bukkit.utils.menu.EditableIcon;
import io.lumine.mythic.bukkit.utils.menu.Icon;
import io.lumine.mythic.bukkit.utils.menu.IconBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * Shared rendering and conditional-line logic for dynamic menu entries.
 *
 * <h2>Conditional lines ({@code {name}} flags)</h2>
 * A lore line prefixed with a boolean placeholder is kept (with the flag removed) when
 * {@code true} and dropped entirely when {@code false}:
 * <pre>
 * - "{hasArmor}&amp;7Armor:&amp;f {armorPieces}"
 * </pre>
 *
 * <h2>List expansion</h2>
 * A line carrying a {@link java.util.Collection} placeholder expands into one line per
 * element, each element substituted in.
 */
public class MenuEntryTemplate<T> {

    private final Icon<T> base;
    private final String display;
    private final List<String> lore;

    /**
     * Base icon, display and lore are captured once here, so later config changes need a new
     * template.
     */
    public MenuEntryTemplate(EditableIcon<T> template) {
        this.base = template.getBuilder().build();
        this.display = template.getConfigurationSection().getString("Display", "");
        this.lore = template.getConfigurationSection().getStringList("Lore");
    }

    /**
     * Builds an entry icon from this template, filling the display and lore with the
     * supplied placeholder values.
     */
    public IconBuilder<T> create(Function<T, Map<String, ?>> placeholders) {
        // The placeholder function runs once for the name and again for the lore. Both calls
        // should return the same values.
        return IconBuilder.create()
                .baseIcon(base)
                .name(ctx -> render(display, placeholders.apply(ctx)))
                .lore(ctx -> renderLore(lore, placeholders.apply(ctx)));
    }

    // === Plain {token} rendering ===

    static String render(String line, Map<String, ?> placeholders) {
        for (Map.Entry<String, ?> entry : placeholders.entrySet()) {
            // Boolean placeholders are flag-only values, and Collections are expanded by
            // expand() -- never substituted verbatim via String.valueOf().
            if (entry.getValue() instanceof Boolean || entry.getValue() instanceof Collection<?>) continue;
            // Entries are applied in map iteration order. If a value contains another "{token}",
            // whether that token gets replaced depends on that order.
            line = line.replace("{" + entry.getKey() + "}", String.valueOf(entry.getValue()));
        }
        return line;
    }

    // === Conditional lines & list expansion ===

    static List<String> renderLore(List<String> template, Map<String, ?> placeholders) {
        List<String> result = new ArrayList<>();
        for (String line : template) {
            String l = stripFlags(line, placeholders); // {hasArmor, ...}
            if (l == null) continue;                   // a false flag drops the line
            // Flags are stripped first, then scalar tokens are filled, then the list token is
            // expanded. For example, "{hasArmor}&7Armor: {pieces}" with hasArmor=true and
            // pieces=[Helmet, Boots] gives two lines: "&7Armor: Helmet" and "&7Armor: Boots".
            result.addAll(expand(render(l, placeholders), placeholders)); // {list} -> N lines
        }
        return result;
    }

    /**
     * Consecutively strips leading boolean flag placeholders. A {@code false} flag drops the
     * whole line (returns {@code null}); stripping stops at the first leading token that is not
     * a boolean placeholder.
     */
    private static String stripFlags(String line, Map<String, ?> placeholders) {
        while (line.startsWith("{")) {
            int end = line.indexOf('}');
            // An unclosed brace or a leading token that is not a boolean ends stripping, and the
            // line is kept. For example, "{level} ..." with level=5 goes on to render.
            if (end < 0 || !(placeholders.get(line.substring(1, end)) instanceof Boolean flag)) {
                return line;
            }
            // Returning null tells renderLore to drop the line.
            if (!flag) return null;
            line = line.substring(end + 1);
        }
        return line;
    }

    /**
     * Expands a line that holds a {@link Collection} placeholder into one line per element.
     * Single-valued lines pass through unchanged.
     */
    private static List<String> expand(String line, Map<String, ?> placeholders) {
        for (Map.Entry<String, ?> entry : placeholders.entrySet()) {
            String token = "{" + entry.getKey() + "}";
            // Only the first collection token found in the line is expanded; any other collection
            // token stays literal. An empty collection produces no lines, so the line disappears.
            if (entry.getValue() instanceof Collection<?> col && line.contains(token)) {
                return col.stream().map(v -> line.replace(token, String.valueOf(v))).toList();
            }
        }
        return List.of(line);
    }
}
