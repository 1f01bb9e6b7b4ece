// Stand-in for the game server's plug-in manager: plug-ins by name, listener registration and event dispatch.
package org.bukkit.plugin;

import org.bukkit.Bukkit;
import org.bukkit.event.*;
import org.bukkit.event.server.PluginDisableEvent;
import org.bukkit.event.server.PluginEnableEvent;
import org.bukkit.plugin.java.JavaPlugin;
import java.lang.reflect.Method;
import java.util.*;

public class PluginManager {
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();

    public synchronized void addPlugin(Plugin plugin) { plugins.put(plugin.getName().toLowerCase(Locale.ROOT), plugin); }
    public synchronized Plugin getPlugin(String name) { return plugins.get(name.toLowerCase(Locale.ROOT)); }
    public synchronized Plugin[] getPlugins() { return plugins.values().toArray(new Plugin[0]); }
    public boolean isPluginEnabled(String name) { Plugin p = getPlugin(name); return p != null && p.isEnabled(); }
    public boolean isPluginEnabled(Plugin plugin) { return plugin != null && plugin.isEnabled(); }

    public void enablePlugin(Plugin plugin) {
        if (plugin.isEnabled()) return;
        try {
            ((JavaPlugin) plugin).setEnabled(true);
        } catch (Throwable t) {
            System.err.println("Error enabling " + plugin.getName() + ": " + t);
            t.printStackTrace();
            disablePlugin(plugin);
            return;
        }
        callEvent(new PluginEnableEvent(plugin));
    }

    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        try { ((JavaPlugin) plugin).setEnabled(false); }
        catch (Throwable t) { System.err.println("Error disabling " + plugin.getName() + ": " + t); t.printStackTrace(); }
        callEvent(new PluginDisableEvent(plugin));
        Bukkit.getScheduler().cancelTasks(plugin);
        Bukkit.getServicesManager().unregisterAll(plugin);
        HandlerList.unregisterAll(plugin);
    }

    /** Registers every @EventHandler method of the listener. */
    @SuppressWarnings("unchecked")
    public void registerEvents(Listener listener, Plugin plugin) {
        // Handlers are registered even while the plug-in is disabled, unlike Bukkit, which throws
        // IllegalPluginAccessException; private handlers declared in superclasses are found here
        // too, where Bukkit scans only the listener's own class.
        Set<Method> methods = new LinkedHashSet<>(Arrays.asList(listener.getClass().getMethods()));
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass())
            methods.addAll(Arrays.asList(c.getDeclaredMethods()));
        for (Method m : methods) {
            EventHandler eh = m.getAnnotation(EventHandler.class);
            if (eh == null || m.isBridge() || m.isSynthetic() || m.getParameterCount() != 1
                    || !Event.class.isAssignableFrom(m.getParameterTypes()[0])) continue;
            m.setAccessible(true);
            Class<? extends Event> type = (Class<? extends Event>) m.getParameterTypes()[0];
            registerEvent(type, listener, eh.priority(), (l, e) -> {
                try { m.invoke(l, e); }
                catch (java.lang.reflect.InvocationTargetException ex) { throw new EventException(ex.getCause()); }
                catch (Exception ex) { throw new EventException(ex); }
            }, plugin, eh.ignoreCancelled());
        }
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin) {
        registerEvent(event, listener, priority, executor, plugin, false);
    }

    public void registerEvent(Class<? extends Event> event, Listener listener, EventPriority priority, EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        handlerListOf(event).register(new RegisteredListener(listener, executor, priority, plugin, ignoreCancelled, event));
    }

    /** The handler list an event class uses: its own static getHandlerList() if declared up the hierarchy, else the per-class list. */
    public static HandlerList handlerListOf(Class<?> event) {
        for (Class<?> c = event; c != null && Event.class.isAssignableFrom(c) && c != Event.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getHandlerList");
                m.setAccessible(true);
                return (HandlerList) m.invoke(null);
            } catch (NoSuchMethodException ignored) {
            } catch (Exception e) { throw new IllegalStateException(e); }
        }
        // Bukkit throws IllegalPluginAccessException when no class up the hierarchy declares
        // getHandlerList; here a per-class list is used instead.
        return HandlerList.of(event);
    }

    /** Calls every listener in priority order; sync events fired off the tick thread run on it. */
    public void callEvent(Event event) {
        // Off the tick thread a sync event is queued onto it and this returns before any listener
        // has run; Bukkit throws IllegalStateException for such a call instead.
        if (!event.isAsynchronous() && !Bukkit.isPrimaryThread() && Bukkit.getServer() != null && Bukkit.getServer().isTicking()) {
            Bukkit.getServer().sync(() -> callEvent(event));
            return;
        }
        for (RegisteredListener l : event.getHandlers().getRegisteredListeners()) {
            if (l.getPlugin() != null && !l.getPlugin().isEnabled()) continue;
            try { l.callEvent(event); }
            catch (Throwable t) {
                Throwable c = t instanceof EventException && t.getCause() != null ? t.getCause() : t;
                System.err.println("Could not pass event " + event.getEventName() + " to " + (l.getPlugin() == null ? "?" : l.getPlugin().getName()));
                c.printStackTrace();
            }
        }
    }
}
