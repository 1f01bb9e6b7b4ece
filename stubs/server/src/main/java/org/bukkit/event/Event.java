// Stand-in for the game server's event base: events without their own handler list share one per class.
package org.bukkit.event;

public abstract class Event {
    private final boolean async;
    public Event() { this(false); }
    public Event(boolean isAsync) { this.async = isAsync; }
    /**
     * Bukkit declares getHandlers abstract, so each event class must supply its own list; this
     * stub instead falls back to one shared list per event class.
     */
    public HandlerList getHandlers() { return HandlerList.of(getClass()); }
    public String getEventName() { return getClass().getSimpleName(); }
    public final boolean isAsynchronous() { return async; }
    public boolean callEvent() {
        org.bukkit.Bukkit.getPluginManager().callEvent(this);
        return !(this instanceof Cancellable c) || !c.isCancelled();
    }
    public enum Result { DENY, DEFAULT, ALLOW }
}
