/*
 * Connects the map data feed to BlueMap. When BlueMap enables, the bundled web assets are copied
 * into its web root, the script and style are registered, and a single daemon thread is started.
 * That thread runs a refresh every ten seconds. Each refresh takes one snapshot, writes
 * players.json, and then rebuilds four marker sets on every map, keeping only the regions and pins
 * whose dimension matches that map. Disabling clears the volatile flag and shuts the thread down,
 * so a pass that is still queued returns without doing anything.
 */
package net.taldania.bluemap;

import com.flowpowered.math.vector.Vector2d;
import com.flowpowered.math.vector.Vector3d;
import com.google.gson.JsonObject;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.markers.Marker;
import de.bluecolored.bluemap.api.markers.MarkerSet;
import de.bluecolored.bluemap.api.markers.POIMarker;
import de.bluecolored.bluemap.api.markers.ShapeMarker;
import de.bluecolored.bluemap.api.math.Color;
import de.bluecolored.bluemap.api.math.Shape;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.logging.Logger;

import net.taldania.core.map.ChunkRegions;
import net.taldania.core.map.MapData;
import net.taldania.core.map.MapModel;

/**
 * Puts the TALDANIA overlays on a running BlueMap: guild claims as filled areas
 * with guild colours plus a name marker over each one, spawn/warp/home pins,
 * market and shop pins, and a players.json file for the player panel. Its web
 * assets are copied into BlueMap's web root, and it hooks BlueMap's enable and
 * disable callbacks, so it also picks up a BlueMap that reloads or starts late.
 */
public final class MapAddon {

    /**
     * What this needs: a fresh snapshot of the map data and the current players
     * as JSON.
     */
    public interface Feed {
        /**
         * Called once per refresh pass, and that one result is used for every map in the pass.
         */
        MapData snapshot();

        /**
         * Its toString() output becomes the whole content of players.json on each pass.
         */
        JsonObject playersJson();
    }

    /**
     * Used in three ways: as the folder under BlueMap's web root, as the classpath folder the
     * assets are read from, and as the URL prefix for the script, the style and the icons.
     */
    static final String WEB_DIR = "assets/taldania";
    /**
     * Each name is copied on enable. One missing resource aborts the whole enable, so no marker
     * sets are made and no worker is started.
     */
    static final List<String> ASSETS = List.of(
            "taldania.js", "taldania.css",
            "spawn.svg", "warp.svg", "home.svg", "guild-home.svg", "market.svg", "shop.svg", "guild.svg");

    // Marker-set ids. Re-using the same id means a refresh or a BlueMap reload
    // refills the existing sets instead of duplicating them.
    static final String CLAIMS = "taldania-claims";
    static final String GUILDS = "taldania-guilds";
    static final String PLACES = "taldania-places";
    static final String SHOPS = "taldania-shops";

    /** Elevation of flat claim areas. */
    static final float CLAIM_Y = 66f;

    private final Feed feed;
    private final Logger log;
    /**
     * Volatile because the worker thread reads it in refresh without holding the lock.
     */
    private volatile boolean enabled;
    /**
     * Only written inside the synchronized enable and disable methods.
     */
    private ScheduledExecutorService worker;
    /**
     * Kept as fields so that stop can pass the same objects to unregisterListener that start
     * registered. A new lambda would be a different object.
     */
    private final Consumer<BlueMapAPI> onEnable = this::enable;
    private final Consumer<BlueMapAPI> onDisable = api -> disable();

    private MapAddon(Feed feed, Logger log) {
        this.feed = feed;
        this.log = log;
    }

    /**
     * Hook BlueMap's enable and disable callbacks. Inert when BlueMap never
     * enables: the callbacks simply never fire.
     */
    public static MapAddon start(Feed feed, Logger log) {
        // The constructor is private, so start is the only way to create an instance and it always
        // registers the callbacks.
        MapAddon addon = new MapAddon(feed, log);
        BlueMapAPI.onEnable(addon.onEnable);
        BlueMapAPI.onDisable(addon.onDisable);
        return addon;
    }

    public void stop() {
        // The callbacks are unregistered before disable, so no enable callback can start a fresh
        // worker after this one is shut down.
        BlueMapAPI.unregisterListener(onEnable);
        BlueMapAPI.unregisterListener(onDisable);
        disable();
    }

    private synchronized void enable(BlueMapAPI api) {
        try {
            Path assets = api.getWebApp().getWebRoot().resolve(WEB_DIR);
            Files.createDirectories(assets);
            for (String name : ASSETS) copy(name, assets.resolve(name));
            api.getWebApp().registerScript(WEB_DIR + "/taldania.js");
            api.getWebApp().registerStyle(WEB_DIR + "/taldania.css");
        } catch (IOException | RuntimeException e) {
            log.warning("TALDANIA could not add its files to BlueMap: " + e);
            return;
        }
        enabled = true;
        worker = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "taldania-bluemap");
            // A daemon thread does not keep the JVM alive at shutdown.
            t.setDaemon(true);
            return t;
        });
        // First pass after two seconds, then every ten seconds.
        worker.scheduleWithFixedDelay(() -> refresh(api), 2, 10, TimeUnit.SECONDS);
        log.info("TALDANIA is adding guild claims, pins and the player panel to BlueMap.");
    }

    private synchronized void disable() {
        // Cleared first, so a pass already on its way sees false at its first check.
        enabled = false;
        // shutdownNow also interrupts a pass that is running.
        if (worker != null) worker.shutdownNow();
        worker = null;
    }

    private static void copy(String name, Path target) throws IOException {
        // For example, taldania.js is read from "/assets/taldania/taldania.js" on the classpath.
        try (InputStream in = MapAddon.class.getResourceAsStream("/" + WEB_DIR + "/" + name)) {
            if (in == null) throw new IOException("missing resource " + name);
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    // ----- refresh ----------------------------------------------------------

    private void refresh(BlueMapAPI api) {
        if (!enabled) return;
        try {
            // Taken before writing and before the map loop, so every map in this pass shows the
            // same state.
            MapData data = feed.snapshot();
            writePlayers(api);
            // An exception on one map skips the maps after it until the next pass.
            for (BlueMapMap map : api.getMaps()) update(map, data);
        } catch (RuntimeException | IOException e) {
            // A failed pass is only logged quietly; the next pass tries again.
            log.fine("TALDANIA map refresh failed: " + e);
        }
    }

    private void writePlayers(BlueMapAPI api) throws IOException {
        Path file = api.getWebApp().getWebRoot().resolve(WEB_DIR).resolve("players.json");
        Path tmp = file.resolveSibling("players.json.tmp");
        Files.writeString(tmp, feed.playersJson().toString(), StandardCharsets.UTF_8);
        // The file is written under a temporary name and then moved over players.json, so readers
        // get a whole file instead of one still being written.
        Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING);
    }

    private void update(BlueMapMap map, MapData data) {
        // This value is compared with equals against each claim's and pin's dimension, so only
        // exact matches appear on this map.
        String dim = MapModel.dimensionOf(map.getId(), map.getName());
        set(map, CLAIMS, "Guild claims", claimMarkers(data, dim));
        set(map, GUILDS, "Guild names", guildMarkers(data, dim));
        set(map, PLACES, "Spawn, warps & homes", pinMarkers(data, dim, false));
        set(map, SHOPS, "Markets & shops", pinMarkers(data, dim, true));
    }

    /** Replace a marker set's contents in place, so its toggle stays stable for the viewer. */
    private static void set(BlueMapMap map, String id, String label, Map<String, Marker> wanted) {
        // The label is applied only when the set is first created. A later change to the label
        // does not reach a set that already exists.
        MarkerSet set = map.getMarkerSets().computeIfAbsent(id, k ->
                MarkerSet.builder().label(label).toggleable(true).defaultHidden(false).build());
        // Stale keys, such as a claim that no longer exists, are removed. put then overwrites kept
        // keys with new markers, so the set object and its toggle survive.
        set.getMarkers().keySet().removeIf(key -> !wanted.containsKey(key));
        wanted.forEach(set::put);
    }

    // ----- markers ----------------------------------------------------------

    private static Shape shape(ChunkRegions.Ring ring) {
        List<Vector2d> points = new ArrayList<>();
        // The point's z becomes the vector's second coordinate, because BlueMap shapes lie in the
        // x/z plane.
        for (ChunkRegions.Point p : ring.points()) points.add(new Vector2d(p.x(), p.z()));
        return new Shape(points);
    }

    private static Map<String, Marker> claimMarkers(MapData data, String dim) {
        Map<String, Marker> out = new LinkedHashMap<>();
        for (MapData.ClaimRegion c : data.claims()) {
            if (!c.dimension().equals(dim)) continue;
            // Each hole ring becomes its own Shape and is cut out of the outer area.
            Shape[] holes = c.holes().stream().map(MapAddon::shape).toArray(Shape[]::new);
            ShapeMarker marker = ShapeMarker.builder()
                    .label(c.name())
                    .shape(shape(c.outer()), CLAIM_Y)
                    .holes(holes)
                    .lineColor(new Color(c.color(), 0.95f))
                    .fillColor(new Color(c.color(), 0.28f))
                    .lineWidth(3)
                    .depthTestEnabled(false)
                    .detail(c.detail())
                    .build();
            // The key depends only on the claim id, so the same claim keeps its marker key across
            // passes and set() updates it in place.
            out.put("claim-" + c.id(), marker);
        }
        return out;
    }

    private static Map<String, Marker> guildMarkers(MapData data, String dim) {
        Map<String, Marker> out = new LinkedHashMap<>();
        for (MapData.ClaimRegion c : data.claims()) {
            if (!c.dimension().equals(dim)) continue;
            POIMarker.Builder b = POIMarker.builder()
                    .label(c.name() + " [" + c.tag() + "]")
                    .position(c.labelX(), CLAIM_Y + 1, c.labelZ())
                    .styleClasses("taldania-guild-icon")
                    .maxDistance(1600)
                    .detail(c.detail());
            // An empty icon string falls back to the bundled guild.svg. Any other value is used as
            // the icon path unchanged.
            b = c.icon().isEmpty()
                    ? b.icon(WEB_DIR + "/guild.svg", 16, 16)
                    : b.icon(c.icon(), 16, 16);
            out.put("guild-" + c.id(), b.build());
        }
        return out;
    }

    private static Map<String, Marker> pinMarkers(MapData data, String dim, boolean shops) {
        Map<String, Marker> out = new LinkedHashMap<>();
        for (MapData.Pin p : data.pins()) {
            // Market and shop pins go only to the SHOPS set, and every other kind only to PLACES,
            // so each pin shows up in exactly one set.
            boolean isShop = p.kind().equals("market") || p.kind().equals("shop");
            if (!p.dimension().equals(dim) || isShop != shops) continue;
            String icon = switch (p.kind()) {
                case "spawn" -> "spawn.svg";
                case "warp" -> "warp.svg";
                case "home" -> "home.svg";
                case "guild_home" -> "guild-home.svg";
                case "market" -> "market.svg";
                // "shop" and any kind not listed here get shop.svg, even though an unlisted kind
                // is placed in PLACES.
                default -> "shop.svg";
            };
            // Keyed by the raw pin id. If two pins share an id, the later one replaces the
            // earlier.
            out.put(p.id(), POIMarker.builder()
                    .label(p.label())
                    .position(new Vector3d(p.x(), p.y() + 1, p.z()))
                    .icon(WEB_DIR + "/" + icon, 16, 16)
                    .styleClasses("taldania-pin", "taldania-" + p.kind().replace('_', '-'))
                    .maxDistance(2400)
                    .detail(p.detail())
                    .build());
        }
        return out;
    }
}
