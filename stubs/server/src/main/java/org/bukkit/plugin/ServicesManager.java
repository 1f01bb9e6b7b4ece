// Stand-in for the game server's services manager: providers per service class, highest priority first.
package org.bukkit.plugin;

import java.util.*;

public class ServicesManager {
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> providers = new LinkedHashMap<>();

    public synchronized <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        List<RegisteredServiceProvider<?>> l = providers.computeIfAbsent(service, k -> new ArrayList<>());
        // No ServiceRegisterEvent is fired here, nor ServiceUnregisterEvent on unregisterAll,
        // unlike Bukkit's services manager.
        l.add(new RegisteredServiceProvider<>(service, provider, priority, plugin));
        l.sort((a, b) -> b.getPriority().compareTo(a.getPriority()));
    }
    @SuppressWarnings("unchecked")
    public synchronized <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        List<RegisteredServiceProvider<?>> l = providers.get(service);
        return l == null || l.isEmpty() ? null : (RegisteredServiceProvider<T>) l.get(0);
    }
    public <T> T load(Class<T> service) {
        RegisteredServiceProvider<T> r = getRegistration(service);
        return r == null ? null : r.getProvider();
    }
    public synchronized void unregisterAll(Plugin plugin) { providers.values().forEach(l -> l.removeIf(r -> r.getPlugin() == plugin)); }
}
