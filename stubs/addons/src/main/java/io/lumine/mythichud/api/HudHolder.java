// Stand-in for the HUD plug-in's per-player HUD: its active layouts in memory; send() prints them as "[Name] hud: ...".
package io.lumine.mythichud.api;

import io.lumine.mythichud.api.element.layout.HudLayout;
import org.bukkit.Server;
import org.bukkit.entity.Player;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;

public class HudHolder {
    private static final Map<UUID, HudHolder> HOLDERS = new ConcurrentHashMap<>();
    private final Player player;
    private final Set<HudLayout> layouts = Collections.synchronizedSet(new LinkedHashSet<>());

    private HudHolder(Player player) { this.player = player; }

    /** The online player's HUD; null when the HUD plug-in is not running or the player is offline. */
    public static HudHolder get(Player player) {
        if (MythicHUD.getInstance() == null || !MythicHUD.getInstance().isEnabled() || player == null || !player.isOnline()) return null;
        return HOLDERS.compute(player.getUniqueId(), (k, h) -> h == null || h.player != player ? new HudHolder(player) : h);
    }
    static void forget(UUID id) { HOLDERS.remove(id); }
    static void clear() { HOLDERS.clear(); }

    public boolean addLayout(HudLayout layout) { return layout != null && layouts.add(layout); }
    public boolean removeLayout(HudLayout layout) { return layout != null && layouts.remove(layout); }
    public Set<HudLayout> getLayouts() { synchronized (layouts) { return new LinkedHashSet<>(layouts); } }
    public void send() {
        List<String> names = getLayouts().stream().map(HudLayout::getKey).toList();
        Server.print(player.getName(), "hud", names.isEmpty() ? "(empty)" : String.join(", ", names));
    }
}
