// Stands in for the store's OPDS server at https://api.ebookstore.example (no such server can be had here).
package ebookstore;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Stands in for the store's OPDS server at https://api.ebookstore.example: its catalog feeds, "Moje
 * knihy" (Basic authentication, then a session cookie), covers, sample and book files, and its buy and
 * registration pages, served over HTTPS on 127.0.0.1:443. Every answer is built from the request and
 * the data files in stubs/store/data (or the directory named by the system property store.data).
 */
public final class StoreServer {

    private static final String BASE = "https://api.ebookstore.example";
    private static final String OPDS = "/web/opds/p/";
    private static final String CATALOG = "application/atom+xml;profile=opds-catalog";
    private static final String ACQUISITION = "http://opds-spec.org/acquisition";
    private static final String EPUB = "application/epub+zip";

    record Book(int id, String title, List<String> authors, List<String> genres, int price, int sales,
                int colour, String description) {
    }

    record User(String password, String fullName, Set<Integer> owned) {
    }

    private static final AtomicInteger failNext = new AtomicInteger();
    private static final Map<String, User> sessions = new ConcurrentHashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static Map<String, String> genres;
    private static Map<Integer, Book> books;
    private static Map<String, User> users;
    private static HttpsServer server;
    private static ExecutorService executor;

    /** Starts the server unless it runs already. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            load(Paths.get(System.getProperty("store.data", "stubs/store/data")));
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword", "").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("javax.net.ssl.trustStore")))) {
                keys.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            // JSSE's TLS classes must first load with the JDK's EC provider: Robolectric puts
            // Conscrypt first, which can't describe every curve they list.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            try {
                ssl.createSSLEngine();
            } finally {
                if (conscrypt != null) {
                    Security.insertProviderAt(conscrypt, 1);
                }
            }
            ImageIO.setUseCache(false);
            HttpsServer s = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 443), 0);
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            executor = Executors.newFixedThreadPool(8);
            s.setExecutor(executor);
            s.createContext("/", StoreServer::handle);
            s.start();
            server = s;
        } catch (Exception e) {
            throw new IllegalStateException("The store stand-in could not start", e);
        }
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            sessions.clear();
        }
    }

    /** The next request, whatever its path, is answered with this bare status. */
    public static void failNext(int status) {
        failNext.set(status);
    }

    private static void load(Path dir) throws IOException {
        genres = new LinkedHashMap<>();
        for (String[] r : rows(dir, "genres.tsv")) {
            genres.put(r[0], r[1]);
        }
        books = new LinkedHashMap<>();
        for (String[] r : rows(dir, "books.tsv")) {
            books.put(Integer.parseInt(r[0]), new Book(Integer.parseInt(r[0]), r[1], List.of(r[2].split(";")),
                    List.of(r[3].split(",")), Integer.parseInt(r[4]), Integer.parseInt(r[5]),
                    Integer.parseInt(r[6].substring(1), 16), r[7]));
        }
        users = new HashMap<>();
        for (String[] r : rows(dir, "users.tsv")) {
            users.put(r[0], new User(r[1], r[2], Arrays.stream(r[3].split(",")).filter(id -> !id.isEmpty())
                    .map(Integer::valueOf).collect(Collectors.toCollection(LinkedHashSet::new))));
        }
    }

    private static List<String[]> rows(Path dir, String file) throws IOException {
        return Files.readAllLines(dir.resolve(file), UTF_8).stream().filter(l -> !l.isBlank() && !l.startsWith("#"))
                .map(l -> l.split("\t", -1)).collect(Collectors.toList());
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            int status = failNext.getAndSet(0);
            String path = ex.getRequestURI().getPath();
            Book book;
            if (status != 0) {
                ex.sendResponseHeaders(status, -1);
            } else if (path.startsWith(OPDS)) {
                opds(ex, path.substring(OPDS.length()));
            } else if (path.startsWith("/web/covers/")) {
                cover(ex, path.substring("/web/covers/".length()));
            } else if (path.startsWith("/web/kniha/") && (book = book(path.substring("/web/kniha/".length()))) != null) {
                html(ex, book.title, "<h1>" + esc(book.title) + "</h1><p>" + esc(String.join(", ", book.authors))
                        + "</p>" + book.description + "<p>Cena: " + book.price + " Kč</p>");
            } else if (path.equals("/web/registrace")) {
                html(ex, "Registrace", "<h1>Registrace</h1><p>Založte si účet v obchodě Cynobex.</p>");
            } else {
                ex.sendResponseHeaders(404, -1);
            }
        } finally {
            ex.close();
        }
    }

    private static void opds(HttpExchange ex, String rest) throws IOException {
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        User caller = basic(ex) != null ? basic(ex) : session(ex);
        List<Book> list = new ArrayList<>(books.values());
        if (rest.isEmpty()) {
            StringBuilder sb = head(ex, "Cynobex")
                    .append("<subtitle>Obchod s e-knihami: novinky, nejprodávanější tituly a knihy podle žánrů.</subtitle>");
            link(sb, "search", "application/atom+xml", BASE + OPDS + "hledat?q={searchTerms}");
            nav(sb, "moje-knihy", "Moje knihy", "Knihy, které vlastníte");
            nav(sb, "nejprodavanejsi", "Nejprodávanější", "Knihy, které se prodávají nejvíc");
            nav(sb, "novinky", "Novinky", "Nově vydané knihy");
            nav(sb, "zanry", "Žánry", "Knihy podle žánrů");
            atom(ex, sb);
        } else if (rest.equals("zanry")) {
            StringBuilder sb = head(ex, "Žánry");
            for (Map.Entry<String, String> g : genres.entrySet()) {
                nav(sb, "zanr/" + g.getKey(), g.getValue(),
                        "Knih v žánru: " + list.stream().filter(b -> b.genres.contains(g.getKey())).count());
            }
            atom(ex, sb);
        } else if (rest.equals("novinky")) {
            list.sort(Comparator.comparingInt(Book::id).reversed());
            page(ex, "Novinky", list, query, caller);
        } else if (rest.equals("nejprodavanejsi")) {
            list.sort(Comparator.comparingInt(Book::sales).reversed());
            page(ex, "Nejprodávanější", list, query, caller);
        } else if (rest.startsWith("zanr/") && genres.containsKey(rest.substring(5))) {
            String genre = rest.substring(5);
            list.removeIf(b -> !b.genres.contains(genre));
            page(ex, genres.get(genre), list, query, caller);
        } else if (rest.equals("hledat")) {
            String pattern = query.getOrDefault("q", "").toLowerCase(Locale.ROOT);
            list.removeIf(b -> !(b.title + "\n" + String.join("\n", b.authors)).toLowerCase(Locale.ROOT).contains(pattern));
            page(ex, "Hledání: " + query.getOrDefault("q", ""), list, query, caller);
        } else if (rest.equals("moje-knihy") || rest.equals("moje-knihy/feed")) {
            myBooks(ex, rest.endsWith("/feed"), caller);
        } else if (rest.startsWith("ukazka/") && rest.endsWith(".epub")) {
            file(ex, book(rest.substring(7, rest.length() - 5)), true, caller);
        } else if (rest.startsWith("kniha/") && rest.endsWith(".epub")) {
            file(ex, book(rest.substring(6, rest.length() - 5)), false, caller);
        } else {
            ex.sendResponseHeaders(404, -1);
        }
    }

    /** Basic credentials open a session (302 to the feed); the feed takes the session or Basic credentials. */
    private static void myBooks(HttpExchange ex, boolean feed, User caller) throws IOException {
        User user = feed ? caller : basic(ex);
        if (user == null) {
            unauthorized(ex);
        } else if (user.owned.isEmpty()) {
            ex.sendResponseHeaders(417, -1);
        } else if (!feed) {
            String session = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            sessions.put(session, user);
            ex.getResponseHeaders().add("Location", BASE + OPDS + "moje-knihy/feed");
            ex.getResponseHeaders().add("Set-Cookie", "SESSION=" + session + "; Path=/");
            ex.sendResponseHeaders(302, -1);
        } else {
            StringBuilder sb = head(ex, "Moje knihy")
                    .append("<pk:user><pk:description>").append(esc(user.fullName)).append("</pk:description></pk:user>");
            for (int id : user.owned) {
                entry(sb, books.get(id), user);
            }
            atom(ex, sb);
        }
    }

    private static void page(HttpExchange ex, String title, List<Book> list, Map<String, String> query, User caller)
            throws IOException {
        String p = query.getOrDefault("page", "1");
        int page = p.matches("0*[1-9]\\d{0,5}") ? Integer.parseInt(p) : 1;
        StringBuilder sb = head(ex, title);
        if (list.size() > page * 10) {
            String q = query.containsKey("q") ? "q=" + URLEncoder.encode(query.get("q"), UTF_8) + "&" : "";
            link(sb, "next", CATALOG, BASE + ex.getRequestURI().getPath() + "?" + q + "page=" + (page + 1));
        }
        for (Book b : list.subList(Math.min(list.size(), (page - 1) * 10), Math.min(list.size(), page * 10))) {
            entry(sb, b, caller);
        }
        atom(ex, sb);
    }

    private static void entry(StringBuilder sb, Book b, User caller) {
        sb.append("<entry><id>urn:book:").append(b.id).append("</id><title>").append(esc(b.title)).append("</title>");
        for (String author : b.authors) {
            sb.append("<author><name>").append(esc(author)).append("</name></author>");
        }
        for (String g : b.genres) {
            sb.append("<category term=\"").append(esc(g)).append("\" label=\"").append(esc(genres.get(g))).append("\"/>");
        }
        sb.append("<content type=\"html\">").append(esc(b.description)).append("</content>");
        String cover = BASE + "/web/covers/" + b.id + ".png";
        link(sb, "http://opds-spec.org/image/thumbnail", "image/png", cover);
        link(sb, "http://opds-spec.org/image", "image/png", cover);
        link(sb, ACQUISITION + "/sample", EPUB, BASE + OPDS + "ukazka/" + b.id + ".epub");
        if (b.price == 0 || owns(caller, b)) {
            link(sb, ACQUISITION, EPUB, BASE + OPDS + "kniha/" + b.id + ".epub");
        } else {
            link(sb, ACQUISITION + "/buy", "text/html", BASE + "/web/kniha/" + b.id);
        }
        sb.append("</entry>");
    }

    /** A sample for all; a book for all if free, else only for its owner. */
    private static void file(HttpExchange ex, Book b, boolean sample, User caller) throws IOException {
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
        } else if (!sample && b.price != 0 && caller == null) {
            unauthorized(ex);
        } else if (!sample && b.price != 0 && !owns(caller, b)) {
            ex.sendResponseHeaders(403, -1);
        } else {
            String text = (sample ? "ukázka\n" : "") + b.title + "\n" + String.join(", ", b.authors) + "\n"
                    + b.description.replaceAll("<[^>]*>", "") + "\n";
            send(ex, EPUB, text.getBytes(UTF_8));
        }
    }

    private static void cover(HttpExchange ex, String name) throws IOException {
        Matcher m = Pattern.compile("(\\d+)\\.(png|(\\d{1,5})x(\\d{1,5}))").matcher(name);
        Book b = m.matches() ? book(m.group(1)) : null;
        if (b == null) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        int w = m.group(3) == null ? 16 : Math.max(1, Math.min(64, Integer.parseInt(m.group(3))));
        int h = m.group(3) == null ? 24 : Math.max(1, Math.min(96, Integer.parseInt(m.group(4))));
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[w * h];
        Arrays.fill(pixels, b.colour);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        send(ex, "image/png", out.toByteArray());
    }

    private static Book book(String id) {
        return id.matches("\\d{1,9}") ? books.get(Integer.valueOf(id)) : null;
    }

    private static boolean owns(User user, Book b) {
        return user != null && user.owned.contains(b.id);
    }

    private static User basic(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.regionMatches(true, 0, "Basic ", 0, 6)) {
            return null;
        }
        try {
            String[] pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), UTF_8).split(":", 2);
            User user = users.get(pair[0]);
            return user != null && pair.length == 2 && user.password.equals(pair[1]) ? user : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static User session(HttpExchange ex) {
        return ex.getRequestHeaders().getOrDefault("Cookie", List.of()).stream().flatMap(h -> Arrays.stream(h.split(";")))
                .map(String::trim).filter(p -> p.startsWith("SESSION=")).map(p -> sessions.get(p.substring(8)))
                .filter(Objects::nonNull).findFirst().orElse(null);
    }

    private static void unauthorized(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"Cynobex\"");
        ex.sendResponseHeaders(401, -1);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], UTF_8), kv.length == 2 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return query;
    }

    private static StringBuilder head(HttpExchange ex, String title) {
        return new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n")
                .append("<feed xmlns=\"http://www.w3.org/2005/Atom\" xmlns:pk=\"http://cynobex.cz/ns/oext/1.0\">")
                .append("<id>").append(esc(BASE + ex.getRequestURI())).append("</id><title>").append(esc(title))
                .append("</title><updated>").append(Instant.now().truncatedTo(ChronoUnit.SECONDS)).append("</updated>");
    }

    private static void nav(StringBuilder sb, String path, String title, String summary) {
        sb.append("<entry><id>").append(esc(BASE + OPDS + path)).append("</id><title>").append(esc(title))
                .append("</title><content type=\"text\">").append(esc(summary)).append("</content>");
        link(sb, "subsection", CATALOG, BASE + OPDS + path);
        sb.append("</entry>");
    }

    private static void link(StringBuilder sb, String rel, String type, String href) {
        sb.append("<link rel=\"").append(rel).append("\" type=\"").append(type).append("\" href=\"").append(esc(href)).append("\"/>");
    }

    private static void atom(HttpExchange ex, StringBuilder sb) throws IOException {
        send(ex, "application/atom+xml;charset=utf-8", sb.append("</feed>\n").toString().getBytes(UTF_8));
    }

    private static void html(HttpExchange ex, String title, String body) throws IOException {
        send(ex, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
                + "</title></head><body>" + body + "</body></html>\n").getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
}
