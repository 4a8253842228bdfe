package net.taldania.integration;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/** Sends player positions to the panel when they change, and at least every ten seconds otherwise. */
public final class LiveMapSync implements AutoCloseable {
    private final PanelClient client;
    public record Player(String uuid, String name, String dimension, double x, double y, double z, float yaw, float pitch) {}
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(task -> {
        Thread thread = new Thread(task, "taldania-positions");
        thread.setDaemon(true);
        return thread;
    });
    private volatile List<Player> players = List.of();
    private volatile boolean changed;
    private volatile boolean closed;
    /**
     * Only the single worker thread reads and writes this, so it needs no volatile.
     */
    private long lastSent;

    public LiveMapSync(PanelClient client) {
        this.client = client;
    }

    public void start() {
        worker.scheduleWithFixedDelay(this::sendSafely, 1, 1, TimeUnit.SECONDS);
    }

    /** Stores the latest player list; a changed list is sent on the next one-second pass. */
    public void offerPlayers(List<Player> next) {
        // Records compare by value, so an identical list from the caller does not trigger a send.
        // The copy keeps later changes to the caller's list out of the stored state.
        if (!next.equals(players)) {
            players = List.copyOf(next);
            changed = true;
        }
    }

    private void sendSafely() {
        if (closed) return;
        long now = System.nanoTime();
        // With no change, a resend happens only after ten seconds since the last successful post.
        // That keeps the panel refreshed at least every ten seconds while the server stays
        // reachable.
        if (!changed && now - lastSent < TimeUnit.SECONDS.toNanos(10)) return;
        // Cleared before the list is read, so a list offered during the post goes on the next pass.
        // A failed post sets it again and leaves the timestamp, so it is retried in a second.
        changed = false;
        try {
            client.post("livemap/players", playersJson());
            lastSent = now;
        } catch (InterruptedException e) {
            changed = true;
            // Restoring the interrupt lets shutdownNow in close() stop the worker instead of the
            // interrupt being swallowed.
            Thread.currentThread().interrupt();
        } catch (Exception ignored) {
            changed = true;
            // The next one-second attempt will carry a fresher state.
        }
    }

    /** The players as the panel takes them: {"players":[{uuid,name,dimension,x,y,z,yaw,pitch}]}. */
    public JsonObject playersJson() {
        JsonArray list = new JsonArray();
        for (Player p : players) {
            JsonObject entry = new JsonObject();
            entry.addProperty("uuid", p.uuid());
            entry.addProperty("name", p.name());
            entry.addProperty("dimension", p.dimension());
            entry.addProperty("x", p.x());
            entry.addProperty("y", p.y());
            entry.addProperty("z", p.z());
            entry.addProperty("yaw", p.yaw());
            entry.addProperty("pitch", p.pitch());
            list.add(entry);
        }
        JsonObject body = new JsonObject();
        body.add("players", list);
        return body;
    }

    @Override public void close() {
        closed = true;
        worker.shutdownNow();
    }
}
