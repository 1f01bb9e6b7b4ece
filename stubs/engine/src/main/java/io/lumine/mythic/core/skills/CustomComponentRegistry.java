// Stand-in for the skill engine's component registry: scans the given packages of a plug-in for classes
// annotated as mechanic, condition, targeter or drop, and answers the matching load events for their names and
// aliases (any case) by building the class from (plug-in, load event).
package io.lumine.mythic.core.skills;

import io.lumine.mythic.bukkit.MythicBukkit;
import io.lumine.mythic.bukkit.events.*;
import io.lumine.mythic.bukkit.utils.Events;
import io.lumine.mythic.bukkit.utils.terminable.TerminableConsumer;
import io.lumine.mythic.core.logging.MythicLogger;
import io.lumine.mythic.core.utils.annotations.*;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.*;

public class CustomComponentRegistry {
    private final Object plugin;
    private final Map<Class<?>, Map<String, Class<?>>> byEvent = new HashMap<>();

    public CustomComponentRegistry(Object plugin, Collection<String> packages) {
        this.plugin = plugin;
        for (String pkg : packages) {
            for (Class<?> c : io.lumine.mythic.core.utils.annotations.AnnotationUtil.getClasses(plugin.getClass(), pkg)) {
                if (c.getAnnotation(MythicMechanic.class) instanceof MythicMechanic a) add(MythicMechanicLoadEvent.class, c, a.name(), a.aliases());
                if (c.getAnnotation(MythicCondition.class) instanceof MythicCondition a) add(MythicConditionLoadEvent.class, c, a.name(), a.aliases());
                if (c.getAnnotation(MythicTargeter.class) instanceof MythicTargeter a) add(MythicTargeterLoadEvent.class, c, a.name(), a.aliases());
                if (c.getAnnotation(MythicDrop.class) instanceof MythicDrop a) add(MythicDropLoadEvent.class, c, a.name(), a.aliases());
            }
        }
        listen(MythicMechanicLoadEvent.class);
        listen(MythicConditionLoadEvent.class);
        listen(MythicTargeterLoadEvent.class);
        listen(MythicDropLoadEvent.class);
        MythicLogger.log("Registered {0} mechanics, {1} conditions, {2} targeters and {3} drops",
            count(MythicMechanicLoadEvent.class), count(MythicConditionLoadEvent.class), count(MythicTargeterLoadEvent.class), count(MythicDropLoadEvent.class));
        if (MythicBukkit.inst() != null) MythicBukkit.inst().getSkillManager().invalidate();
    }

    private int count(Class<?> event) { return new HashSet<>(byEvent.getOrDefault(event, Map.of()).values()).size(); }

    private void add(Class<?> event, Class<?> c, String name, String[] aliases) {
        Map<String, Class<?>> m = byEvent.computeIfAbsent(event, k -> new HashMap<>());
        m.put(name.toLowerCase(Locale.ROOT), c);
        // A component's own name wins over another component's alias of the same text.
        for (String a : aliases) m.putIfAbsent(a.toLowerCase(Locale.ROOT), c);
    }

    /** The component class registered under a name for a load event type, if any. */
    public Optional<Class<?>> getComponent(Class<?> event, String name) {
        return Optional.ofNullable(byEvent.getOrDefault(event, Map.of()).get(name.toLowerCase(Locale.ROOT)));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private <E extends ComponentLoadEvent> void listen(Class<E> type) {
        var sub = Events.subscribe(type).handler(e -> {
            if (e.getRegistered() != null) return;
            getComponent(type, e.getName()).ifPresent(c -> {
                Object built = build(c, e);
                if (built != null) e.register(built);
            });
        });
        if (plugin instanceof TerminableConsumer tc) sub.bindWith(tc);
    }

    private Object build(Class<?> c, Object event) {
        for (Constructor<?> ctor : c.getConstructors()) {
            Class<?>[] p = ctor.getParameterTypes();
            try {
                if (p.length == 2 && p[0].isInstance(plugin) && p[1].isInstance(event)) return ctor.newInstance(plugin, event);
                if (p.length == 1 && p[0].isInstance(event)) return ctor.newInstance(event);
            } catch (InvocationTargetException ex) {
                MythicLogger.error("Could not build {0}: {1}", c.getSimpleName(), String.valueOf(ex.getCause()));
                ex.getCause().printStackTrace();
                return null;
            } catch (ReflectiveOperationException ex) {
                MythicLogger.error("Could not build {0}: {1}", c.getSimpleName(), String.valueOf(ex));
                return null;
            }
        }
        MythicLogger.error("No (plugin, load event) constructor on {0}", c.getName());
        return null;
    }
}
