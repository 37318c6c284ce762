// Stand-in for the app's API server (AppConfig.baseUrl): api/<name> calls, its back office's operator/<name>, uploaded photos, generated images and minimal HTML pages on one loopback port, with the outside services beside them, over HTTPS with a certificate of its own for 127.0.0.1.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class ApiServer {
    private static HttpsServer server;
    /** The same services over plain HTTP, for a client that can't take this process's TLS (the referrer's Apache client under Robolectric). */
    private static HttpServer plain;
    private static SSLContext tls;
    private static ExecutorService executor;
    private static Path photoDir;
    private static boolean log;

    private final OutsideServices outside = new OutsideServices();
    private final Journal journal;
    private final Map<String, byte[]> images = new ConcurrentHashMap<>();

    private ApiServer(Path photoDir) {
        journal = new Journal(outside, photoDir);
    }

    public static void main(String[] args) throws Exception {
        log = true;
        Runtime.getRuntime().addShutdownHook(new Thread(ApiServer::stop));
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        new CountDownLatch(1).await();
    }

    /** Starts the server on 127.0.0.1 (port 0: a free one) with empty state and returns its port; a running server is kept. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) {
            return server.getAddress().getPort();
        }
        photoDir = Files.createTempDirectory("api-server-photos");
        ApiServer api = new ApiServer(photoDir);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/", api::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
        plain = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        plain.createContext("/", api::handle);
        plain.setExecutor(executor);
        plain.start();
        return server.getAddress().getPort();
    }

    /** The port of the plain HTTP listener of a running server. */
    public static synchronized int plainPort() {
        return plain.getAddress().getPort();
    }

    /**
     * The server's key and certificate (for 127.0.0.1 and localhost), made once a process with the
     * JDK's keytool. The process that starts the server trusts that certificate, as a developer's
     * device trusts its test server: the app, the device and the tests in it reach it over HTTPS.
     */
    private static SSLContext tls() throws IOException {
        if (tls != null) {
            return tls;
        }
        Path store = photoDir.resolve("server.p12");
        char[] pass = "stand-in".toCharArray();
        try {
            Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-alias", "server", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=127.0.0.1", "-ext", "san=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12",
                    "-keystore", store.toString(), "-storepass", new String(pass), "-keypass", new String(pass))
                    .redirectErrorStream(true).start();
            byte[] said = keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool: " + new String(said, StandardCharsets.UTF_8));
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, pass);
            }
            KeyManagerFactory km = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            km.init(keys, pass);
            TrustManagerFactory tm = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tm.init(keys);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(km.getKeyManagers(), tm.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
            tls = context;
            return context;
        } catch (GeneralSecurityException | InterruptedException e) {
            throw new IOException(e);
        }
    }

    public static synchronized void stop() {
        if (server == null) {
            return;
        }
        server.stop(0);
        plain.stop(0);
        executor.shutdownNow();
        server = null;
        try (Stream<Path> files = Files.walk(photoDir)) {
            files.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Request r = new Request(exchange);
            OutsideServices.Reply reply;
            if (r.path.startsWith("/api/")) {
                Map<String, Object> envelope = journal.call(r.path.substring(5).replaceAll("/+$", ""), r);
                if (r.setCookie != null) {
                    exchange.getResponseHeaders().add("Set-Cookie", r.setCookie);
                }
                reply = OutsideServices.Reply.json(200, envelope);
            } else if (r.path.startsWith("/operator/")) {
                reply = OutsideServices.Reply.json(200, journal.operate(r.path.substring(10), r));
            } else {
                reply = outside.handle(r);
            }
            if (reply == null) {
                byte[] image = image(r.path);
                reply = image != null ? new OutsideServices.Reply(200, contentType(r.path), image)
                        : r.path.matches("/(photo|image|filter)/.*") ? OutsideServices.Reply.text(404, "not found")
                        : new OutsideServices.Reply(200, "text/html; charset=UTF-8", page(r.path));
            }
            if (log) {
                System.err.println(r.method + " " + exchange.getRequestURI() + " " + r.params.keySet() + " -> " + reply.status);
            }
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            if ("HEAD".equals(r.method)) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(reply.body.length));
                exchange.sendResponseHeaders(reply.status, -1);
            } else {
                exchange.sendResponseHeaders(reply.status, reply.body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(reply.body);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String contentType(String path) {
        return path.endsWith(".jpg") ? "image/jpeg" : path.endsWith(".gif") ? "image/gif"
                : path.endsWith(".webp") ? "image/webp" : "image/png";
    }

    /** An uploaded photo, or one of the images that the server draws itself, or null. */
    private byte[] image(String path) {
        if (path.startsWith("/photo/")) {
            return journal.photo(path.substring(7));
        }
        if (!path.matches("/image/(thumbnail|social_(twitter|facebook|mixi)|tag_[1-3]|banner_1)\\.png")
                && !path.matches("/filter/(paper|vignette)\\.png")) {
            return null;
        }
        return images.computeIfAbsent(path, ApiServer::draw);
    }

    private static byte[] draw(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1, path.length() - 4);
        switch (name) {
            case "thumbnail": return Png.disc(96, 0xffb0bec5, 0xff607d8b);
            case "social_twitter": return Png.disc(96, 0xff1da1f2, 0xffffffff);
            case "social_facebook": return Png.disc(96, 0xff3b5998, 0xffffffff);
            case "social_mixi": return Png.disc(96, 0xffd1ad5a, 0xffffffff);
            case "tag_1": return Png.disc(64, 0xff81d4fa, 0xffffffff);
            case "tag_2": return Png.disc(64, 0xffffb74d, 0xffffffff);
            case "tag_3": return Png.disc(64, 0xffa1887f, 0xffffffff);
            case "banner_1": return Png.encode(320, 80, (x, y) -> y < 60 ? 0xff0288d1 : 0xff81d4fa);
            case "paper": return Png.encode(128, 128, (x, y) -> {
                int h = (x * 73856093) ^ (y * 19349663);
                int v = 200 + Math.floorMod(h ^ (h >>> 13), 56);
                return 0xff000000 | v << 16 | v << 8 | v;
            });
            default: return Png.encode(128, 128, (x, y) -> {
                double d = Math.hypot(x - 64, y - 64) / 90.0;
                int v = (int) Math.max(0, Math.min(255, 255 * (1 - d * d)));
                return 0xff000000 | v << 16 | v << 8 | v;
            });
        }
    }

    static byte[] page(String title) {
        String t = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        return ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + t + "</title></head><body><h1>" + t
                + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
