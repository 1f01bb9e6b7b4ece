/*
 * Decides which archetype groups are enabled: select builds the set once, and allows then checks a
 * group name against it. Names are compared in upper case with Locale.ROOT, so "warrior" and
 * "WARRIOR" count as the same group.
 */
package io.lumine.mythicrpg.archetypes;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/** Orders groups with configured ones first, then the rest sorted; without premium only the first two are enabled. */
public record ArchetypeGroupAccessPolicy(Set<String> enabledGroups) {

    public ArchetypeGroupAccessPolicy {
        // Set.copyOf does not keep the insertion order that select built, so the stored set keeps
        // only membership.
        enabledGroups = Set.copyOf(enabledGroups);
    }

    public static ArchetypeGroupAccessPolicy select(
            boolean premium,
            Collection<String> discovered,
            Collection<String> configured
    ) {
        // Null and blank discovered names are dropped; the TreeSet keeps the rest sorted and
        // without duplicates.
        TreeSet<String> remaining = new TreeSet<>();
        for (String group : discovered) {
            if (group != null && !group.isBlank()) {
                remaining.add(group.toUpperCase(Locale.ROOT));
            }
        }

        LinkedHashSet<String> ordered = new LinkedHashSet<>();
        for (String group : configured) {
            // A configured name counts only if it was discovered: discovered b, c, a with
            // configured c, x gives the order C, A, B, and without premium only C and A are
            // enabled.
            if (group != null && remaining.remove(group.toUpperCase(Locale.ROOT))) {
                ordered.add(group.toUpperCase(Locale.ROOT));
            }
        }
        ordered.addAll(remaining);

        return new ArchetypeGroupAccessPolicy(new LinkedHashSet<>(
                ordered.stream().limit(premium ? Long.MAX_VALUE : 2L).toList()
        ));
    }

    public boolean allows(String group) {
        // Null is never allowed; any other name is upper-cased before the lookup.
        return group != null && enabledGroups.contains(group.toUpperCase(Locale.ROOT));
    }
}
