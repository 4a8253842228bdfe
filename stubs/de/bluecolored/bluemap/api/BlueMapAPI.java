// Stand-in for BlueMap's API, which no registry here serves: plain data, no rendering.
package de.bluecolored.bluemap.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

public final class BlueMapAPI {
    private static final List<Consumer<BlueMapAPI>> enableListeners = new ArrayList<>();
    private static final List<Consumer<BlueMapAPI>> disableListeners = new ArrayList<>();
    private static BlueMapAPI current;

    private final WebApp webApp;
    private final Collection<BlueMapMap> maps;

    public BlueMapAPI(WebApp webApp, Collection<BlueMapMap> maps) {
        this.webApp = webApp;
        this.maps = maps;
    }

    public WebApp getWebApp() {
        return webApp;
    }

    public Collection<BlueMapMap> getMaps() {
        return maps;
    }

    /** Called at once when BlueMap is already enabled, and again on every later enable. */
    public static synchronized void onEnable(Consumer<BlueMapAPI> listener) {
        enableListeners.add(listener);
        if (current != null) listener.accept(current);
    }

    public static synchronized void onDisable(Consumer<BlueMapAPI> listener) {
        disableListeners.add(listener);
    }

    /** The host's side: BlueMap starts, or starts again after a reload. */
    public static synchronized void enable(BlueMapAPI api) {
        current = api;
        for (Consumer<BlueMapAPI> listener : enableListeners) listener.accept(api);
    }

    /** The host's side: BlueMap stops. The listeners stay for the next enable. */
    public static synchronized void disable() {
        if (current == null) return;
        for (Consumer<BlueMapAPI> listener : disableListeners) listener.accept(current);
        current = null;
    }

    public static synchronized boolean unregisterListener(Consumer<BlueMapAPI> listener) {
        return enableListeners.remove(listener) | disableListeners.remove(listener);
    }
}
