package net.taldania;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.logging.Logger;

import net.taldania.bluemap.MapAddon;
import net.taldania.core.map.MapData;
import net.taldania.integration.LiveMapSync;
import net.taldania.integration.PanelClient;

/**
 * The start, as a server platform calls it: player positions go to the panel, and the overlays
 * go onto BlueMap, read from map.json in the data folder.
 */
public final class LiveMap implements MapAddon.Feed, AutoCloseable {
    private static final Gson GSON = new Gson();

    private final Path dataFolder;
    private final LiveMapSync sync;
    private final MapAddon addon;

    /**
     * Starts the panel sync before registering with BlueMap; close() stops them in the reverse
     * order.
     */
    public LiveMap(Path dataFolder, URI panel, Logger log) {
        this.dataFolder = dataFolder;
        sync = new LiveMapSync(new PanelClient(panel));
        sync.start();
        addon = MapAddon.start(this, log);
    }

    /** Read afresh on each call, so edits to map.json show on the next pass. */
    @Override public MapData snapshot() {
        try {
            // A missing or unreadable map.json reaches the caller as UncheckedIOException; an
            // empty file gives null from Gson.
            return GSON.fromJson(Files.readString(dataFolder.resolve("map.json")), MapData.class);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override public JsonObject playersJson() {
        return sync.playersJson();
    }

    /** The players online now. */
    public void offerPlayers(List<LiveMapSync.Player> players) {
        // Only hands the list over; the sync posts the newest list itself on a later pass.
        sync.offerPlayers(players);
    }

    @Override public void close() {
        addon.stop();
        sync.close();
    }
}
