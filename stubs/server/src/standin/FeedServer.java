// Stand-in for the recipe app's remote servers: the settings document (dev and prod), the shallow
// recipe feed with its "since" filter, one deep recipe document per recipe, the sponsored feed,
// the images those documents name, and plain web pages. It serves the JSON, HTML and PNG files
// under its data directory and answers the sign-in, community and push-registration URLs with
// 200 "{}". JDK only (com.sun.net.httpserver), Java 8 language level.
//
// Run from the repository root:  java stubs/server/src/standin/FeedServer.java [port] [dataDir]
// (defaults 18080 and stubs/server/data). "--make-images [dataDir]" writes the placeholder PNG
// files that the data documents name into <dataDir>/images and exits.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/**
 * Every request goes through one handler that reads the whole request body and passes the decoded
 * path to route, where any exception becomes a 500 text reply; HEAD requests and empty bodies get
 * headers only, with no body. route refuses any decoded path containing "..", answers any method
 * on the sign-in, community and push prefixes, and allows only GET or HEAD everywhere else. Every
 * JSON document and web page passes through render, which fills in the bound base URL, the host
 * and port, and dates counted back from today's date in UTC. A served file's text therefore
 * depends on the port chosen at start and on the day of the request. The shallow feed is parsed
 * with the nested Json reader only when a readable since value is given; it is then written back
 * re-indented, holding only the kept items. The instance's fields are set once in the constructor
 * and never change, so the request threads of the fixed pool of eight only read them.
 */
public final class FeedServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA_DIR = "stubs/server/data";

    /** The app writes "since" as yyyyMMdd.HHmmss in the fixed zone "EST" (UTC-05:00, no DST). */
    static final ZoneOffset SINCE_ZONE = ZoneOffset.ofHours(-5);
    static final DateTimeFormatter SINCE_FORMAT = DateTimeFormatter.ofPattern("uuuuMMdd.HHmmss");

    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final String HTML_TYPE = "text/html; charset=utf-8";
    private static final String TEXT_TYPE = "text/plain; charset=utf-8";
    private static final String PNG_TYPE = "image/png";

    private static final Pattern DAYS_AGO = Pattern.compile("\\{\\{DAYS_AGO:(\\d+)(\\|\\+0000)?\\}\\}");
    private static final Pattern IMAGE_REF = Pattern.compile("/images/([A-Za-z0-9._-]+\\.png)");
    private static final Pattern SAFE_NAME = Pattern.compile("[A-Za-z0-9._-]+");

    private final Path dataDir;
    private final String base;
    private final String hostPort;

    private FeedServer(Path dataDir, int port) {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        this.hostPort = "127.0.0.1:" + port;
        this.base = "http://" + hostPort;
    }

    // ------------------------------------------------------------------------------------------
    // Entry points
    // ------------------------------------------------------------------------------------------

    /**
     * Binds 127.0.0.1:port (0 picks a free port), starts serving dataDir and returns the running
     * server; call stop(0) on it to end. Request threads are daemons.
     */
    public static HttpServer start(int port, Path dataDir) throws IOException {
        if (!Files.isDirectory(dataDir)) {
            throw new IOException("data directory not found: " + dataDir.toAbsolutePath());
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        int boundPort = server.getAddress().getPort();
        final FeedServer feeds = new FeedServer(dataDir, boundPort);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                feeds.dispatch(exchange);
            }
        });
        ExecutorService pool = Executors.newFixedThreadPool(8, new ThreadFactory() {
            private int count = 0;

            @Override
            public synchronized Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-feed-" + (++count));
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.start();
        for (String warning : feeds.checkData()) {
            log("WARNING data: " + warning);
        }
        log("serving " + feeds.dataDir + " at " + feeds.base + "/");
        return server;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "--make-images".equals(args[0])) {
            Path dir = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
            int written = makeImages(dir);
            log("wrote " + written + " placeholder image(s) to " + dir.resolve("images").toAbsolutePath());
            return;
        }
        int port = DEFAULT_PORT;
        if (args.length > 0) {
            port = Integer.parseInt(args[0].trim());
        }
        Path dir = Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA_DIR);
        start(port, dir);
        // The request threads are daemons; keep the main thread alive until the process is killed.
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------------------------------
    // Routing
    // ------------------------------------------------------------------------------------------

    private void dispatch(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase();
        String path = ex.getRequestURI().getRawPath();
        String query = ex.getRequestURI().getRawQuery();
        Response r;
        try {
            byte[] requestBody = readAll(ex.getRequestBody());
            r = route(method, path, query, requestBody);
        } catch (Exception e) {
            e.printStackTrace();
            r = Response.text(500, "internal error: " + e);
        }
        boolean head = "HEAD".equals(method);
        try {
            ex.getResponseHeaders().set("Content-Type", r.contentType);
            ex.getResponseHeaders().set("Cache-Control", "no-cache");
            if (head || r.body.length == 0) {
                ex.sendResponseHeaders(r.status, -1);
            } else {
                ex.sendResponseHeaders(r.status, r.body.length);
                OutputStream os = ex.getResponseBody();
                os.write(r.body);
                os.flush();
            }
        } finally {
            ex.close();
        }
        log(method + " " + ex.getRequestURI() + " -> " + r.status + " (" + r.body.length + " bytes)");
    }

    private Response route(String method, String rawPath, String query, byte[] requestBody) throws IOException {
        String path = decode(rawPath);
        if (path.contains("..")) {
            return Response.text(400, "bad path");
        }

        // Sign-in, community and push registration: their formats live in the SDK; accept anything.
        if (path.startsWith("/lucie/") || path.equals("/lucie")
                || path.startsWith("/community/") || path.equals("/community")
                || path.startsWith("/echo/") || path.equals("/echo")) {
            if (requestBody.length > 0) {
                log("  body: " + new String(requestBody, StandardCharsets.UTF_8));
            }
            return Response.json(200, "{}");
        }

        boolean readOnly = "GET".equals(method) || "HEAD".equals(method);
        if (!readOnly) {
            return Response.text(405, "method not allowed");
        }

        if (path.equals("/") || path.equals("/index.html")) {
            return Response.text(200, index());
        }
        if (path.startsWith("/settings/")) {
            String name = path.substring("/settings/".length());
            Path file = dataFile("settings", name);
            if (file == null || !name.endsWith(".json") || !Files.isRegularFile(file)) {
                return Response.json(404, "{\"error\":\"no such settings document\"}");
            }
            return Response.json(200, render(readText(file)));
        }
        if (path.equals("/feeds/recipes") || path.equals("/feeds/recipes/")) {
            return Response.json(200, shallowFeed(queryParam(query, "since")));
        }
        if (path.startsWith("/feeds/recipe/")) {
            String name = path.substring("/feeds/recipe/".length());
            if (!name.endsWith(".json")) {
                name = name + ".json";
            }
            Path file = dataFile("feeds/recipe", name);
            if (file == null || !Files.isRegularFile(file)) {
                return Response.json(404, "{\"error\":\"no such recipe\"}");
            }
            return Response.json(200, render(readText(file)));
        }
        if (path.equals("/feeds/sponsored") || path.equals("/feeds/sponsored/")) {
            return Response.json(200, render(readText(dataDir.resolve("feeds/sponsored.json"))));
        }
        if (path.startsWith("/images/")) {
            String name = path.substring("/images/".length());
            if (!SAFE_NAME.matcher(name).matches()) {
                return Response.text(404, "not found");
            }
            Path file = dataFile("images", name);
            if (file != null && Files.isRegularFile(file)) {
                return new Response(200, PNG_TYPE, Files.readAllBytes(file));
            }
            if (name.endsWith(".png")) {
                return new Response(200, PNG_TYPE, placeholderPng(name));
            }
            return Response.text(404, "not found");
        }
        if (path.equals("/web") || path.startsWith("/web/")) {
            return Response.html(200, webPage(path));
        }
        return Response.text(404, "not found: " + path);
    }

    // ------------------------------------------------------------------------------------------
    // Documents
    // ------------------------------------------------------------------------------------------

    /**
     * The shallow feed: every item when since is absent or unreadable; otherwise the items whose
     * modDate (pubDate when modDate is blank) is at or after since. An item whose dates cannot be
     * read is always included.
     */
    String shallowFeed(String since) throws IOException {
        String text = render(readText(dataDir.resolve("feeds/recipes.json")));
        Instant sinceInstant = parseSince(since);
        if (sinceInstant == null) {
            if (since != null) {
                log("  since '" + since + "' not in yyyyMMdd.HHmmss form: full list");
            }
            return text;
        }
        Object parsed = Json.parse(text);
        if (!(parsed instanceof List)) {
            return text;
        }
        List<Object> kept = new ArrayList<Object>();
        for (Object item : (List<?>) parsed) {
            Instant modified = null;
            if (item instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) item;
                modified = parseFeedDate(m.get("modDate"));
                if (modified == null && isBlank(m.get("modDate"))) {
                    modified = parseFeedDate(m.get("pubDate"));
                }
            }
            if (modified == null || !modified.isBefore(sinceInstant)) {
                kept.add(item);
            }
        }
        log("  since " + since + " (" + sinceInstant + "): " + kept.size() + " of " + ((List<?>) parsed).size() + " item(s)");
        return Json.write(kept);
    }

    /** Returns null for a missing or malformed value. */
    static Instant parseSince(String since) {
        if (since == null) {
            return null;
        }
        try {
            return LocalDateTime.parse(since.trim(), SINCE_FORMAT).toInstant(SINCE_ZONE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static final Pattern FEED_DATE = Pattern.compile(
            "^(\\d{4}-\\d{2}-\\d{2}T\\d{2}:\\d{2}:\\d{2})(\\.(\\d{3}))?(Z|[+-]\\d{4})?");

    /**
     * Reads a feed date the way the app's shallow parser does: ".SSS'Z'" and ".SSS+hhmm" exactly,
     * anything else by its leading yyyy-MM-ddTHH:mm:ss in UTC. Null when blank or unreadable.
     */
    static Instant parseFeedDate(Object value) {
        if (!(value instanceof String)) {
            return null;
        }
        Matcher m = FEED_DATE.matcher(((String) value).trim());
        if (!m.find()) {
            return null;
        }
        try {
            LocalDateTime local = LocalDateTime.parse(m.group(1));
            if (m.group(3) != null) {
                local = local.plusNanos(Integer.parseInt(m.group(3)) * 1000000L);
            }
            ZoneOffset offset = ZoneOffset.UTC;
            String zone = m.group(4);
            if (m.group(3) != null && zone != null && !"Z".equals(zone)) {
                offset = ZoneOffset.of(zone.substring(0, 3) + ":" + zone.substring(3));
            }
            return local.toInstant(offset);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static boolean isBlank(Object v) {
        return v == null || (v instanceof String && (((String) v).trim().isEmpty() || "null".equals(v)));
    }

    /**
     * Replaces {{BASE}}, {{HOSTPORT}} and {{DAYS_AGO:n}}: noon UTC n days before today, as
     * yyyy-MM-ddT12:00:00.000Z (the shallow parser's first form) or, written {{DAYS_AGO:n|+0000}},
     * as ...000+0000 (the deep and sponsored parsers' first form).
     */
    String render(String template) {
        String out = template.replace("{{BASE}}", base).replace("{{HOSTPORT}}", hostPort);
        Matcher m = DAYS_AGO.matcher(out);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            LocalDate day = LocalDate.now(ZoneOffset.UTC).minusDays(Long.parseLong(m.group(1)));
            String date = day.toString() + (m.group(2) != null ? "T12:00:00.000+0000" : "T12:00:00.000Z");
            m.appendReplacement(sb, Matcher.quoteReplacement(date));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    /** /web/<name>.html from data/web, else /web/<name> + ".html", else the generic page. */
    private String webPage(String path) throws IOException {
        String rel = path.length() > "/web/".length() ? path.substring("/web/".length()) : "";
        List<String> candidates = new ArrayList<String>();
        if (!rel.isEmpty()) {
            candidates.add(rel);
            candidates.add(rel.replace('-', '_'));
            if (!rel.endsWith(".html")) {
                candidates.add(rel + ".html");
                candidates.add(rel.replace('-', '_') + ".html");
            }
        }
        for (String c : candidates) {
            Path file = dataFile("web", c);
            if (file != null && Files.isRegularFile(file) && !file.getFileName().toString().startsWith("_")) {
                return render(readText(file));
            }
        }
        String title = rel.isEmpty() ? "web" : rel;
        int slash = title.lastIndexOf('/');
        if (slash >= 0) {
            title = title.substring(slash + 1);
        }
        if (title.endsWith(".html")) {
            title = title.substring(0, title.length() - 5);
        }
        title = title.replace('_', ' ').replace('-', ' ');
        Path template = dataDir.resolve("web/_page.html");
        String page = Files.isRegularFile(template) ? readText(template)
                : "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>{{TITLE}}</title></head>"
                + "<body><h1>{{TITLE}}</h1><p>Placeholder page for {{PATH}}.</p></body></html>\n";
        return render(page.replace("{{TITLE}}", escapeHtml(title)).replace("{{PATH}}", escapeHtml(path)));
    }

    private String index() {
        return "Stand-in feed server at " + base + "\n\n"
                + "GET  /settings/dev.json, /settings/prod.json   settings documents\n"
                + "GET  /feeds/recipes[?since=yyyyMMdd.HHmmss]     shallow recipe feed (since in UTC-05:00)\n"
                + "GET  /feeds/recipe/<id>.json                    deep recipe document\n"
                + "GET  /feeds/sponsored                           sponsored feed\n"
                + "GET  /images/<name>.png                         placeholder images\n"
                + "GET  /web/<name>.html                           plain pages (any name)\n"
                + "ANY  /lucie/*, /community/*, /echo/*            200 {}\n";
    }

    /** Resolves name under dataDir/sub, or null when it would leave that directory. */
    private Path dataFile(String sub, String name) {
        if (name.isEmpty()) {
            return null;
        }
        Path dir = dataDir.resolve(sub).normalize();
        Path file = dir.resolve(name).normalize();
        return file.startsWith(dir) ? file : null;
    }

    /** Parses every JSON data file and checks the links the app validates. */
    List<String> checkData() {
        List<String> warnings = new ArrayList<String>();
        List<Path> files = new ArrayList<Path>();
        collect(dataDir.resolve("settings"), files);
        collect(dataDir.resolve("feeds"), files);
        collect(dataDir.resolve("feeds/recipe"), files);
        for (Path f : files) {
            try {
                Json.parse(render(readText(f)));
            } catch (Exception e) {
                warnings.add(dataDir.relativize(f) + ": " + e.getMessage());
            }
        }
        try {
            Object feed = Json.parse(render(readText(dataDir.resolve("feeds/recipes.json"))));
            if (!(feed instanceof List)) {
                warnings.add("feeds/recipes.json is not a JSON array");
            } else {
                for (Object o : (List<?>) feed) {
                    Map<?, ?> item = (Map<?, ?>) o;
                    Object id = item.get("id");
                    if (!Files.isRegularFile(dataDir.resolve("feeds/recipe/" + id + ".json"))) {
                        warnings.add("recipe " + id + " has no feeds/recipe/" + id + ".json");
                    }
                    for (String key : new String[] {"link", "thumbnail", "mainIngredient", "mainDish"}) {
                        if (item.get(key) == null) {
                            warnings.add("recipe " + id + " lacks " + key);
                        }
                    }
                }
            }
        } catch (Exception e) {
            warnings.add("feeds/recipes.json: " + e.getMessage());
        }
        return warnings;
    }

    private static void collect(Path dir, List<Path> out) {
        if (!Files.isDirectory(dir)) {
            return;
        }
        try {
            DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.json");
            try {
                for (Path p : ds) {
                    out.add(p);
                }
            } finally {
                ds.close();
            }
        } catch (IOException e) {
            // nothing to check
        }
    }

    // ------------------------------------------------------------------------------------------
    // Placeholder images
    // ------------------------------------------------------------------------------------------

    /** Writes every /images/*.png that a data file names and that does not yet exist. */
    static int makeImages(Path dataDir) throws IOException {
        Set<String> names = new LinkedHashSet<String>();
        List<Path> files = new ArrayList<Path>();
        collect(dataDir.resolve("settings"), files);
        collect(dataDir.resolve("feeds"), files);
        collect(dataDir.resolve("feeds/recipe"), files);
        for (Path f : files) {
            Matcher m = IMAGE_REF.matcher(readText(f));
            while (m.find()) {
                names.add(m.group(1));
            }
        }
        Path images = dataDir.resolve("images");
        Files.createDirectories(images);
        int written = 0;
        for (String name : names) {
            Path out = images.resolve(name);
            if (!Files.exists(out)) {
                Files.write(out, placeholderPng(name));
                written++;
            }
        }
        return written;
    }

    /**
     * A solid-colour PNG with a darker frame. The colour follows the name up to its last '-' (so
     * all sizes of one recipe match); the size follows the suffix.
     */
    static byte[] placeholderPng(String name) {
        String stem = name.endsWith(".png") ? name.substring(0, name.length() - 4) : name;
        int w = 300;
        int h = 200;
        if (stem.endsWith("-thumbnail")) {
            w = 200;
            h = 150;
        } else if (stem.endsWith("-standard")) {
            w = 400;
            h = 300;
        } else if (stem.endsWith("-large")) {
            w = 640;
            h = 480;
        } else if (stem.contains("logo")) {
            w = 240;
            h = 80;
        }
        int dash = stem.lastIndexOf('-');
        String key = dash > 0 ? stem.substring(0, dash) : stem;
        float hue = ((key.hashCode() * 2654435761L) & 0xffffffffL) / (float) 0x100000000L;
        int fill = hsvToRgb(hue, 0.45f, 0.92f);
        int frame = hsvToRgb(hue, 0.6f, 0.6f);
        return png(w, h, fill, frame, Math.max(2, Math.min(w, h) / 40));
    }

    private static int hsvToRgb(float h, float s, float v) {
        float hh = (h - (float) Math.floor(h)) * 6f;
        int sector = (int) Math.floor(hh);
        float f = hh - sector;
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float r;
        float g;
        float b;
        switch (sector) {
            case 0: r = v; g = t; b = p; break;
            case 1: r = q; g = v; b = p; break;
            case 2: r = p; g = v; b = t; break;
            case 3: r = p; g = q; b = v; break;
            case 4: r = t; g = p; b = v; break;
            default: r = v; g = p; b = q; break;
        }
        return (Math.round(r * 255) << 16) | (Math.round(g * 255) << 8) | Math.round(b * 255);
    }

    /** An 8-bit RGB PNG of one colour inside a frame of another. */
    static byte[] png(int w, int h, int fill, int frame, int border) {
        byte[] raw = new byte[(w * 3 + 1) * h];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            for (int x = 0; x < w; x++) {
                boolean edge = x < border || y < border || x >= w - border || y >= h - border;
                int c = edge ? frame : fill;
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        Deflater deflater = new Deflater(Deflater.BEST_COMPRESSION);
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        while (!deflater.finished()) {
            int n = deflater.deflate(buf);
            z.write(buf, 0, n);
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] signature = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
        out.write(signature, 0, signature.length);
        byte[] ihdr = new byte[13];
        putInt(ihdr, 0, w);
        putInt(ihdr, 4, h);
        ihdr[8] = 8;  // bit depth
        ihdr[9] = 2;  // colour type: RGB
        ihdr[10] = 0; // compression
        ihdr[11] = 0; // filter
        ihdr[12] = 0; // interlace
        chunk(out, "IHDR", ihdr);
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] len = new byte[4];
        putInt(len, 0, data.length);
        out.write(len, 0, 4);
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        out.write(t, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        byte[] c = new byte[4];
        putInt(c, 0, (int) crc.getValue());
        out.write(c, 0, 4);
    }

    private static void putInt(byte[] b, int off, int v) {
        b[off] = (byte) (v >>> 24);
        b[off + 1] = (byte) (v >>> 16);
        b[off + 2] = (byte) (v >>> 8);
        b[off + 3] = (byte) v;
    }

    // ------------------------------------------------------------------------------------------
    // Small helpers
    // ------------------------------------------------------------------------------------------

    static final class Response {
        final int status;
        final String contentType;
        final byte[] body;

        Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Response json(int status, String body) {
            return new Response(status, JSON_TYPE, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response html(int status, String body) {
            return new Response(status, HTML_TYPE, body.getBytes(StandardCharsets.UTF_8));
        }

        static Response text(int status, String body) {
            return new Response(status, TEXT_TYPE, body.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String readText(Path file) throws IOException {
        return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String decode(String raw) {
        try {
            return URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return raw;
        }
    }

    /** The first value of name in a raw query string, decoded; null when absent. */
    static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (name.equals(key)) {
                String v = eq >= 0 ? pair.substring(eq + 1) : "";
                try {
                    return URLDecoder.decode(v, "UTF-8");
                } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                    return v;
                }
            }
        }
        return null;
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void log(String msg) {
        System.out.println("[standin " + Instant.now() + "] " + msg);
        System.out.flush();
    }

    /**
     * A minimal JSON reader and writer for the feed filter: objects become LinkedHashMap (key
     * order kept), arrays ArrayList, numbers BigDecimal, JSON null a Java null.
     */
    static final class Json {
        private final String s;
        private int pos;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            p.skipWs();
            Object v = p.value();
            p.skipWs();
            if (p.pos != p.s.length()) {
                throw p.error("trailing text");
            }
            return v;
        }

        private Object value() {
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(pos);
            switch (c) {
                case '{': return object();
                case '[': return array();
                case '"': return string();
                case 't': literal("true"); return Boolean.TRUE;
                case 'f': literal("false"); return Boolean.FALSE;
                case 'n': literal("null"); return null;
                default: return number();
            }
        }

        private Map<String, Object> object() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            pos++;
            skipWs();
            if (peek() == '}') {
                pos++;
                return m;
            }
            while (true) {
                skipWs();
                if (peek() != '"') {
                    throw error("expected a key");
                }
                String key = string();
                skipWs();
                expect(':');
                skipWs();
                if (m.containsKey(key)) {
                    throw error("duplicate key " + key);
                }
                m.put(key, value());
                skipWs();
                char c = next();
                if (c == '}') {
                    return m;
                }
                if (c != ',') {
                    throw error("expected , or }");
                }
            }
        }

        private List<Object> array() {
            List<Object> list = new ArrayList<Object>();
            pos++;
            skipWs();
            if (peek() == ']') {
                pos++;
                return list;
            }
            while (true) {
                skipWs();
                list.add(value());
                skipWs();
                char c = next();
                if (c == ']') {
                    return list;
                }
                if (c != ',') {
                    throw error("expected , or ]");
                }
            }
        }

        private String string() {
            expect('"');
            StringBuilder sb = new StringBuilder();
            while (true) {
                char c = next();
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\') {
                    char e = next();
                    switch (e) {
                        case '"': sb.append('"'); break;
                        case '\\': sb.append('\\'); break;
                        case '/': sb.append('/'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'n': sb.append('\n'); break;
                        case 'r': sb.append('\r'); break;
                        case 't': sb.append('\t'); break;
                        case 'u':
                            if (pos + 4 > s.length()) {
                                throw error("bad \\u escape");
                            }
                            sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
                            pos += 4;
                            break;
                        default: throw error("bad escape");
                    }
                } else if (c < 0x20) {
                    throw error("control character in string");
                } else {
                    sb.append(c);
                }
            }
        }

        private BigDecimal number() {
            int start = pos;
            while (pos < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos)) >= 0) {
                pos++;
            }
            if (start == pos) {
                throw error("unexpected character '" + s.charAt(pos) + "'");
            }
            try {
                return new BigDecimal(s.substring(start, pos));
            } catch (NumberFormatException e) {
                throw error("bad number");
            }
        }

        private void literal(String word) {
            if (!s.startsWith(word, pos)) {
                throw error("expected " + word);
            }
            pos += word.length();
        }

        private void skipWs() {
            while (pos < s.length() && Character.isWhitespace(s.charAt(pos))) {
                pos++;
            }
        }

        private char peek() {
            if (pos >= s.length()) {
                throw error("unexpected end");
            }
            return s.charAt(pos);
        }

        private char next() {
            char c = peek();
            pos++;
            return c;
        }

        private void expect(char c) {
            if (next() != c) {
                throw error("expected '" + c + "'");
            }
        }

        private IllegalArgumentException error(String what) {
            int line = 1;
            for (int i = 0; i < Math.min(pos, s.length()); i++) {
                if (s.charAt(i) == '\n') {
                    line++;
                }
            }
            return new IllegalArgumentException("JSON " + what + " at line " + line);
        }

        static String write(Object v) {
            StringBuilder sb = new StringBuilder();
            write(v, sb, 0);
            sb.append('\n');
            return sb.toString();
        }

        private static void write(Object v, StringBuilder sb, int indent) {
            if (v == null) {
                sb.append("null");
            } else if (v instanceof String) {
                quote((String) v, sb);
            } else if (v instanceof Boolean || v instanceof Number) {
                sb.append(v.toString());
            } else if (v instanceof Map) {
                Map<?, ?> m = (Map<?, ?>) v;
                if (m.isEmpty()) {
                    sb.append("{}");
                    return;
                }
                sb.append("{\n");
                Iterator<? extends Map.Entry<?, ?>> it = m.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<?, ?> e = it.next();
                    pad(sb, indent + 1);
                    quote(String.valueOf(e.getKey()), sb);
                    sb.append(": ");
                    write(e.getValue(), sb, indent + 1);
                    sb.append(it.hasNext() ? ",\n" : "\n");
                }
                pad(sb, indent);
                sb.append('}');
            } else if (v instanceof List) {
                List<?> l = (List<?>) v;
                if (l.isEmpty()) {
                    sb.append("[]");
                    return;
                }
                sb.append("[\n");
                for (int i = 0; i < l.size(); i++) {
                    pad(sb, indent + 1);
                    write(l.get(i), sb, indent + 1);
                    sb.append(i + 1 < l.size() ? ",\n" : "\n");
                }
                pad(sb, indent);
                sb.append(']');
            } else {
                quote(v.toString(), sb);
            }
        }

        private static void pad(StringBuilder sb, int indent) {
            for (int i = 0; i < indent; i++) {
                sb.append("  ");
            }
        }

        private static void quote(String str, StringBuilder sb) {
            sb.append('"');
            for (int i = 0; i < str.length(); i++) {
                char c = str.charAt(i);
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
