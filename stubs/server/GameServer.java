/*
 * Stand-in for the game's server, for running and testing the app on this machine only.
 * Run: java stubs/server/GameServer.java PORT DIR   (DIR: its data, e.g. stubs/server/data)
 * - GET of a file under DIR ("/" and folders give index.html);
 * - GET game/manageapi/filelist: the sound files under DIR/sound, as the app's sound sync reads them;
 * - GET game/manageapi/productlist: DIR/productlist.json (SKU to product id);
 * - POST game/manageapi/payment: header Status 200 when the posted receipt names a SKU of the
 *   product list, 403 otherwise;
 * - POST to any other path: the posted fields back, as JSON for *.json, XML for *.xml, else HTML.
 * Every answer sets the cookies sid and fuel_csrf_token and the header X-Open-Social-Id.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** A plain socket server: it sends header names as written (Set-Cookie), as the app expects. */
public class GameServer {
    static Path dir;

    public static void main(String[] args) throws IOException {
        dir = Paths.get(args[1]).toAbsolutePath().normalize();
        ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress());
        System.out.println("Game server stand-in on http://localhost:" + args[0] + "/ serving " + dir);
        while (true) {
            Socket socket = server.accept();
            new Thread(() -> serve(socket)).start();
        }
    }

    static void serve(Socket socket) {
        try (socket) {
            InputStream in = socket.getInputStream();
            String[] request = line(in).split(" ");
            Map<String, String> headers = new LinkedHashMap<>();
            for (String h = line(in); !h.isEmpty(); h = line(in)) {
                headers.put(h.substring(0, h.indexOf(':')).trim().toLowerCase(), h.substring(h.indexOf(':') + 1).trim());
            }
            // The body is read only by Content-Length; without that header it is taken as empty,
            // and chunked bodies are not decoded.
            byte[] posted = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
            handle(request[0], request[1].replaceAll("[?#].*", "").replaceAll("^/+", ""), headers,
                    new String(posted, StandardCharsets.UTF_8), socket.getOutputStream());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static String line(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') line.write(c);
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    static void handle(String method, String path, Map<String, String> headers, String body, OutputStream out) throws Exception {
        System.out.println(method + " /" + path + (body.isEmpty() ? "" : " " + body));
        Matcher sid = Pattern.compile("sid=([^;]+)").matcher(headers.getOrDefault("cookie", ""));
        String session = sid.find() ? sid.group(1) : UUID.randomUUID().toString();
        String socialId = headers.getOrDefault("x-open-social-id", "user-" + session.substring(0, 8));
        String common = "Set-Cookie: sid=" + session + "; path=/\r\n"
                + "Set-Cookie: fuel_csrf_token=" + Integer.toHexString(session.hashCode()) + "; path=/\r\n"
                + "X-Open-Social-Id: " + socialId + "\r\n";
        if (path.equals("game/manageapi/filelist")) {
            send(out, 200, common, "application/json", fileList("http://" + headers.get("host") + "/").getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("game/manageapi/productlist")) {
            send(out, 200, common, "application/json", Files.readAllBytes(dir.resolve("productlist.json")));
        } else if (path.equals("game/manageapi/payment")) {
            Matcher sku = Pattern.compile("\"productId\"\\s*:\\s*\"([^\"]+)\"").matcher(form(body).getOrDefault("receipt", ""));
            // Any quoted string in productlist.json matches, key or value, because the check is a
            // substring search of the whole file text.
            boolean known = sku.find() && Files.readString(dir.resolve("productlist.json")).contains("\"" + sku.group(1) + "\"");
            // The payment verdict travels in a Status header, while the HTTP status line stays 200
            // in both cases.
            send(out, 200, common + "Status: " + (known ? "200" : "403") + "\r\n", "text/plain", (known ? "OK" : "NG").getBytes(StandardCharsets.UTF_8));
        } else if (method.equals("POST")) {
            send(out, 200, common, "text/html; charset=UTF-8", answer(path, form(body)).getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = dir.resolve(path).normalize();
            if (Files.isDirectory(file)) {
                file = file.resolve("index.html");
            }
            if (!file.startsWith(dir) || !Files.isRegularFile(file)) {
                send(out, 404, common, "text/plain", ("Not found: /" + path).getBytes(StandardCharsets.UTF_8));
            } else {
                String type = Files.probeContentType(file);
                send(out, 200, common, type != null ? type : "text/html; charset=UTF-8", Files.readAllBytes(file));
            }
        }
    }

    static void send(OutputStream out, int code, String headers, String type, byte[] bytes) throws IOException {
        // Every code but 200 gets the reason phrase Not Found, and every reply closes the
        // connection.
        out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Not Found") + "\r\n" + headers
                + "Content-Type: " + type + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.UTF_8));
        out.write(bytes);
        out.flush();
    }

    static String fileList(String base) throws Exception {
        StringBuilder json = new StringBuilder("[");
        try (Stream<Path> files = Files.list(dir.resolve("sound")).sorted()) {
            for (Path f : (Iterable<Path>) files::iterator) {
                byte[] bytes = Files.readAllBytes(f);
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes));
                json.append(json.length() > 1 ? "," : "").append(String.format(
                        "{\"a\":\"%ssound/%s\",\"b\":\"%2$s\",\"c\":\"%d\",\"d\":\"%s\"}",
                        base, f.getFileName(), bytes.length, hash));
            }
        }
        return json.append("]").toString();
    }

    static Map<String, String> form(String body) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            if (!kv[0].isEmpty()) {
                fields.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return fields;
    }

    static String answer(String path, Map<String, String> fields) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> f : fields.entrySet()) {
            if (path.endsWith(".json")) {
                out.append(out.length() > 0 ? "," : "").append("\"").append(f.getKey()).append("\":\"").append(f.getValue()).append("\"");
            } else if (path.endsWith(".xml")) {
                out.append("<").append(f.getKey()).append(">").append(f.getValue()).append("</").append(f.getKey()).append(">");
            } else {
                out.append("<li>").append(f.getKey()).append(" = ").append(f.getValue()).append("</li>");
            }
        }
        if (path.endsWith(".json")) {
            return "{" + out + "}";
        } else if (path.endsWith(".xml")) {
            return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xml>" + out + "</xml>";
        }
        return "<html><body><h1>/" + path + "</h1><ul>" + out + "</ul></body></html>";
    }
}
