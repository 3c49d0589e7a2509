// Stand-in for the Bukkit/Paper API (not the real server): only what VelvaDor calls.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;

/** The enabled plugins, and the event handlers of their listeners. */
public class PluginManager {
    private final List<Plugin> plugins = new ArrayList<>();
    private final List<Handler> handlers = new ArrayList<>();

    private record Handler(Plugin plugin, Listener listener, Method method, EventHandler annotation) {}

    public void addPlugin(Plugin plugin) { plugins.add(plugin); }

    public Plugin getPlugin(String name) {
        return plugins.stream().filter(p -> p.getName().equals(name)).findFirst().orElse(null);
    }

    public Plugin[] getPlugins() { return plugins.toArray(new Plugin[0]); }

    /**
     * Registers even for a plugin that is not yet enabled, which Bukkit refuses with an exception.
     */
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods count here; Bukkit also registers the class's own non-public
        // handlers.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation != null && method.getParameterCount() == 1
                    && Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                handlers.add(new Handler(plugin, listener, method, annotation));
            }
        }
    }

    /** Hands the event to each handler of its type, from LOWEST to MONITOR priority. */
    public void callEvent(Event event) {
        List<Handler> ordered = new ArrayList<>(handlers);
        ordered.sort(Comparator.comparing(h -> h.annotation().priority()));
        for (Handler handler : ordered) {
            if (!handler.method().getParameterTypes()[0].isInstance(event)) continue;
            if (handler.annotation().ignoreCancelled() && event instanceof Cancellable c && c.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (IllegalAccessException | InvocationTargetException e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                System.out.println("[" + handler.plugin().getName() + "] SEVERE Could not pass "
                        + event.getClass().getSimpleName() + ": " + cause);
                cause.printStackTrace();
            }
        }
    }
}
