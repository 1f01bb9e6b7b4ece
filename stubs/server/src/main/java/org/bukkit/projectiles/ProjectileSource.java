// Stand-in for the game server's projectile source.
package org.bukkit.projectiles;

public interface ProjectileSource {}
