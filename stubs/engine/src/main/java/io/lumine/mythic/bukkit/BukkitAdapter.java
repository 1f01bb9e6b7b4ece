// Stand-in for the skill engine's adapter between game-server objects and its server-neutral views.
package io.lumine.mythic.bukkit;

import io.lumine.mythic.api.adapters.*;
import io.lumine.mythic.bukkit.adapters.*;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;

public final class BukkitAdapter {
    private BukkitAdapter() {}

    public static AbstractPlayer adapt(Player player) { return player == null ? null : new BukkitPlayer(player); }
    public static AbstractEntity adapt(Entity entity) {
        if (entity == null) return null;
        return entity instanceof Player p ? new BukkitPlayer(p) : new BukkitEntity(entity);
    }
    public static AbstractWorld adapt(World world) { return world == null ? null : new BukkitWorld(world); }
    public static AbstractLocation adapt(Location l) {
        return l == null ? null : new AbstractLocation(adapt(l.getWorld()), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }
    public static Location adapt(AbstractLocation l) {
        return l == null ? null : new Location(adapt(l.getWorld()), l.getX(), l.getY(), l.getZ(), l.getYaw(), l.getPitch());
    }
    public static World adapt(AbstractWorld w) {
        if (w == null) return null;
        return w instanceof BukkitWorld bw ? bw.getBukkitWorld() : Bukkit.getWorld(w.getName());
    }
    public static Player adapt(AbstractPlayer p) { return p == null ? null : p.getPlayer(); }
    public static Entity adapt(AbstractEntity e) { return e == null ? null : e.getBukkitEntity(); }
}
