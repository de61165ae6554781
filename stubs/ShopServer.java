// Stand-in for the shop's web server: serves stubs/shop on 127.0.0.1:18080 while the given command runs.
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.file.*;

public class ShopServer {
    public static void main(String[] command) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 18080), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/shop" + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // Empty and missing files both give a 404 with no body.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int status = new ProcessBuilder(command).inheritIO().start().waitFor();
        System.exit(status);
    }
}
