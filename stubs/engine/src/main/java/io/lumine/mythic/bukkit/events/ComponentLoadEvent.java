// Stand-in for the common part of the skill engine's component load events: the line's name and options;
// a listener that knows the name registers the built component.
package io.lumine.mythic.bukkit.events;

import io.lumine.mythic.api.config.MythicLineConfig;
import org.bukkit.event.Event;

public abstract class ComponentLoadEvent<T> extends Event {
    private final Object container;
    private final String name;
    private final MythicLineConfig config;
    private T registered;

    protected ComponentLoadEvent(Object container, String name, MythicLineConfig config) { this.container = container; this.name = name; this.config = config; }

    public Object getContainer() { return container; }
    public String getName() { return name; }
    public MythicLineConfig getConfig() { return config; }
    public String getArgument() { return config.getArgument(); }
    public void register(T component) { this.registered = component; }
    public T getRegistered() { return registered; }
}
