/*
 * Stand-in for the walking game's server, for running and testing the app on this machine; it is
 * not the real server. JDK only. Run it (as root, for port 443): java stubs/GameServer.java [dir]
 *
 * It serves HTTPS on 127.0.0.1:443 for api.stepgame.example and walk-api.example, so the app's URLs
 * stay as written. On start it makes in dir (default target/stub) what the app's JVM needs to reach
 * it: server.p12, a keytool-made self-signed certificate for both names; trust.p12, that
 * certificate for -Djavax.net.ssl.trustStore (password changeit); hosts, for -Djdk.net.hosts.file.
 *
 * Rules:
 * - USERS holds the users (id, token, full name, km walked in all, badges), in memory only.
 * - POST /1.0/walk/send with "Authorization: Token <token>" of a user (else 401) and a JSON body
 *   whose distance_walked is a number of km (else 400): adds it to the user's total and answers
 *   {"badge": ..., "rank": ...}. badge: the first of BADGES whose walk distance this walk reaches
 *   and the user lacks, else {}. rank: the highest of RANKS whose distance the total passes with
 *   this walk, else {}.
 * - GET /1.0/friends/profile/<id>: the user's profile; points are ten per km, next_rank is the
 *   distance of the next rank (the top rank's at the top). Unknown id: 404.
 * - GET /img/<name>.png: a 16x16 PNG of one colour, taken from the name.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class GameServer {

    static final String HOSTS = "api.stepgame.example walk-api.example";
    static final String IMAGES = "https://api.stepgame.example/img/";
    static final char[] PASSWORD = "changeit".toCharArray();
    static final Pattern DISTANCE = Pattern.compile("\"distance_walked\"\\s*:\\s*\"?([^\",}]*)");

    /** name, least km of one walk, description */
    static final String[][] BADGES = {
            {"Kilometre", "1", "You walked a kilometre in one go."},
            {"Five", "5", "You walked five kilometres in one go."},
            {"Marathon", "42", "You walked a marathon in one go."}};

    /** name, km walked in all, description */
    static final String[][] RANKS = {
            {"Beginner", "0", "Every walk starts with a step."},
            {"Walker", "10", "You have walked 10 km."},
            {"Hiker", "50", "You have walked 50 km."},
            {"Voyager", "200", "You have walked 200 km."}};

    static class User {
        final int id;
        final String token, fullName;
        double km;
        final List<String[]> badges = new ArrayList<>();

        User(int id, String token, String fullName, double km, int badges) {
            this.id = id;
            this.token = token;
            this.fullName = fullName;
            this.km = km;
            for (int i = 0; i < badges; i++) {
                this.badges.add(BADGES[i]);
            }
        }
    }

    static final List<User> USERS = List.of(
            new User(1, "aysel-token", "Aysel Mammadova", 0, 0),
            new User(2, "boris-token", "Boris Petrov", 12.5, 2),
            new User(3, "chen-token", "Chen Wei", 9.9, 0));

    public static void main(String[] args) throws Exception {
        File dir = new File(args.length > 0 ? args[0] : "target/stub");
        dir.mkdirs();
        File keys = new File(dir, "server.p12");
        if (!keys.exists()) {
            String names = "SAN=dns:" + HOSTS.replace(" ", ",dns:"), cer = new File(dir, "server.cer").getPath();
            keytool("-genkeypair", "-alias", "server", "-keyalg", "RSA", "-validity", "3650",
                    "-dname", "CN=api.stepgame.example", "-ext", names, "-keystore", keys.getPath());
            keytool("-exportcert", "-alias", "server", "-keystore", keys.getPath(),
                    "-file", cer);
            keytool("-importcert", "-noprompt", "-alias", "server", "-file", cer, "-keystore", new File(dir, "trust.p12").getPath());
        }
        Files.writeString(new File(dir, "hosts").toPath(), "127.0.0.1 " + HOSTS + "\n127.0.0.1 localhost\n");

        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/1.0/walk/send", GameServer::walk);
        server.createContext("/1.0/friends/profile/", GameServer::profile);
        server.createContext("/img/", GameServer::image);
        server.start();
        System.out.println("GameServer: https://127.0.0.1:443 for " + HOSTS);
    }

    static void keytool(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/keytool",
                "-storetype", "PKCS12", "-storepass", new String(PASSWORD)));
        command.addAll(1, List.of(args));
        if (new ProcessBuilder(command).inheritIO().start().waitFor() != 0) {
            throw new IOException("keytool failed: " + command);
        }
    }

    static synchronized void walk(HttpExchange exchange) throws IOException {
        User user = null;
        for (User u : USERS) {
            if (("Token " + u.token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
                user = u;
            }
        }
        if (user == null) {
            send(exchange, 401, "{\"detail\": \"Invalid token.\"}");
            return;
        }
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Matcher m = DISTANCE.matcher(body);
        double km;
        try {
            km = Double.parseDouble(m.find() ? m.group(1) : "");
        } catch (NumberFormatException e) {
            send(exchange, 400, "{\"distance_walked\": \"A number of km is required.\"}");
            return;
        }
        String badge = "{}";
        for (String[] b : BADGES) {
            if (km >= Double.parseDouble(b[1]) && !user.badges.contains(b)) {
                user.badges.add(b);
                badge = badgeJson(b);
                break;
            }
        }
        String rank = "{}";
        for (String[] r : RANKS) {
            double at = Double.parseDouble(r[1]);
            if (user.km < at && user.km + km >= at) {
                rank = "{\"name\": \"" + r[0] + "\", \"description\": \"" + r[2] + "\"}";
            }
        }
        user.km += km;
        send(exchange, 200, "{\"badge\": " + badge + ", \"rank\": " + rank + "}");
    }

    static synchronized void profile(HttpExchange exchange) throws IOException {
        String id = exchange.getRequestURI().getPath().substring("/1.0/friends/profile/".length());
        for (User u : USERS) {
            if (String.valueOf(u.id).equals(id)) {
                String[] current = RANKS[0], next = null;
                for (String[] r : RANKS) {
                    if (u.km >= Double.parseDouble(r[1])) {
                        current = r;
                    } else if (next == null) {
                        next = r;
                    }
                }
                if (next == null) {
                    next = current;
                }
                List<String> badges = new ArrayList<>();
                for (String[] b : u.badges) {
                    badges.add(badgeJson(b));
                }
                send(exchange, 200, "{\"full_name\": \"" + u.fullName + "\", \"profile_photo\": \"" + IMAGES + "user"
                        + u.id + ".png\", \"distance_walked\": \"" + Math.round(u.km * 100) / 100.0
                        + "\", \"next_rank\": \"" + next[1] + "\", \"points\": " + (int) (u.km * 10)
                        + ", \"current_rank\": \"" + current[0] + "\", \"badges_count\": " + u.badges.size()
                        + ", \"badges\": [" + String.join(", ", badges) + "]}");
                return;
            }
        }
        send(exchange, 404, "{\"detail\": \"Not found.\"}");
    }

    static void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        int colour = exchange.getRequestURI().getPath().hashCode() | 0x404040;
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, colour);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        reply(exchange, 200, png.toByteArray());
    }

    static String badgeJson(String[] b) {
        return "{\"name\": \"" + b[0] + "\", \"badge\": \"" + IMAGES + b[0] + ".png\", \"description\": \"" + b[2] + "\"}";
    }

    static void send(HttpExchange exchange, int status, String json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        reply(exchange, status, json.getBytes(StandardCharsets.UTF_8));
    }

    static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + status);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
