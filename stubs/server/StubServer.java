// Stand-in for the company servers, which can't be had here: the company API (photo and video
// upload, file download), the service API (POST /api/general/autodata) and the log service
// (POST /kss/log/client), in one small HTTP server on loopback. It serves files from a folder and
// stores every request it receives in <folder>/received/<number>-<name>/: request.txt (method, path,
// cookie, token, parts) and the body (body.json) or each multipart part under its name.
// Start: java stubs/server/StubServer.java 8088 [folder]   (folder defaults to stubs/server/files)
// The app reaches it with -Dfo.server=http://127.0.0.1:8088 (see app.api.ApiFactory).

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final Pattern UPLOAD = Pattern.compile("/api/general/works/([^/]+)/(photo|video)");

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        Path folder = Path.of(args.length > 1 ? args[1] : "stubs/server/files");
        HttpServer server = start(port, folder);
        System.out.println("Stub server on http://127.0.0.1:" + server.getAddress().getPort()
                + ", folder " + folder.toAbsolutePath());
    }

    /** Starts on loopback; port 0 takes a free port (read it from getAddress()). */
    public static HttpServer start(int port, Path folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(exchange, folder);
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        return server;
    }

    private static void handle(HttpExchange exchange, Path folder) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        String token = exchange.getRequestHeaders().getFirst("token");
        if (method.equals("POST") && path.equals("/kss/log/client")) {
            store(exchange, folder, "log", cookie, token);
            reply(exchange, 200, "{}");
            return;
        }
        // The company and service APIs want the route cookie and the login token.
        if (cookie == null || !cookie.matches(".*\\broute=[^;]+.*") || token == null || token.isEmpty()) {
            reply(exchange, 401, "{\"error\":\"missing route cookie or token\"}");
            return;
        }
        Matcher upload = UPLOAD.matcher(path);
        if (method.equals("POST") && (path.equals("/api/general/autodata") || upload.matches())) {
            store(exchange, folder, upload.matches() ? upload.group(2) + "-" + upload.group(1) : "autodata", cookie, token);
            reply(exchange, 200, "{}");
        } else if (method.equals("GET")) {
            Path file = folder.resolve(path.substring(1)).normalize();
            if (!file.startsWith(folder.normalize()) || !Files.isRegularFile(file)) {
                reply(exchange, 404, "{\"error\":\"no such file\"}");
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.toString());
            exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
            exchange.sendResponseHeaders(200, Files.size(file));
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file, out);
            }
        } else {
            reply(exchange, 404, "{\"error\":\"unknown route\"}");
        }
    }

    /** Stores the request in received/<number>-<name>/: multipart parts by name, else body.json. */
    private static void store(HttpExchange exchange, Path folder, String name, String cookie, String token)
            throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        Path dir = folder.resolve("received").resolve(String.format("%03d-%s", COUNT.incrementAndGet(), name));
        Files.createDirectories(dir);
        StringBuilder log = new StringBuilder(exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + "\ncookie: " + cookie + "\ntoken: " + token + "\n");
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.startsWith("multipart/") && boundary.find()) {
            byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            // The body starts with "--boundary"; a part ends where the next delimiter starts.
            int at = delimiter.length - 2;
            while (at + 1 < body.length && !(body[at] == '-' && body[at + 1] == '-')) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
                String headers = new String(body, at + 2, headersEnd - at - 2, StandardCharsets.UTF_8);
                int end = indexOf(body, delimiter, headersEnd + 4);
                Matcher partName = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                Matcher fileName = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
                String part = partName.find() ? partName.group(1) : "part";
                Files.write(dir.resolve(part), Arrays.copyOfRange(body, headersEnd + 4, end));
                log.append("part: ").append(part).append(fileName.find() ? " " + fileName.group(1) : "").append('\n');
                at = end + delimiter.length;
            }
        } else {
            Files.write(dir.resolve("body.json"), body);
        }
        Files.writeString(dir.resolve("request.txt"), log);
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        for (int i = from; i <= data.length - target.length; i++) {
            if (Arrays.equals(data, i, i + target.length, target, 0, target.length)) return i;
        }
        throw new IllegalArgumentException("malformed multipart body");
    }

    private static void reply(HttpExchange exchange, int status, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }
}
