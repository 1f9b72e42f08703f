/*
 * A stand-in for the app's training server, which can't be had here. It serves every host the app
 * names (the build points them at one loopback address through a JVM hosts file) from one store,
 * over HTTP on port 80 and HTTPS on port 443, and routes on the path alone (case-insensitive,
 * trailing '/' ignored). The HTTPS key comes from the JVM's own javax.net.ssl.keyStore settings.
 *
 *   java -Djavax.net.ssl.keyStore=<p12> -Djavax.net.ssl.keyStorePassword=<pw> -cp <classes:jackson>
 *        stubserver.StubServer --ip 127.0.0.1 --state <dir> --data <dir> --material <dir>
 *
 * SMS and e-mail can't be had either: each message the server would send is written, one line, to
 * <state>/server.log (and stdout), as is the method and URL of each request.
 */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLContext;

public final class StubServer {
    static final ObjectMapper JSON = new ObjectMapper();
    private static final String CONTENT = "/content/assets/trainings/";
    private static PrintStream logFile;

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            opt.put(args[i], args[i + 1]);
        }
        String ip = opt.getOrDefault("--ip", "127.0.0.1");
        Path state = Paths.get(opt.getOrDefault("--state", "stub-state"));
        Files.createDirectories(state);
        logFile = new PrintStream(new FileOutputStream(state.resolve("server.log").toFile(), true), true, "UTF-8");
        final TrainingStore store = new TrainingStore(Paths.get(opt.getOrDefault("--data", "data")), state,
                Paths.get(opt.getOrDefault("--material", "material")));

        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(store, exchange);
            }
        };
        HttpServer http = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        http.createContext("/", handler);
        https.createContext("/", handler);
        http.start();
        https.start();
        log("LISTENING http://" + ip + ":80 and https://" + ip + ":443");
    }

    static synchronized void log(String line) {
        System.out.println(line);
        if (logFile != null) {
            logFile.println(line);
        }
    }

    private static void serve(TrainingStore store, HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String scheme = exchange instanceof HttpsExchange ? "https" : "http";
        log("REQUEST " + exchange.getRequestMethod() + " " + scheme + "://"
                + exchange.getRequestHeaders().getFirst("Host") + path);
        byte[] body = readAll(exchange.getRequestBody());
        String route = path.toLowerCase(Locale.ROOT);
        while (route.length() > 1 && route.endsWith("/")) {
            route = route.substring(0, route.length() - 1);
        }
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            if (route.startsWith(CONTENT)) {
                Path file = store.file(path.substring(CONTENT.length()));
                if (file == null) {
                    status = 404;
                    out = "Not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    out = Files.readAllBytes(file);
                    type = contentType(file.getFileName().toString());
                }
            } else {
                JsonNode request = body.length == 0 ? JSON.createObjectNode() : JSON.readTree(body);
                Object reply;
                synchronized (store) {
                    reply = store.answer(route, request);
                }
                if (reply == null) {
                    status = 404;
                    out = "Not found".getBytes(StandardCharsets.UTF_8);
                    type = "text/plain";
                } else {
                    out = JSON.writeValueAsBytes(reply);
                }
            }
        } catch (Exception e) {
            log("ERROR " + path + ": " + e);
            status = 400;
            out = ("Bad request: " + e.getMessage()).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".mp4") || n.endsWith(".m4v")) return "video/mp4";
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
