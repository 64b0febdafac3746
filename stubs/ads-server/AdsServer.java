// Stand-in for the app's ads server (http://ads-server.example/): answers each request path, GET
// or POST, with the file of that path under this folder, 404 otherwise.
// Run: java stubs/ads-server/AdsServer.java PORT
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class AdsServer {

    public static void main(String[] args) throws Exception {
        Path root = Paths.get(AdsServer.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getParent();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            // proxy-form requests carry the whole URL; only its path names the file
            Path file = root.resolve("." + exchange.getRequestURI().getPath()).normalize();
            byte[] body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
            String type = file.toString().endsWith(".png") ? "image/png" : "application/json";
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) out.write(body);
            }
        });
        server.start();
    }
}
