// Stand-in for the app's backend, which cannot be had: a small loopback HTTP server that answers the app's
// requests from the data files under stubs/data/. It dispatches only on the query parameters; the path is ignored.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String DATA = "stubs/data/";
    private static final Pattern QUANTITY = Pattern.compile("^(\\d+ \\d+/\\d+|\\d+/\\d+|\\d+(?:\\.\\d+)?)");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, JSONObject> recipes = new LinkedHashMap<>();
    private final JSONObject attributes;
    private final JSONObject comments;
    private final JSONArray explore;
    private final JSONArray chips;

    // Records the app sends, kept in memory.
    private final Map<String, String> favourites = Collections.synchronizedMap(new HashMap<>());
    private final Set<String> follows = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, String> collectionSyncs = Collections.synchronizedMap(new HashMap<>());
    private final List<Map<String, String>> shoppingList = Collections.synchronizedList(new ArrayList<>());
    private final List<Map<String, String>> mealPlans = Collections.synchronizedList(new ArrayList<>());

    private StubServer() throws Exception {
        JSONArray list = new JSONArray(read("recipes.json"));
        for (int i = 0; i < list.length(); i++) {
            recipes.put(list.getJSONObject(i).getString("short_code"), list.getJSONObject(i));
        }
        attributes = new JSONObject(read("attributes.json"));
        comments = new JSONObject(read("comments.json"));
        explore = new JSONArray(read("explore.json"));
        chips = new JSONArray(read("chips.json"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    public static StubServer start() throws IOException {
        StubServer stub;
        try {
            stub = new StubServer();
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("Bad data under " + DATA, e);
        }
        stub.server.start();
        return stub;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The meal-planner records received so far (for tests). */
    public List<Map<String, String>> mealPlans() {
        return mealPlans;
    }

    /** The shopping-list records received so far (for tests). */
    public List<Map<String, String>> shoppingList() {
        return shoppingList;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private static String read(String name) throws IOException {
        return new String(Files.readAllBytes(Paths.get(DATA + name)), StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String raw = exchange.getRequestURI().getRawQuery();
            Map<String, String> q = query(raw);
            String type = q.get("type");
            String code = q.get("code");
            if (q.containsKey("img") || q.containsKey("onboarding")) {
                String name = q.containsKey("img") ? q.get("img") : q.get("onboarding");
                send(exchange, 200, "image/png", png(name));
            } else if (q.containsKey("followCat")) {
                String category = q.get("category");
                if (category == null || category.isEmpty()) {
                    text(exchange, "false");
                    return;
                }
                if ("true".equals(q.get("followCat"))) {
                    follows.add(category);
                } else {
                    follows.remove(category);
                }
                text(exchange, "true");
            } else if (q.containsKey("mealplanner")) {
                store(exchange, q, mealPlans, "event", "eventdate", "code");
            } else if ("onboard".equals(type)) {
                json(exchange, 200, new JSONObject().put("home", new JSONObject().put("topChips", chips)));
            } else if ("setFavourite".equals(type)) {
                if (q.get("page") == null || q.get("favstatus") == null) {
                    text(exchange, "false");
                    return;
                }
                favourites.put(q.get("page"), q.get("favstatus"));
                text(exchange, "true");
            } else if ("attr".equals(type)) {
                JSONObject attr = attributes.optJSONObject(String.valueOf(q.get("page")));
                json(exchange, attr == null ? 404 : 200, attr == null ? new JSONObject() : new JSONObject().put("attr", attr));
            } else if ("json".equals(type)) {
                JSONArray list = comments.optJSONArray(String.valueOf(code));
                if (list == null) {
                    list = new JSONArray();
                }
                json(exchange, 200, new JSONObject().put("count", String.valueOf(list.length())).put("comments", list));
            } else if ("recipe".equals(type)) {
                JSONObject recipe = recipes.get(q.get("page"));
                json(exchange, recipe == null ? 404 : 200, recipe == null ? new JSONObject() : new JSONObject().put("recipe", recipe));
            } else if ("shoppinglist".equals(type)) {
                store(exchange, q, shoppingList, "code", "ingredient", "added");
            } else if (q.containsKey("adjust")) {
                scale(exchange, q.get("adjust"), code);
            } else if (q.containsKey("added_time")) {
                if (code == null || code.isEmpty()) {
                    text(exchange, "false");
                    return;
                }
                collectionSyncs.put(code, q.containsKey("collections") ? q.get("collections") : "");
                text(exchange, "true");
            } else if (type == null && q.containsKey("page")) {
                JSONArray list = new JSONArray();
                for (JSONObject recipe : recipes.values()) {
                    JSONArray categories = recipe.getJSONArray("categories");
                    for (int i = 0; i < categories.length(); i++) {
                        if (categories.getString(i).equals(q.get("page"))) {
                            list.put(recipe);
                            break;
                        }
                    }
                }
                json(exchange, 200, new JSONObject().put("recipes", list).put("explore", explore));
            } else {
                String shown = String.valueOf(raw).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
                send(exchange, 200, "text/html; charset=utf-8", ("<html><body><h1>Page</h1><p>" + shown
                        + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw == null) {
            return q;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            q.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return q;
    }

    // Keeps the request's parameters as one record when every required one is there.
    private void store(HttpExchange exchange, Map<String, String> q, List<Map<String, String>> records, String... required) throws IOException {
        for (String key : required) {
            if (q.get(key) == null || q.get(key).isEmpty()) {
                text(exchange, "false");
                return;
            }
        }
        records.add(q);
        text(exchange, "true");
    }

    // Rescales the leading quantity of every ingredient line from the recipe's servings to the asked count.
    private void scale(HttpExchange exchange, String adjust, String code) throws Exception {
        JSONObject recipe = recipes.get(code);
        if (recipe == null) {
            json(exchange, 404, new JSONObject());
            return;
        }
        int wanted;
        int servings;
        try {
            wanted = Integer.parseInt(adjust.trim());
            servings = Integer.parseInt(recipe.optString("servings").replaceAll("[^0-9]", ""));
        } catch (NumberFormatException e) {
            wanted = 0;
            servings = 0;
        }
        if (wanted <= 0 || servings <= 0) {
            json(exchange, 400, new JSONObject());
            return;
        }
        StringBuilder out = new StringBuilder();
        for (String line : recipe.optString("ingredients").split("\n")) {
            Matcher m = QUANTITY.matcher(line);
            if (m.find()) {
                String quantity = m.group(1);
                line = format(amount(quantity) * wanted / servings, quantity.contains("/")) + line.substring(m.end());
            }
            out.append(out.length() == 0 ? "" : "\n").append(line);
        }
        json(exchange, 200, new JSONObject().put("ingredients", out.toString()));
    }

    // "2", "1.5", "1/2" or "1 1/2" as a number.
    private static double amount(String quantity) {
        double whole = 0;
        if (quantity.contains(" ")) {
            whole = Double.parseDouble(quantity.substring(0, quantity.indexOf(' ')));
            quantity = quantity.substring(quantity.indexOf(' ') + 1);
        }
        if (quantity.contains("/")) {
            String[] parts = quantity.split("/");
            return whole + Double.parseDouble(parts[0]) / Double.parseDouble(parts[1]);
        }
        return whole + Double.parseDouble(quantity);
    }

    // Whole numbers plainly; a quantity written as a fraction stays a simple fraction when it is one; else up to 2 decimals.
    private static String format(double value, boolean fraction) {
        if (Math.abs(value - Math.round(value)) < 1e-9) {
            return String.valueOf(Math.round(value));
        }
        if (fraction) {
            long whole = (long) Math.floor(value);
            double rest = value - whole;
            for (int den : new int[]{2, 3, 4, 8}) {
                long num = Math.round(rest * den);
                if (num > 0 && num < den && Math.abs(rest * den - num) < 1e-6) {
                    return (whole > 0 ? whole + " " : "") + num + "/" + den;
                }
            }
        }
        return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
    }

    // A small solid-colour PNG; the colour follows the name's hash.
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = String.valueOf(name).hashCode() & 0xFFFFFF;
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void text(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
