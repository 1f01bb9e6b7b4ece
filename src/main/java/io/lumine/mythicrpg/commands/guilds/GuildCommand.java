/*
 * Declares an empty class that has no fields, methods or behavior.
 */
package io.lumine.mythicrpg.commands.guilds;

public class GuildCommand {
}
