/*
 * Defines the permission node strings for the plugin's admin, cast, actionbar, bind and profiles
 * commands as shared constants in a final holder class.
 */
package io.lumine.mythicrpg.constants;

public final class Constants
{
  public static final String PERMISSION_COMMAND_ADMIN = "mythicrpg.command.admin";
  public static final String PERMISSION_COMMAND_CAST = "mythicrpg.command.cast";
  public static final String PERMISSION_COMMAND_ACTIONBAR = "mythicrpg.command.actionbar";
  public static final String PERMISSION_COMMAND_BIND = "mythicrpg.command.bind";
  public static final String PERMISSION_COMMAND_PROFILES = "mythicrpg.command.profiles";

}
