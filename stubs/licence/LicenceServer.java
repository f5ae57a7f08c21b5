/*
 * Stand-in for the licence server that LicenseCanvas asks: a small HTTP server on this machine
 * that refuses every request. It answers "1", after which LicenseCanvas asks again at the next
 * start. Run: java stubs/licence/LicenceServer.java [port]   (default 8642)
 */
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpServer;

public class LicenceServer {

    public static HttpServer start(int port) throws java.io.IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            byte[] answer = "1".getBytes("US-ASCII");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8642);
    }
}
