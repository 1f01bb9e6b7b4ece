// Stand-in for the HUD plug-in's layout registry: the layouts named in its config.yml.
package io.lumine.mythichud.api;

import io.lumine.mythichud.api.element.layout.HudLayout;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LayoutRegistry {
    private final Map<String, HudLayout> layouts = new ConcurrentHashMap<>();
    public HudLayout get(String name) { return name == null ? null : layouts.get(name); }
    public void register(HudLayout layout) { layouts.put(layout.getKey(), layout); }
}
