/*
 * Stand-in for the app's three servers, written for local runs and tests: the betting API
 * (/tippmix/...), the stats service (/api/...) and the post-code pages (/sportfogadas, /elo). One
 * process serves all three on one port of 127.0.0.1, from the events of a data file
 * (stubs/server/data.json). Point the app at it with the JVM system properties app.server,
 * app.statServer and app.postCodeServer, each http://127.0.0.1:<port>.
 */
package hu.dravalor.tippmix.stub.server;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Starts the stand-in. Run alone: {@code java hu.dravalor.tippmix.stub.server.StandInServer [port
 * [data file]]}, port 0 (the default) taking a free port.
 */
public final class StandInServer {

    /**
     * The data file, relative to the project folder, that {@link #start(int)} reads.
     */
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    static final ObjectMapper MAPPER = new ObjectMapper();

    static {
        // The data file starts with a comment that says what it is.
        MAPPER.configure(JsonParser.Feature.ALLOW_COMMENTS, true);
    }

    private static HttpServer server;

    private StandInServer() {
    }

    /**
     * Starts the stand-in on the given port of 127.0.0.1 with the default data file. A stand-in
     * that is already running in this class loader is kept, and its port returned.
     *
     * @param port port to listen on, 0 for a free one
     * @return the port the stand-in listens on
     */
    public static int start(int port) throws IOException {
        return start(port, new File(DEFAULT_DATA));
    }

    /**
     * Starts the stand-in on the given port of 127.0.0.1, with the events of the given data file.
     * Start times in the file count from this call.
     *
     * @return the port the stand-in listens on
     */
    public static synchronized int start(int port, File data) throws IOException {
        if (server == null) {
            Catalogue catalogue = new Catalogue(MAPPER.readTree(data), System.currentTimeMillis());
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            PostCodePage page = new PostCodePage(catalogue);
            s.createContext("/tippmix/", new BettingApi(catalogue));
            s.createContext("/api/", new StatsService());
            s.createContext("/sportfogadas", page);
            s.createContext("/elo", page);
            s.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "stand-in");
                    thread.setDaemon(true);
                    return thread;
                }
            }));
            s.start();
            server = s;
        }
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
                new File(args.length > 1 ? args[1] : DEFAULT_DATA));
        String base = "http://127.0.0.1:" + port;
        System.out.println("Stand-in servers listening on " + base);
        System.out.println("App setting: -Dapp.server=" + base + " -Dapp.statServer=" + base
                + " -Dapp.postCodeServer=" + base);
    }

    /**
     * Reads the request body as UTF-8 text.
     */
    static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Sends the given text with the status and content type, and closes the exchange.
     */
    static void reply(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, data.length);
        OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    static void replyJson(HttpExchange exchange, int status, JsonNode json) throws IOException {
        reply(exchange, status, "application/json", MAPPER.writeValueAsString(json));
    }
}
