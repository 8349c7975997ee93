// Stand-in for the vendor's servers (portal API, templates API and free.json), served on 127.0.0.1 from the files in data/.
package com.soltatec.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * One HTTP server on 127.0.0.1 holds the three vendor hosts, whose paths don't collide. Point the
 * app at it with the system properties t2b.portal.url and t2b.templates.url (both url()) and
 * t2b.free.url (url() + "app/free.json"). The licence endpoints always refuse.
 *
 * Run: java -cp target/classes com.soltatec.standin.VendorServer [port] [data dir]
 */
public final class VendorServer {
    public static final int DEFAULT_PORT = 8700;
    private static HttpServer server;
    private static ExecutorService executor;
    private static File data = new File(System.getProperty("t2b.standin.data", "stubs/com/soltatec/standin/data"));
    private static final byte[] secret = new byte[32];
    static { new SecureRandom().nextBytes(secret); }
    private static final Map<String, Integer> averages = new ConcurrentHashMap<>();

    private VendorServer() {}

    public static void main(String[] args) throws IOException {
        if (args.length > 1) data = new File(args[1]);
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Vendor servers stand-in on " + url() + " (data: " + data.getAbsolutePath() + ")");
        System.out.println("  -Dt2b.portal.url=" + url() + " -Dt2b.templates.url=" + url() + " -Dt2b.free.url=" + url() + "app/free.json");
    }

    /** Starts on 127.0.0.1; port 0 takes a free one. Returns the port it listens on. */
    public static synchronized int start(int port) throws IOException {
        if (server != null) return port();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", VendorServer::handle);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.start();
        return port();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static synchronized int port() { return server.getAddress().getPort(); }

    /** Base URL of every host, ending in "/". */
    public static String url() { return "http://127.0.0.1:" + port() + "/"; }

    //
    // Routes
    //

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = host != null ? "http://" + host + "/" : url();
            System.out.println("VendorServer " + method + " " + path);
            if (method.equals("GET") && path.equals("/app/free.json")) {
                send(ex, 200, "application/json", Files.readAllBytes(new File(data, "free.json").toPath()));
            } else if (method.equals("GET") && path.startsWith("/banners/")) {
                image(ex, find("banners.tsv", 5, decode(path.substring(9))), 7, 600, 200);
            } else if (method.equals("GET") && path.startsWith("/stores/images/")) {
                image(ex, find("stores.tsv", 1, decode(path.substring(15))), 6, 200, 200);
            } else if (method.equals("POST") && (path.equals("/auth/login") || path.equals("/users/login"))) {
                login(ex, body);
            } else if (!authorized(ex)) {
                json(ex, 401, "{\"status\":\"error\",\"message\":\"Unauthorized\"}");
            } else if (method.equals("POST") && path.startsWith("/licenses/")) {
                license(ex, path.substring(10), body);
            } else if (method.equals("GET") && path.equals("/api/location")) {
                location(ex);
            } else if (method.equals("POST") && path.equals("/api/average")) {
                String device = field(body, "device_id");
                int reports = averages.merge(device, 1, Integer::sum);
                json(ex, 200, "{\"status\":\"success\",\"message\":{\"device_id\":" + q(device) + ",\"reports\":" + reports + "}}");
            } else if (method.equals("POST") && path.equals("/marketings/banners")) {
                banners(ex, base, field(body, "countryIso"), field(body, "regionIso"));
            } else if (method.equals("GET") && path.startsWith("/stores/get/")) {
                stores(ex, base, decode(path.substring(12)));
            } else if (method.equals("GET") && path.startsWith("/templates/download/")) {
                templates(ex, decode(path.substring(20)));
            } else {
                json(ex, 404, "{\"status\":\"error\",\"message\":\"Not found\"}");
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 500, "{\"status\":\"error\",\"message\":" + q(String.valueOf(e.getMessage())) + "}");
        } finally {
            ex.close();
        }
    }

    /** Any account with an email and a password signs in (no accounts are kept). */
    private static void login(HttpExchange ex, String body) throws Exception {
        String email = field(body, "email"), password = field(body, "password");
        if (email.isEmpty() || password.isEmpty()) {
            json(ex, 401, "{\"status\":\"error\",\"message\":\"Email and password are required\"}");
            return;
        }
        long now = System.currentTimeMillis() / 1000;
        String head = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String claims = b64(("{\"sub\":" + q(email) + ",\"iat\":" + now + ",\"exp\":" + (now + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        json(ex, 200, "{\"token\":" + q(head + "." + claims + "." + sign(head + "." + claims)) + "}");
    }

    /** A "Bearer" token this server signed, not yet expired. */
    private static boolean authorized(HttpExchange ex) throws Exception {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Bearer ")) return false;
        String[] jwt = auth.substring(7).trim().split("\\.");
        if (jwt.length != 3 || !MessageDigest.isEqual(sign(jwt[0] + "." + jwt[1]).getBytes(), jwt[2].getBytes())) return false;
        // Signed here, so the claims decode.
        Matcher m = Pattern.compile("\"exp\":(\\d+)").matcher(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8));
        return m.find() && Long.parseLong(m.group(1)) > System.currentTimeMillis() / 1000;
    }

    /** Every licence request is refused, in the shape each caller reads as a refusal. */
    private static void license(HttpExchange ex, String action, String body) throws IOException {
        String license = field(body, "license").trim();
        String reason = license.isEmpty() ? "License is required" : "License not found";
        switch (action) {
            case "activate":   json(ex, 200, "{\"response\":false,\"message\":" + q(reason) + "}"); break;
            case "verify":     json(ex, 200, "{\"activate\":false,\"message\":" + q(reason) + "}"); break;
            case "deactivate": json(ex, 200, "{\"response\":false,\"message\":" + q(reason) + "}"); break;
            case "demo":       json(ex, 200, "{\"status\":\"error\",\"message\":\"Demo not available for this device\"}"); break;
            default:           json(ex, 404, "{\"status\":\"error\",\"message\":\"Not found\"}");
        }
    }

    /** The longest prefix of locations.tsv that the client's address starts with ("*" matches all). */
    private static void location(HttpExchange ex) throws IOException {
        String ip = ex.getRemoteAddress().getAddress().getHostAddress();
        String[] best = null;
        for (String[] row : rows("locations.tsv")) {
            String prefix = row[0].equals("*") ? "" : row[0];
            if (ip.startsWith(prefix) && (best == null || prefix.length() > (best[0].equals("*") ? 0 : best[0].length()))) best = row;
        }
        if (best == null) {
            json(ex, 200, "{\"status\":\"error\",\"message\":\"Location not found\",\"ip\":" + q(ip) + "}");
            return;
        }
        json(ex, 200, "{\"status\":\"success\",\"ip\":" + q(ip) + ",\"country\":" + q(best[1]) + ",\"countryIso\":" + q(best[2])
                + ",\"region\":" + q(best[3]) + ",\"regionIso\":" + q(best[4]) + "}");
    }

    /** banners.tsv rows for the country and region ("*" = every region), one entry per advertiser. */
    private static void banners(HttpExchange ex, String base, String countryIso, String regionIso) throws IOException {
        Map<String, List<String[]>> byAdvertiser = new LinkedHashMap<>();
        for (String[] row : rows("banners.tsv"))
            if (row[0].equalsIgnoreCase(countryIso) && (row[1].equals("*") || row[1].equalsIgnoreCase(regionIso)))
                byAdvertiser.computeIfAbsent(row[2], k -> new ArrayList<>()).add(row);
        StringBuilder sb = new StringBuilder("{\"status\":\"success\",\"url\":" + q(base + "banners/") + ",\"message\":[");
        for (List<String[]> ads : byAdvertiser.values()) {
            List<String> links = new ArrayList<>(), names = new ArrayList<>();
            for (String[] row : ads) { names.add(q(row[5])); links.add(q(row[6])); }
            String[] first = ads.get(0);
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"Markpayment\":{\"Freemium\":{\"email\":").append(q(first[2])).append(",\"phone\":").append(q(first[3]))
                    .append(",\"whatsapp\":").append(q(first[4])).append(",\"banners\":[").append(String.join(",", names))
                    .append("],\"link\":[").append(String.join(",", links)).append("]}}}");
        }
        json(ex, 200, sb.append("]}").toString());
    }

    /** stores.tsv rows of the country. */
    private static void stores(HttpExchange ex, String base, String countryIso) throws IOException {
        StringBuilder sb = new StringBuilder("{\"status\":\"success\",\"url\":" + q(base + "stores/images/") + ",\"message\":[");
        for (String[] row : rows("stores.tsv")) {
            if (!row[0].equalsIgnoreCase(countryIso)) continue;
            if (sb.charAt(sb.length() - 1) != '[') sb.append(',');
            sb.append("{\"image\":").append(q(row[1])).append(",\"link\":").append(q(row[2])).append(",\"phone\":").append(q(row[3]))
                    .append(",\"whatsapp\":").append(q(row[4])).append(",\"email\":").append(q(row[5])).append('}');
        }
        json(ex, 200, sb.append("]}").toString());
    }

    /** Zips data/templates/{name}: one folder per group, each with its .ttb files. */
    private static void templates(HttpExchange ex, String name) throws IOException {
        File dir = new File(new File(data, "templates"), name);
        if (name.contains("..") || !dir.isDirectory()) {
            json(ex, 404, "{\"status\":\"error\",\"message\":\"Templates not found\"}");
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) { zipDir(zip, dir, ""); }
        ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + name + ".zip\"");
        send(ex, 200, "application/zip", bytes.toByteArray());
    }

    private static void zipDir(ZipOutputStream zip, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                zipDir(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    /** A placeholder picture: the row's colour, filled. */
    private static void image(HttpExchange ex, String[] row, int colorColumn, int w, int h) throws IOException {
        if (row == null) {
            json(ex, 404, "{\"status\":\"error\",\"message\":\"Image not found\"}");
            return;
        }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(row[colorColumn].replace("#", ""), 16);
        for (int y = 0; y < img.getHeight(); y++) for (int x = 0; x < img.getWidth(); x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    //
    // Helpers
    //

    /** Rows of a tab-separated data file, less blank lines and "#" comments. */
    private static List<String[]> rows(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(new File(data, file).toPath(), StandardCharsets.UTF_8))
            if (!line.isBlank() && !line.startsWith("#")) rows.add(line.split("\t", -1));
        return rows;
    }

    private static String[] find(String file, int column, String value) throws IOException {
        for (String[] row : rows(file)) if (row[column].equals(value)) return row;
        return null;
    }

    /** A string field of a JSON object body, or of a form body; "" when absent. */
    static String field(String body, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(body);
        if (m.find()) return m.group(1).replace("\\\"", "\"").replace("\\/", "/").replace("\\\\", "\\");
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return "";
    }

    /** A path segment: "%20" is a space, "+" stays. */
    private static String decode(String s) { return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8); }

    /** A JSON string literal. */
    static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String b64(byte[] b) { return Base64.getUrlEncoder().withoutPadding().encodeToString(b); }

    private static String sign(String s) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(secret, "HmacSHA256"));
        return b64(mac.doFinal(s.getBytes(StandardCharsets.UTF_8)));
    }

    private static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }
}
