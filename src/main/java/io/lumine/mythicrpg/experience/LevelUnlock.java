/*
 * Declares an empty interface with no methods, used only as a type.
 */
package io.lumine.mythicrpg.experience;

public interface LevelUnlock {
}
