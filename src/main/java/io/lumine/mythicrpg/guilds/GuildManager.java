/*
 * Declares an empty class with no fields, constructors or methods.
 */
package io.lumine.mythicrpg.guilds;

public class GuildManager {
}
