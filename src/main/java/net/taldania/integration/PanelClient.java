/*
 * Sends one JSON object per call as a POST to a path under the panel's base URI, blocking until
 * the reply comes; the reply body is thrown away and any non-2xx status becomes an IOException.
 */
package net.taldania.integration;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/** Posts JSON to the TALDANIA panel. */
public final class PanelClient {
    private final HttpClient http = HttpClient.newHttpClient();
    private final URI base;

    public PanelClient(URI base) {
        this.base = base;
    }

    /** Returns only when the panel answered 2xx. */
    public void post(String path, JsonObject body) throws IOException, InterruptedException {
        HttpRequest request = HttpRequest.newBuilder(base.resolve(path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(body.toString()))
                .build();
        int status = http.send(request, HttpResponse.BodyHandlers.discarding()).statusCode();
        // Integer division keeps the hundreds digit: 204 / 100 = 2 passes, while 500 gives 5 and
        // throws, as does a 3xx, which the default HttpClient does not follow.
        if (status / 100 != 2) throw new IOException("panel answered " + status + " to " + path);
    }
}
