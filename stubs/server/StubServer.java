/*
 * Stand-in for the ad network's servers, which can't be had here: it serves creative images and
 * icons from a folder, and takes the analytics posts (/bootup, /impression, /click, and the same
 * under /test), which it records and prints.
 *
 * Run: java stubs/server/StubServer.java [port] [folder]   (8080 and stubs/server by default)
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Set<String> ANALYTICS_PATHS = Set.of("/bootup", "/impression", "/click");
    private static final Pattern JSON_TOKEN = Pattern.compile("\\s*(\"(?:[^\"\\\\\\x00-\\x1f]|\\\\[\"\\\\/bfnrt]|\\\\u\\p{XDigit}{4})*\""
            + "|-?(?:0|[1-9]\\d*)(?:\\.\\d+)?(?:[eE][+-]?\\d+)?|true|false|null|[{}\\[\\]:,])");

    /** One analytics post as it was taken: the decoded "applicationId:clientKey" and the JSON body. */
    public record Post(String path, String credentials, String sdkIdentifier, String body) {
    }

    public final List<Post> posts = new CopyOnWriteArrayList<>();
    private final HttpServer server;
    private final Path folder;

    public StubServer(int port, Path folder) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Path folder = Paths.get(args.length > 1 ? args[1] : "stubs/server");
        StubServer stubServer = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080, folder);
        System.out.println("Listening on http://localhost:" + stubServer.port() + "/, serving " + folder.toAbsolutePath());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Path file = folder.resolve(path.substring(1));
        try {
            if (exchange.getRequestMethod().equals("POST") && ANALYTICS_PATHS.contains(path.replaceFirst("^/test/", "/"))) {
                takeAnalytics(exchange, path);
            } else if (exchange.getRequestMethod().equals("GET") && Files.exists(file)) {
                // A folder, or a file that can't be read, fails here and answers 500.
                respond(exchange, 200, Files.readAllBytes(file));
            } else {
                respond(exchange, 404, "not found");
            }
        } catch (IOException e) {
            respond(exchange, 500, e.toString());
        }
    }

    private void takeAnalytics(HttpExchange exchange, String path) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (authorization == null || !authorization.startsWith("Basic ")) {
            respond(exchange, 401, "no Basic credentials");
        } else if (!isJsonObject(body)) {
            respond(exchange, 400, "the body is not a JSON object");
        } else {
            String credentials = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8);
            posts.add(new Post(path, credentials, exchange.getRequestHeaders().getFirst("sdkIdentifier"), body));
            System.out.println(path + " " + credentials + " " + body);
            respond(exchange, 201, "");
        }
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        respond(exchange, status, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** True when the text is one JSON object and nothing else. */
    static boolean isJsonObject(String text) {
        List<String> tokens = new ArrayList<>();
        Matcher matcher = JSON_TOKEN.matcher(text);
        int end = 0;
        while (matcher.find() && matcher.start() == end) {
            tokens.add(matcher.group(1));
            end = matcher.end();
        }
        int[] at = {0};
        return text.substring(end).isBlank() && !tokens.isEmpty() && tokens.get(0).equals("{")
                && isJsonValue(tokens, at) && at[0] == tokens.size();
    }

    private static boolean isJsonValue(List<String> tokens, int[] at) {
        if (at[0] >= tokens.size()) {
            return false;
        }
        String token = tokens.get(at[0]++);
        boolean isObject = token.equals("{");
        if (!isObject && !token.equals("[")) {
            return !"}]:,".contains(token);
        }
        String close = isObject ? "}" : "]";
        if (at[0] < tokens.size() && tokens.get(at[0]).equals(close)) {
            at[0]++;
            return true;
        }
        while (true) {
            if (isObject) {
                if (at[0] + 1 >= tokens.size() || !tokens.get(at[0]).startsWith("\"") || !tokens.get(at[0] + 1).equals(":")) {
                    return false;
                }
                at[0] += 2;
            }
            if (!isJsonValue(tokens, at) || at[0] >= tokens.size()) {
                return false;
            }
            String next = tokens.get(at[0]++);
            if (next.equals(close)) {
                return true;
            } else if (!next.equals(",")) {
                return false;
            }
        }
    }
}
