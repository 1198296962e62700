/*
 * A stand-in for the SDK's ad server, which can't be had here: not the real service, only a small
 * HTTP server on the JDK alone that lets the SDK's code run. It listens at the "server" address of
 * src/main/assets/zendalia_ad/ad_init_config and answers the paths of HttpUrlSetting:
 *   /ad/req?data=<request JSON>   the ad of the request's adslot_id, from stubs/ads/<slot>.json
 *                                 (error_code 6 for a slot without a file)
 *   /files/<name>                 the files the ads point at, from stubs/ads/files
 *   /track/...                    trackers; /ad/ero error reports ({"swich":"1"}); /ad/dreport
 *                                 download states; /ad/exception crash reports (gzip'ed POST)
 * Every request that arrives is printed and listed at /requests.
 * Run from the project's root: java stubs/AdServer.java
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

public class AdServer {

    private static final Pattern SLOT = Pattern.compile("\"adslot_id\":\"(\\w+)\"");

    private final HttpServer server;
    private final String address;
    private final File dataDir;
    private final List<String> requests = new ArrayList<>();

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(configuredAddress(), new File("stubs/ads"));
        System.out.println("ad server stand-in listening at " + server.address);
    }

    /** The "server" key of the SDK's ad_init_config. */
    public static URI configuredAddress() throws IOException {
        Properties config = new Properties();
        try (Reader reader = new FileReader("src/main/assets/zendalia_ad/ad_init_config")) {
            config.load(reader);
        }
        return URI.create(config.getProperty("server"));
    }

    public AdServer(URI address, File dataDir) throws IOException {
        this.address = address.toString();
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** What has arrived so far, a line a request: method, path and query, and the body if any. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (body.length > 1 && body[0] == (byte) 0x1f && body[1] == (byte) 0x8b) {
            body = new GZIPInputStream(new ByteArrayInputStream(body)).readAllBytes();
        }
        if (path.equals("/requests")) {
            answer(exchange, 200, String.join("\n", requests()).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String line = exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : "");
        synchronized (requests) {
            requests.add(line);
        }
        System.out.println(line);

        if (path.equals("/ad/req")) {
            answer(exchange, 200, adResponse(exchange.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/ad/ero")) {
            answer(exchange, 200, "{\"swich\":\"1\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.startsWith("/files/")) {
            File file = new File(new File(dataDir, "files"), new File(path).getName());
            answer(exchange, file.isFile() ? 200 : 404, file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0]);
        } else if (path.startsWith("/track/") || path.equals("/ad/dreport") || path.equals("/ad/exception")) {
            answer(exchange, 200, new byte[0]);
        } else {
            answer(exchange, 404, new byte[0]);
        }
    }

    /** The slot's file with a fresh request_id and this server's address, or error_code 6. */
    private String adResponse(String query) throws IOException {
        String requestId = UUID.randomUUID().toString();
        String json = "";
        for (String param : query == null ? new String[0] : query.split("&")) {
            if (param.startsWith("data=")) {
                json = URLDecoder.decode(param.substring(5), StandardCharsets.UTF_8);
            }
        }
        Matcher slot = SLOT.matcher(json);
        File file = slot.find() ? new File(dataDir, slot.group(1) + ".json") : null;
        if (file == null || !file.isFile()) {
            return "{\"request_id\":\"" + requestId + "\",\"error_code\":6,\"expiration_time\":0,"
                    + "\"get_ad_in_same_view_interval\":0}";
        }
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .replace("{request_id}", requestId).replace("{server}", address);
    }

    private static void answer(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
