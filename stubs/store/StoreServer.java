/*
 * Stand-in for the company's app store server, which can't be had here: a small working replacement that serves
 * the catalogue beside it (catalogue.json, files/, icons/) over HTTPS on port 443, with the self-signed key
 * store.p12 for mirror-a, mirror-b and dev.appstore.example. The hosts file beside it maps those names to the
 * loopback addresses that the app's JVM is pointed at (-Djdk.net.hosts.file, -Djavax.net.ssl.trustStore).
 *
 *   java StoreServer.java <catalogue folder> <token> <address>...
 *
 * The catalogue folder holds store.p12 too.
 * GET /v2/list?id=<device>       the catalogue, each app with its file's real size; 401 without "Bearer <token>"
 * GET /v2/icon/<icon>            the icon
 * GET /v2/chunk/<file>           {"PartsNum": n}, the file cut into parts of PART_SIZE bytes
 * GET /v2/chunk/<file>/<i>       the bytes of part i
 * Anything else, or an unknown file or part, is 404. One line is printed per request: host, request and answer.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StoreServer {
    static final int PART_SIZE = 512 * 1024;
    static final Pattern FILE_NAME = Pattern.compile("\"fileName\"\\s*:\\s*\"([^\"]+)\"");

    public static void main(String[] args) throws Exception {
        Path folder = Path.of(args[0]);
        String token = args[1];
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder.resolve("store.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        for (int i = 2; i < args.length; i++) {
            HttpsServer server = HttpsServer.create(new InetSocketAddress(args[i], 443), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", exchange -> answer(exchange, folder, token));
            server.start();
        }
        System.out.println("listening on " + String.join(" ", Arrays.copyOfRange(args, 2, args.length)));
    }

    static void answer(HttpExchange exchange, Path folder, String token) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int code = 200;
        byte[] body = new byte[0];
        try {
            if (path.length == 3 && path[1].equals("v2") && path[2].equals("list")) {
                if (("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                    body = list(folder);
                } else {
                    code = 401;
                }
            } else if (path.length == 4 && path[2].equals("icon")) {
                body = Files.readAllBytes(folder.resolve("icons").resolve(path[3]));
            } else if (path.length >= 4 && path.length <= 5 && path[2].equals("chunk")) {
                byte[] file = Files.readAllBytes(folder.resolve("files").resolve(path[3]));
                int parts = (file.length + PART_SIZE - 1) / PART_SIZE;
                if (path.length == 4) {
                    body = ("{\"PartsNum\": " + parts + "}").getBytes(StandardCharsets.UTF_8);
                } else {
                    int part = Integer.parseInt(path[4]);
                    if (part < 0 || part >= parts) throw new NumberFormatException(path[4]);
                    body = Arrays.copyOfRange(file, part * PART_SIZE, Math.min(file.length, (part + 1) * PART_SIZE));
                }
            } else {
                code = 404;
            }
        } catch (IOException | NumberFormatException error) {
            code = 404;
        }
        System.out.println(exchange.getRequestHeaders().getFirst("Host") + " " + exchange.getRequestURI() + " " + code);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The catalogue, with "fileSize" after each "fileName": the size of that file (0 when it is missing). */
    static byte[] list(Path folder) throws IOException {
        String catalogue = Files.readString(folder.resolve("catalogue.json"));
        Matcher fileName = FILE_NAME.matcher(catalogue);
        StringBuilder list = new StringBuilder();
        while (fileName.find()) {
            long size = folder.resolve("files").resolve(fileName.group(1)).toFile().length();
            fileName.appendReplacement(list, Matcher.quoteReplacement(fileName.group() + ", \"fileSize\": " + size));
        }
        fileName.appendTail(list);
        return list.toString().getBytes(StandardCharsets.UTF_8);
    }
}
