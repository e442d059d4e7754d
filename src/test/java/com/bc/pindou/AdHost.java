/*
 * Runs a local HTTP server with two JSON endpoints for the ad registration tests. The config
 * endpoint answers a chosen status after a chosen delay with a fixed F_NO. The list endpoint
 * answers 200 with the given body and counts its fetches. A test builds one host per registration,
 * passes url() to the app as its host URL, and closes it afterwards.
 */
package com.bc.pindou;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/** The ad host for tests, on 127.0.0.1: an app config (status, delay, body) and an advert list. */
final class AdHost implements AutoCloseable {
    static final String OPEN_FIRST = "[{\"advert_location\":\"open\",\"advert_param_0\":\"5001\"},"
            + "{\"advert_location\":\"banner\",\"advert_param_0\":\"5002\"}]";
    final AtomicInteger listFetches = new AtomicInteger();
    private final HttpServer server;

    AdHost(int configStatus, long configDelayMillis, String list) throws IOException {
        // Port 0 lets the system choose a free port; url() reads the bound one back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A pooled executor keeps a delayed config answer from holding up the list endpoint.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/app_config.json", exchange -> {
            try {
                Thread.sleep(configDelayMillis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            respond(exchange, configStatus, "{\"F_NO\":\"20240101\"}");
        });
        server.createContext("/advert_list.json", exchange -> {
            listFetches.incrementAndGet();
            respond(exchange, 200, list);
        });
        server.start();
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
