// Stand-in for the game server's service priorities.
package org.bukkit.plugin;

public enum ServicePriority { Lowest, Low, Normal, High, Highest }
