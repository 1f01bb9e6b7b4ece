/*
 * Declares an empty public class that has no declared members.
 */
package io.lumine.mythicrpg.menus.character;

public class CharacterMenu {
}
