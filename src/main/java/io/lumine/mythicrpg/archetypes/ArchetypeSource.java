/*
 * Six fixed constants naming where an archetype came from.
 */
package io.lumine.mythicrpg.archetypes;

public enum ArchetypeSource {
    DEFAULT,
    GENERAL,
    SUBCLASS,
    UNLOCK,
    ADMIN,
    OTHER
}
