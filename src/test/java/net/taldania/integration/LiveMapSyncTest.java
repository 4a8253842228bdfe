/*
 * Runs LiveMapSync against an in-process HTTP server acting as the panel, whose handler queues
 * each posted body and answers after 300 ms with a status the test can switch; it checks what is
 * sent and when, the retry after a failure, that a list already sent is not sent again, and
 * silence after close.
 */
package net.taldania.integration;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

import org.junit.jupiter.api.Test;

class LiveMapSyncTest {
    static final LiveMapSync.Player ALICE = new LiveMapSync.Player("u1", "Alice", "minecraft:overworld", 1.5, 64, -2, 90, 0);
    static final LiveMapSync.Player BRAM = new LiveMapSync.Player("u2", "Bram", "minecraft:the_nether", -8, 70, 3, 180, 10);

    @Test
    void playerPositionsReachThePanel() throws Exception {
        BlockingQueue<String> posts = new LinkedBlockingQueue<>();
        // Atomic because the server's handler thread reads it while the test thread changes it.
        AtomicInteger status = new AtomicInteger(204);
        // Port 0 lets the system pick a free port, read back below to build the client's base URI.
        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/livemap/players", exchange -> {
            posts.add(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            LockSupport.parkNanos(300_000_000); // a slow panel
            exchange.sendResponseHeaders(status.get(), -1);
            exchange.close();
        });
        panel.start();
        LiveMapSync sync = new LiveMapSync(new PanelClient(URI.create("http://127.0.0.1:" + panel.getAddress().getPort() + "/")));
        try {
            sync.offerPlayers(List.of(ALICE, BRAM));
            // Offered before start: the first pass must still send it.
            sync.start();
            String players = new Gson().toJson(List.of(ALICE, BRAM)); // [{uuid,name,dimension,x,y,z,yaw,pitch}]
            assertEquals(JsonParser.parseString("{\"players\":" + players + "}"), JsonParser.parseString(posts.poll(3, SECONDS)));

            // Offered while that post is still under way: sent on a following pass all the same.
            sync.offerPlayers(List.of(BRAM));
            // BRAM alone was offered while the first post was still parked in the handler; the
            // next body must match what playersJson reports.
            assertEquals(sync.playersJson(), JsonParser.parseString(posts.poll(3, SECONDS)));

            status.set(500);
            sync.offerPlayers(List.of(ALICE));
            String failed = posts.poll(3, SECONDS);
            // With a 500 the same body arrives again, so a failed post is retried.
            assertEquals(failed, posts.poll(3, SECONDS));
            status.set(204);
            // Gives the retry time to land on the restored 204 before the queue is cleared.
            Thread.sleep(1500);
            posts.clear();
            sync.offerPlayers(List.of(ALICE));
            assertNull(posts.poll(3, SECONDS)); // no retry after a 2xx, no post for the same list

            sync.close();
            sync.offerPlayers(List.of(ALICE, BRAM));
            assertNull(posts.poll(2, SECONDS));
        } finally {
            sync.close();
            panel.stop(0);
        }
    }
}
