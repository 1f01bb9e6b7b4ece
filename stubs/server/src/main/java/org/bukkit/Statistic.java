// Stand-in for the game server's statistics.
package org.bukkit;

public enum Statistic { JUMP, WALK_ONE_CM, DEATHS, MOB_KILLS, PLAYER_KILLS }
