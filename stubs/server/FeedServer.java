// Stands in for the promoted-apps feed server and its registration endpoint.
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Serves the files of a folder on GET and records, and prints, the body of every POST.
 */
public class FeedServer {
    private final HttpServer http;
    private final List<String> posts = Collections.synchronizedList(new ArrayList<>());

    private FeedServer(File folder, int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            int status = 200;
            byte[] body;
            if ("POST".equals(exchange.getRequestMethod())) {
                String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                posts.add(text);
                System.out.println("POST " + exchange.getRequestURI() + " " + text);
                body = "ok".getBytes(StandardCharsets.UTF_8);
            } else {
                File file = new File(folder, exchange.getRequestURI().getPath());
                String name = file.getName();
                if (file.isFile()) {
                    body = Files.readAllBytes(file.toPath());
                    if (name.endsWith(".json")) {
                        exchange.getResponseHeaders().set("Content-Type", "application/json");
                    } else if (name.endsWith(".png")) {
                        exchange.getResponseHeaders().set("Content-Type", "image/png");
                    }
                } else {
                    status = 404;
                    body = "not found".getBytes(StandardCharsets.UTF_8);
                }
            }
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /**
     * Starts a server on localhost at the port, serving the folder.
     */
    public static FeedServer start(File folder, int port) throws IOException {
        FeedServer server = new FeedServer(folder, port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The POST bodies received so far, oldest first.
     */
    public List<String> posts() {
        return posts;
    }

    /**
     * Runs until killed: java stubs/server/FeedServer.java FOLDER PORT
     */
    public static void main(String[] args) throws IOException {
        start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Serving " + args[0] + " on http://localhost:" + args[1] + "/");
    }
}
