// Stand-in for the game server's projectile: an entity with a shooter.
package org.bukkit.entity;

import org.bukkit.Location;
import org.bukkit.projectiles.ProjectileSource;

public class Projectile extends Entity {
    private ProjectileSource shooter;
    public Projectile(EntityType type, Location location, ProjectileSource shooter) { super(type, location); this.shooter = shooter; }
    public ProjectileSource getShooter() { return shooter; }
    public void setShooter(ProjectileSource s) { shooter = s; }
}
