package net.taldania.bluemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.WebApp;
import de.bluecolored.bluemap.api.markers.ShapeMarker;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.taldania.LiveMap;
import net.taldania.integration.LiveMapSync;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Through LiveMap on the stand-in BlueMap; the first pass runs two seconds in. */
class MapAddonTest {
    @TempDir Path dir;
    final List<LogRecord> logged = new ArrayList<>();
    final BlueMapMap world = new BlueMapMap("world", "World");
    LiveMap live;

    @BeforeEach
    void start() throws Exception {
        BlueMapAPI.disable();
        Files.copy(Path.of("stubs/example/map.json"), dir.resolve("map.json"));
        Logger log = Logger.getAnonymousLogger();
        // ArrayList.add returns true, so the filter records each entry and still lets it be
        // published.
        log.setFilter(logged::add);
        live = new LiveMap(dir, URI.create("http://127.0.0.1:1/"), log);
    }

    @AfterEach
    void stop() {
        live.close();
    }

    WebApp enable(String webRoot, BlueMapMap... maps) {
        WebApp app = new WebApp(dir.resolve(webRoot));
        BlueMapAPI.enable(new BlueMapAPI(app, List.of(maps)));
        return app;
    }

    /**
     * Maps each marker set id to its marker keys, so a whole map can be compared with one
     * assertEquals.
     */
    static Map<String, Set<String>> contents(BlueMapMap map) {
        Map<String, Set<String>> out = new TreeMap<>();
        map.getMarkerSets().forEach((id, set) -> out.put(id, set.getMarkers().keySet()));
        return out;
    }

    @Test
    void overlayReachesEachMap() throws Exception {
        live.offerPlayers(List.of(new LiveMapSync.Player("u1", "Alice", "minecraft:overworld", 1, 64, 2, 0, 0)));
        BlueMapMap nether = new BlueMapMap("world_nether", "Nether");
        WebApp app = enable("web", world, nether);
        Path assets = dir.resolve("web/assets/taldania");
        // Checked before any sleep: the assets, script and style are already in place when enable
        // returns.
        for (String name : MapAddon.ASSETS) assertTrue(Files.isRegularFile(assets.resolve(name)), name);
        assertEquals(List.of("assets/taldania/taldania.js"), app.scripts);
        assertEquals(List.of("assets/taldania/taldania.css"), app.styles);
        Thread.sleep(3000);

        assertTrue(Files.readString(assets.resolve("players.json")).contains("\"name\":\"Alice\""));
        // The example data splits by dimension; the nether map still gets a places set, only an
        // empty one.
        assertEquals(Map.of(MapAddon.CLAIMS, Set.of("claim-1"), MapAddon.GUILDS, Set.of("guild-1"),
                MapAddon.PLACES, Set.of("spawn"), MapAddon.SHOPS, Set.of("market")), contents(world));
        assertEquals(Map.of(MapAddon.CLAIMS, Set.of("claim-2"), MapAddon.GUILDS, Set.of("guild-2"),
                MapAddon.PLACES, Set.of(), MapAddon.SHOPS, Set.of("shop-1")), contents(nether));
        ShapeMarker claim = (ShapeMarker) world.getMarkerSets().get(MapAddon.CLAIMS).getMarkers().get("claim-1");
        assertEquals(1, claim.holes.length);
    }

    @Test
    void unwritableWebRootIsOnlyLogged() throws Exception {
        // A plain file where the web folder should be makes the asset folders impossible to
        // create; the test expects a warning as the first log record and no marker sets.
        Files.writeString(dir.resolve("web"), "a file, not a folder");
        enable("web", world);
        Thread.sleep(3000);
        assertEquals(Level.WARNING, logged.get(0).getLevel());
        assertTrue(world.getMarkerSets().isEmpty());
    }

    @Test
    void closeBeforeTheFirstPassStopsItForGood() throws Exception {
        enable("web", world);
        live.close();
        BlueMapAPI.disable();
        // After close, a fresh enable must neither create web2 nor add markers, so the closed
        // LiveMap must not react to later enables.
        enable("web2", world);
        Thread.sleep(3000);
        assertFalse(Files.exists(dir.resolve("web/assets/taldania/players.json")));
        assertFalse(Files.exists(dir.resolve("web2")));
        assertTrue(world.getMarkerSets().isEmpty());
    }

    @Test
    void reloadBringsTheOverlayBack() throws Exception {
        enable("web1", world);
        BlueMapAPI.disable();
        BlueMapMap reloaded = new BlueMapMap("world", "World");
        // A new map object, as after a BlueMap reload, must get the claims, while the old map and
        // the old web folder get no overlay.
        enable("web2", reloaded);
        Thread.sleep(3000);
        assertFalse(Files.exists(dir.resolve("web1/assets/taldania/players.json")));
        assertTrue(world.getMarkerSets().isEmpty());
        assertEquals(Set.of("claim-1"), contents(reloaded).get(MapAddon.CLAIMS));
    }
}
