// Stand-in for BlueMap's API: the web app's folder, and what was registered on it.
package de.bluecolored.bluemap.api;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class WebApp {
    public final List<String> scripts = new CopyOnWriteArrayList<>();
    public final List<String> styles = new CopyOnWriteArrayList<>();
    private final Path webRoot;

    public WebApp(Path webRoot) {
        this.webRoot = webRoot;
    }

    public Path getWebRoot() {
        return webRoot;
    }

    public void registerScript(String url) {
        scripts.add(url);
    }

    public void registerStyle(String url) {
        styles.add(url);
    }
}
