// Stand-in for the app's backend: a local forecast server on 127.0.0.1 answering from the files in stubs/data.
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

import static java.lang.Math.*;
import static java.nio.charset.StandardCharsets.UTF_8;

public class LocalServer {
    static final String COUNTRY = "WEATHER_JORDAN";
    static final ZoneOffset TZ = ZoneOffset.ofHours(3);
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final Map<Integer, Integer> LIKES = new ConcurrentHashMap<>();
    static final Map<String, byte[]> PNGS = new ConcurrentHashMap<>();
    static volatile LocalServer running;
    private final HttpServer server;

    private LocalServer(HttpServer server) {
        this.server = server;
    }

    public static void main(String[] args) {
        System.out.println("Local server on http://127.0.0.1:" + start(Integer.getInteger("localserver.port", 8088)).port());
    }

    public static LocalServer start(int port) {
        try {
            LocalServer s = new LocalServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
            s.server.createContext("/", s::handle);
            s.server.start();
            return running = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        if (running == this) running = null;
    }

    /** The Firestore document collection/id: the indexstore.php answer as JSON text, or null. */
    public static String document(String collection, String id) {
        String r = collection.startsWith("city") || COUNTRY.equals(id) ? reply(collection, id, null, null) : null;
        LocalServer s = running;
        return r == null ? null : r.replace("{H}", "http://127.0.0.1:" + (s != null ? s.port() : Integer.getInteger("localserver.port", 8088)));
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), host = x.getRequestHeaders().getFirst("Host"), type = "application/json; charset=utf-8";
        Map<String, String> q = form(x.getRequestURI().getRawQuery());
        q.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
        byte[] body;
        int code = 200;
        try {
            String r;
            if (path.startsWith("/images/") && path.endsWith(".png")) {
                type = "image/png";
                r = null;
            } else if (path.equals("/api/indexstore.php")) {
                String api = q.getOrDefault("api", "");
                r = reply(api, q.containsKey("cityid") ? q.get("cityid") : q.get("id"), q.get("mapid"), q.get("category"));
                if (r == null) r = api.startsWith("city") ? "{\"forecasts\":[]}" : "[]";
            } else if (path.equals("/api/maps.php")) r = json(read("country.json").get("maps"));
            else if (path.equals("/api/lookupfornearbycity.php")) {
                JsonArray out = new JsonArray();
                String t = q.getOrDefault("city", "").trim().toLowerCase(Locale.ROOT);
                for (JsonElement e : rows()) if ((s(e, "name") + "\n" + s(e, "name_AR")).toLowerCase(Locale.ROOT).contains(t)) out.add(e);
                r = json(out);
            } else if (path.equals("/api/locations.php")) r = json(locate(q));
            else if (path.equals("/api/infos/articledetails.php")) r = json(articles(null, q.getOrDefault("articleid", "?")));
            else if (path.equals("/api/infos/articleslist.php")) r = json(articles(q.get("cat"), null));
            else if (path.equals("/api/infos/alertdetail.php")) r = json(read("country.json").get("alerts"));
            else if (path.equals("/api/infos/technicalmaps.php")) r = json(read("country.json").get("techmaps"));
            else if (path.equals("/api/likes/add_like.php")) {
                int id = Integer.parseInt(q.get("articleid").trim());
                r = "{\"likes\":" + LIKES.merge(id, 1, Integer::sum) + "}";
            } else {
                code = 404;
                r = "[]";
            }
            body = r == null ? png(path) : r.replace("{H}", "http://" + (host != null ? host : "127.0.0.1:" + port())).getBytes(UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = String.valueOf(e).getBytes(UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, body.length);
        x.getResponseBody().write(body);
        x.close();
    }

    /** The indexstore.php answer for api (category, if api names no category), with "{H}" for the image host; null if none. */
    static String reply(String api, String id, String mapid, String category) {
        JsonObject c = read("country.json");
        switch (api) {
            case "appconfiguration":
                return json(config(c));
            case "countrycities":
                return json(rows());
            case "cityforecast":
            case "cityhourlyforecast":
                JsonObject f = forecast(id, api.contains("hourly"));
                return f == null ? null : "{\"forecasts\":[" + json(f) + "]}";
            case "countryforecast":
                JsonObject m = c.getAsJsonObject("countrymaps"), cfg = config(c);
                m = m.getAsJsonObject(mapid != null ? mapid : m.keySet().iterator().next());
                if (m == null) return null;
                m = m.deepCopy();
                m.addProperty("date", s(cfg, "date"));
                for (String k : new String[]{"hour", "morninghour", "noonhour", "eveninghour", "nighthour"}) m.addProperty(k, cfg.get(k).getAsInt());
                JsonArray all = new JsonArray();
                for (JsonElement e : read("cities.json").getAsJsonArray("cities")) all.add(forecast(s(e, "id"), false));
                m.add("forecasts", all);
                return json(m);
            case "countryalerts":
                return json(c.get("alerts"));
            case "countrytechnicalmaps":
                return json(c.get("techmaps"));
            case "countrylocalarticles":
                return json(articles("LOCAL", null));
            case "countryregionarticles":
                return json(articles("ARABWORLD", null));
            case "countryworldarticles":
                return json(articles("WORLD", null));
        }
        return category != null && category.matches("LOCAL|ARABWORLD|WORLD") ? json(articles(category, null)) : null;
    }

    static JsonObject config(JsonObject c) {
        JsonObject o = c.getAsJsonObject("config").deepCopy();
        LocalDate d = LocalDate.now(TZ);
        o.addProperty("hour", String.valueOf(hour()));
        o.addProperty("date", d.toString());
        o.addProperty("season", season(d));
        return o;
    }

    static int hour() {
        return Integer.getInteger("localserver.hour", LocalTime.now(TZ).getHour());
    }

    static String season(LocalDate d) {
        return d.getMonthValue() >= 5 && d.getMonthValue() <= 10 ? "SUMMER" : "WINTER";
    }

    /** Articles of a category (all if null) or the one with this id, each with its live like count. */
    static JsonArray articles(String category, String id) {
        JsonArray out = new JsonArray();
        for (JsonElement e : read("articles.json").getAsJsonArray("articles")) {
            JsonObject a = e.getAsJsonObject().deepCopy();
            int n = a.get("id").getAsInt();
            if ((category == null || category.equals(s(a, "category"))) && (id == null || id.trim().equals(String.valueOf(n)))) {
                a.addProperty("likes", a.get("likes").getAsInt() + LIKES.getOrDefault(n, 0));
                out.add(a);
            }
        }
        return out;
    }

    /** The city rows: every forecast city, then each village pointing at its forecast city. */
    static JsonArray rows() {
        JsonObject d = read("cities.json");
        JsonArray out = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("cities")) out.add(row(d, e.getAsJsonObject(), e.getAsJsonObject()));
        for (JsonElement e : d.getAsJsonArray("villages"))
            for (JsonElement c : d.getAsJsonArray("cities"))
                if (s(c, "id").equals(s(e, "near"))) out.add(row(d, e.getAsJsonObject(), c.getAsJsonObject()));
        return out;
    }

    static JsonObject row(JsonObject d, JsonObject place, JsonObject city) {
        JsonObject r = new JsonObject();
        for (String k : new String[]{"name", "name_AR", "postal_code"}) r.addProperty(k, s(place, k));
        r.addProperty("countryname", s(d, "country"));
        r.addProperty("countryname_AR", s(d, "country_AR"));
        r.addProperty("nearby", s(city, "name_AR"));
        r.addProperty("nearbycityid", s(city, "id"));
        return r;
    }

    /** One row: the place named by "city", else the city nearest to lat/long. */
    static JsonArray locate(Map<String, String> q) {
        JsonArray out = new JsonArray();
        String t = q.getOrDefault("city", "").trim();
        for (JsonElement e : rows())
            if (out.size() == 0 && (t.equalsIgnoreCase(s(e, "name")) || t.equals(s(e, "name_AR")))) out.add(e);
        JsonObject c = out.size() > 0 ? null : nearest(q.get("lat") + ";" + q.get("long"));
        if (c != null) out.add(row(read("cities.json"), c, c));
        return out;
    }

    static JsonObject nearest(String latLng) {
        JsonObject best = null;
        try {
            String[] p = latLng.split(";");
            double lat = toRadians(Double.parseDouble(p[0])), lng = toRadians(Double.parseDouble(p[1])), min = 9;
            for (JsonElement e : read("cities.json").getAsJsonArray("cities")) {
                double la = toRadians(num(e, "lat")), h = pow(sin((la - lat) / 2), 2) + cos(la) * cos(lat) * pow(sin((toRadians(num(e, "lng")) - lng) / 2), 2);
                if (h < min) {
                    min = h;
                    best = e.getAsJsonObject();
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        return best;
    }

    /** The forecast element of a city id or "lat;lng" (the nearest city), echoing the id; null if no such city. */
    static JsonObject forecast(String id, boolean hourly) {
        JsonObject city = null, f = new JsonObject(), conds = read("country.json").getAsJsonObject("conditions");
        for (JsonElement e : read("cities.json").getAsJsonArray("cities")) if (s(e, "id").equals(id)) city = e.getAsJsonObject();
        if (city == null && id != null && id.contains(";")) city = nearest(id);
        if (city == null) return null;
        f.addProperty("cityid", id);
        f.addProperty("name", s(city, "name_AR"));
        f.addProperty("x", s(city, "x"));
        f.addProperty("y", s(city, "y"));
        f.addProperty("latitude", s(city, "lat"));
        f.addProperty("longitude", s(city, "lng"));
        f.addProperty("gmtlag", 3);
        JsonArray data = new JsonArray();
        LocalDate today = LocalDate.now(TZ);
        if (hourly) {
            for (int i = 0, h0 = hour(); i < 24; i++) {
                int h = (h0 + i) % 24, day = (h0 + i) / 24;
                if (i == 0 || h == 0) data.add(datum(city, today, day));
                data.get(data.size() - 1).getAsJsonObject().getAsJsonArray("cds").add(cd(conds, city, today.plusDays(day), h, true));
            }
        } else for (int i = 0; i < 8; i++) {
            JsonObject d = datum(city, today, i);
            for (int h : new int[]{6, 12, 18, 0}) d.getAsJsonArray("cds").add(cd(conds, city, today.plusDays(i), h, false));
            data.add(d);
        }
        f.add("data", data);
        return f;
    }

    static JsonObject datum(JsonObject city, LocalDate today, int i) {
        JsonObject d = new JsonObject();
        int[] sun = sun(city, today.plusDays(i));
        d.addProperty("date", today.plusDays(i).toString());
        d.addProperty("day", "day" + (i + 1));
        d.addProperty("sunrise", String.format("%02d:%02d", sun[0] / 60, sun[0] % 60));
        d.addProperty("sunset", String.format("%02d:%02d", sun[1] / 60, sun[1] % 60));
        d.add("cds", new JsonArray());
        return d;
    }

    /** Sunrise and sunset in minutes of the day, local time (UTC+3). */
    static int[] sun(JsonObject city, LocalDate d) {
        double n = d.getDayOfYear(), b = 2 * PI * (n - 81) / 364, lat = toRadians(num(city, "lat"));
        double decl = toRadians(-23.44 * cos(2 * PI * (n + 10) / 365));
        double noon = 720 + (45 - num(city, "lng")) * 4 - (9.87 * sin(2 * b) - 7.53 * cos(b) - 1.5 * sin(b));
        double half = toDegrees(acos((sin(toRadians(-0.83)) - sin(lat) * sin(decl)) / (cos(lat) * cos(decl)))) * 4;
        return new int[]{(int) round(noon - half), (int) round(noon + half)};
    }

    /** The conditions at hour h of a date, from the city's base values, the season and a slow cycle through its conditions. */
    static JsonObject cd(JsonObject all, JsonObject city, LocalDate d, int h, boolean hourly) {
        JsonObject conds = all.getAsJsonObject(season(d)), o = new JsonObject();
        String[] names = conds.keySet().toArray(new String[0]);
        long day = d.toEpochDay(), seed = round(num(city, "lat") * 1.5);
        int len = names.length, m = floorMod(day + seed, 2 * len - 2), k = m < len ? m : 2 * len - 2 - m;
        int p = conds.get(names[k]).getAsInt();
        int[] sun = sun(city, d);
        double tmax = num(city, "t") + 9 * cos(2 * PI * (d.getDayOfYear() - 200) / 365) - p / 20.0;
        long tp = round(tmax - 5 * (1 - cos(2 * PI * (h - 14) / 24)));
        boolean night = hourly && (h * 60 + 30 < sun[0] || h * 60 + 30 > sun[1]);
        o.addProperty("hr", String.format("%02d", h));
        o.addProperty("cd", names[k] + (night ? "night" : ""));
        o.addProperty("tp", String.valueOf(tp));
        o.addProperty("hm", String.valueOf(min(95, round(num(city, "hm") + (tmax - tp) * 3 + p / 4))));
        o.addProperty("p", String.valueOf(p));
        o.addProperty("sp", String.valueOf(6 + floorMod(day * 7 + h / 3 * 5 + seed, 14)));
        o.addProperty("dir", String.valueOf(floorMod(day * 40 + seed * 10 + 200, 36) * 10));
        o.addProperty("qpf", String.format(Locale.ROOT, "%.1f", max(0, p - 40) / 10.0));
        o.addProperty("sm", "");
        return o;
    }

    static byte[] png(String name) {
        return PNGS.computeIfAbsent(name, n -> {
            boolean map = n.contains("map");
            BufferedImage im = new BufferedImage(map ? 240 : 160, map ? 320 : 100, BufferedImage.TYPE_INT_RGB);
            Arrays.fill(((DataBufferInt) im.getRaster().getDataBuffer()).getData(), n.hashCode() & 0x7f7f7f | 0x404040);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            try {
                ImageIO.write(im, "png", o);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            return o.toByteArray();
        });
    }

    static JsonObject read(String file) {
        try (Reader r = Files.newBufferedReader(Paths.get(System.getProperty("localserver.data", "stubs/data"), file), UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.putIfAbsent(decode(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : decode(kv.substring(i + 1)));
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String s(JsonElement o, String k) {
        return o.getAsJsonObject().get(k).getAsString();
    }

    static double num(JsonElement o, String k) {
        return o.getAsJsonObject().get(k).getAsDouble();
    }

    static String json(JsonElement e) {
        return GSON.toJson(e);
    }
}
