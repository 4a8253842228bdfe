// Example host: plays the game server, BlueMap and the TALDANIA panel around LiveMap, and nothing more.
// Arguments: <data folder> <BlueMap web root>. It ends when its standard input ends.
package example;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import de.bluecolored.bluemap.api.BlueMapAPI;
import de.bluecolored.bluemap.api.BlueMapMap;
import de.bluecolored.bluemap.api.WebApp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.taldania.LiveMap;
import net.taldania.integration.LiveMapSync;

public final class ExampleServer {
    public static void main(String[] args) throws IOException {
        Path data = Path.of(args[0]);
        Path web = Path.of(args[1]);
        Gson gson = new Gson();

        HttpServer panel = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        panel.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            System.out.println("panel got " + exchange.getRequestURI().getPath() + " " + body);
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        panel.start();

        LiveMap live = new LiveMap(data, URI.create("http://127.0.0.1:" + panel.getAddress().getPort() + "/"),
                Logger.getLogger("TALDANIA"));
        List<BlueMapMap> maps = List.of(new BlueMapMap("world", "World"), new BlueMapMap("world_nether", "Nether"));
        BlueMapAPI.enable(new BlueMapAPI(new WebApp(web), maps));

        ScheduledExecutorService tick = Executors.newSingleThreadScheduledExecutor();
        tick.scheduleWithFixedDelay(() -> {
            try {
                String online = Files.readString(data.resolve("online.json"));
                live.offerPlayers(List.of(gson.fromJson(online, LiveMapSync.Player[].class)));
                for (BlueMapMap map : maps) {
                    Path markers = web.resolve("maps/" + map.getId() + "/live/markers.json");
                    Files.createDirectories(markers.getParent());
                    Files.writeString(markers, gson.toJson(map.getMarkerSets()));
                }
            } catch (IOException | RuntimeException e) {
                System.out.println("example host: " + e);
            }
        }, 1, 1, TimeUnit.SECONDS);

        System.in.read();
        tick.shutdownNow();
        BlueMapAPI.disable();
        live.close();
        panel.stop(0);
    }
}
