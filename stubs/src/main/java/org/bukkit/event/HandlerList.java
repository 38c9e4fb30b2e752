// Stand-in for the Bukkit API (org.bukkit.event.HandlerList); see README.
package org.bukkit.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;

/**
 * One registry of every @EventHandler method on the server. A handler receives events of its
 * parameter type and its subclasses, ordered by priority, then by registration.
 */
public class HandlerList {

    private record Handler(Listener listener, Plugin plugin, Method method, EventHandler info) {
    }

    private static final List<Handler> HANDLERS = new CopyOnWriteArrayList<>();

    /** Registers the listener's handler methods (used by the plugin manager). */
    public static void register(Listener listener, Plugin plugin) {
        Set<Method> methods = new LinkedHashSet<>(List.of(listener.getClass().getMethods()));
        methods.addAll(List.of(listener.getClass().getDeclaredMethods()));
        for (Method method : methods) {
            EventHandler info = method.getAnnotation(EventHandler.class);
            if (info == null || method.isBridge() || method.isSynthetic()) continue;
            // Bukkit also rejects event classes without a static getHandlerList(); any Event
            // subclass is accepted here.
            if (method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                plugin.getLogger().severe(plugin.getName() + " attempted to register an invalid EventHandler method signature \""
                        + method + "\" in " + listener.getClass());
                continue;
            }
            method.setAccessible(true);
            HANDLERS.add(new Handler(listener, plugin, method, info));
        }
    }

    /** Delivers the event to every matching handler (used by the plugin manager). */
    public static void dispatch(Event event) {
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : HANDLERS) {
            if (handler.method.getParameterTypes()[0].isInstance(event)) matching.add(handler);
        }
        matching.sort(Comparator.comparing(h -> h.info.priority()));
        // Handlers of disabled plugins still run here; Bukkit skips them.
        for (Handler handler : matching) {
            if (handler.info.ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method.invoke(handler.listener, event);
            } catch (InvocationTargetException e) {
                handler.plugin.getLogger().log(Level.SEVERE, "Could not pass event " + event.getEventName()
                        + " to " + handler.plugin.getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void unregisterAll(Listener listener) {
        HANDLERS.removeIf(h -> h.listener == listener);
    }

    public static void unregisterAll(Plugin plugin) {
        HANDLERS.removeIf(h -> h.plugin == plugin);
    }

    public static void unregisterAll() {
        HANDLERS.clear();
    }
}
