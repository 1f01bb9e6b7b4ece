/*
 * Describes a spell: its id, display name, maximum level and whether it is bindable.
 */
package io.lumine.mythicrpg.api.model;

public record SpellInfo(
        String id,
        String displayName,
        int maxLevel,
        boolean bindable) {
}
