// Stand-in for the release server: serves a folder over HTTP on this machine, at the address that
// the installer.downloadBase system property gives (the same setting the installer reads).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class ReleaseServer implements Closeable {
    public final File root;
    final HttpServer server;
    final Map<String, Integer> failures = new HashMap<>();

    /** Serves root's files under the path of installer.downloadBase, on its port. */
    public ReleaseServer(File root) throws IOException {
        this.root = root;
        URI base = URI.create(System.getProperty("installer.downloadBase"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", base.getPort()), 0);
        server.createContext(base.getPath() + "/", this::handle);
        server.start();
    }

    /** The next request for this file name is answered with this status instead. */
    public synchronized void failOnce(String name, int status) {
        failures.put(name, status);
    }

    void handle(HttpExchange exchange) throws IOException {
        String relative = exchange.getRequestURI().getPath().substring(exchange.getHttpContext().getPath().length());
        File file = new File(root, relative);
        Integer status;
        synchronized (this) {
            status = failures.remove(file.getName());
        }
        if (status == null) {
            status = file.isFile() ? 200 : 404;
        }
        byte[] body = status == 200 ? Files.readAllBytes(file.toPath()) : ("HTTP " + status).getBytes();
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
