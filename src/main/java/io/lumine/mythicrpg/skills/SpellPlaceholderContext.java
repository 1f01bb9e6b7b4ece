package io.lumine.mythicrpg.skills;

/**
 * Scoped evaluation context for a spell placeholder.
 */
public record SpellPlaceholderContext(Spell spell, int level) {
}
