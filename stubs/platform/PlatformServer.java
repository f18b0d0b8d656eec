/* Replacement of the GStar platform server (XFusionPlatform_v3 and OAuthEngine_v3) for running and testing the app:
 * one plain-HTTP process serving every endpoint the app calls, each reply computed from stubs/platform/seed.json and
 * the request, plus the user pictures and map icons the replies point to. */
package platform;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

public class PlatformServer {
    private static final long MINUTE = 60000, HOUR = 3600000;
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final String PLATFORM = "/XFusionPlatform_v3/", OAUTH = "/OAuthEngine_v3/";

    private final long start = System.currentTimeMillis(), stale, ttl;
    private final JsonObject seed;
    private final HttpServer server;
    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Set<String> open = new HashSet<>(), images = new HashSet<>();
    private final Map<String, List<Pt>> beats = new HashMap<>(), reads = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>(), previous = new HashMap<>();
    private final List<Login> logins = new ArrayList<>();
    private final List<String> resets = new ArrayList<>();

    static class Pt {
        final long t;
        final String v;

        Pt(long t, String v) {
            this.t = t;
            this.v = v;
        }
    }

    class Login {
        final JsonObject user;
        final String kind, token = UUID.randomUUID().toString().replace("-", ""), key = UUID.randomUUID().toString();
        final long start;
        long used;
        boolean revoked;

        Login(JsonObject user, String kind, long start) {
            this.user = user;
            this.kind = kind;
            this.start = used = start;
        }

        boolean live() {
            return !revoked && now() - used <= ttl;
        }
    }

    static class Req {
        final Map<String, String> p = new HashMap<>();
        Login login;

        String s(String k) {
            return p.getOrDefault(k, "");
        }

        long n(String k, long def) {
            String v = s(k).trim();
            long n = v.isEmpty() ? def : Long.parseLong(v);
            if (n < 0) throw new NumberFormatException(k);
            return n;
        }
    }

    private PlatformServer(int port) throws IOException {
        seed = JsonParser.parseString(Files.readString(Path.of("stubs/platform/seed.json"))).getAsJsonObject();
        stale = seed.getAsJsonObject("meta").get("stale_minutes").getAsLong() * MINUTE;
        ttl = seed.getAsJsonObject("meta").get("login_ttl_minutes").getAsLong() * MINUTE;
        for (JsonObject u : list("users")) {
            passwords.put(str(u, "user_id").toLowerCase(), str(u, "password"));
            for (String k : new String[]{"image_path", "thumbail_image_path"})
                images.add("/" + str(u, k).substring(str(u, k).indexOf("webapps/") + 8));
        }
        for (JsonObject m : list("models"))
            if (str(m, "gis_icon") != null) images.add("/" + str(m, "gis_icon").substring(str(m, "gis_icon").indexOf("tmpFiles")));
        for (JsonObject l : list("logins"))
            logins.add(new Login(user(str(l, "user_id")), str(find("applications", "id", str(l, "application_id")), "kind"), at(l, "at")));
        for (JsonObject h : list("heartbeats")) {
            String states = str(h, "states");
            beats.put(str(h, "device"), series(h, states.length(), i -> states.charAt(i) == '1' ? "ON" : "OFF"));
        }
        for (JsonObject r : list("readings"))
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("series").entrySet()) {
                JsonArray a = e.getValue().getAsJsonArray();
                reads.put(str(r, "device") + "/" + e.getKey(), series(r, a.size(), i -> a.get(i).getAsString()));
            }

        route(PLATFORM + "oauth/token", true, this::token);
        route(PLATFORM + "oauth/token/expire", true, this::expire);
        route(OAUTH + "forgotpassword", true, this::forgot);
        route(OAUTH + "user/details/get/by/user/id", false, this::details);
        route(OAUTH + "passwordupdate", false, this::passwordUpdate);
        route(PLATFORM + "device/get/type", false, this::types);
        route(PLATFORM + "device/get/status", false, r -> ok(seed.getAsJsonArray("inventory_statuses")));
        route(PLATFORM + "device/get/metadata", false, r -> device(r.s("device_id")) == null ? fail() : ok(arr(List.of(row(device(r.s("device_id")))))));
        route(PLATFORM + "device/get/metadata/status/by/type/limit", false, r -> byHost(r, true));
        route(PLATFORM + "device/get/metadata/status/by/type", false, r -> byHost(r, false));
        route(PLATFORM + "device/get/metadata/status/by/status", false, this::byStatus);
        route(PLATFORM + "performance/eventstatus/alert/device/type/get/all/limit", false, this::alerts);
        route(PLATFORM + "organization/get/all", false, this::organizations);
        route(PLATFORM + "dashboard/main/get/device/status/count", false, this::statusCount);
        route(PLATFORM + "dashboard/users/logged/in", false, this::loggedIn);
        route(PLATFORM + "dashboard/main/get/command/count/by/device/type", false, this::commandCount);
        route(PLATFORM + "dashboard/main/worst/performing/devices", false, this::worstDevices);
        route(PLATFORM + "dashboard/main/worst/device/type/grouped/hourly", false, this::worstTypesHourly);
        route(PLATFORM + "performance/servicestatus/device/get/all", false, r -> sensors(r, "performance"));
        route(PLATFORM + "performance/inventorystatus/device/get/all", false, r -> r.s("device_id").isEmpty() ? missingHeartbeats(r) : sensors(r, "inventory"));
        route(PLATFORM + "dashboard/device/status/count", false, this::deviceStatusCount);
        route(PLATFORM + "performanceservice/device/get/single/without/data", false, r -> readings(r, "performance"));
        route(PLATFORM + "performance/performanceinventory/device/get/single", false, r -> readings(r, "inventory"));
        route(PLATFORM + "devices/get/by/keyword", false, this::search);

        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlatformServer start(int port) {
        try {
            return new PlatformServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        System.out.println("GStar platform server at " + start(args.length > 0 ? Integer.parseInt(args[0]) : 7878).baseUrl());
    }

    private void route(String path, boolean isOpen, Function<Req, JsonObject> handler) {
        routes.put(path, handler);
        if (isOpen) open.add(path);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Function<Req, JsonObject> handler = routes.get(path);
            if (handler == null) {
                boolean found = "GET".equals(ex.getRequestMethod()) && images.contains(path);
                send(ex, found ? 200 : 404, found ? "image/png" : "text/plain", found ? png(path) : "not found".getBytes(UTF_8));
                return;
            }
            Req r = new Req();
            for (String part : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
                int i = part.indexOf('=');
                if (!part.isEmpty()) r.p.put(decode(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : decode(part.substring(i + 1)));
            }
            int code = 200;
            JsonObject reply;
            if (!open.contains(path) && (r.login = live(ex.getRequestHeaders().getFirst("token"), r.s("access_key"))) == null) {
                code = 401;
                reply = fail();
            } else {
                try {
                    reply = handler.apply(r);
                } catch (NumberFormatException e) {
                    reply = fail();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    code = 500;
                    reply = fail();
                }
            }
            send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }

    /* Form values: valid %XX sequences are decoded as UTF-8 bytes, everything else (including '+') is kept. */
    static String decode(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            int hi = i + 2 < s.length() ? Character.digit(s.charAt(i + 1), 16) : -1, lo = hi < 0 ? -1 : Character.digit(s.charAt(i + 2), 16);
            if (s.charAt(i) == '%' && lo >= 0) {
                b.write(hi * 16 + lo);
                i += 2;
            } else {
                int cp = s.codePointAt(i);
                b.writeBytes(new String(Character.toChars(cp)).getBytes(UTF_8));
                i += Character.charCount(cp) - 1;
            }
        }
        return b.toString(UTF_8);
    }

    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.55f, 0.85f));
        g.fillOval(2, 2, 60, 60);
        g.setColor(Color.WHITE);
        g.fillOval(22, 22, 20, 20);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- seed access

    private long now() {
        return System.currentTimeMillis();
    }

    private long at(JsonObject o, String k) {
        return time(o.get(k));
    }

    private long time(JsonElement minutes) {
        return minutes == null ? start : start + Math.round(minutes.getAsDouble() * MINUTE);
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static void put(JsonObject to, JsonObject from, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            to.add(pairs[i], from == null || !from.has(pairs[i + 1]) ? JsonNull.INSTANCE : from.get(pairs[i + 1]));
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        seed.getAsJsonArray(name).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : list(name))
            if (Objects.equals(str(o, key), value)) return o;
        return null;
    }

    private JsonObject user(String email) {
        for (JsonObject u : list("users"))
            if (str(u, "user_id").equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private JsonObject device(String id) {
        return find("devices", "id", id);
    }

    private JsonObject service(JsonObject d, String kind, String name, String ds) {
        for (JsonObject s : services(d, kind))
            if (str(s, "name").equals(name) && str(s, "ds").equals(ds)) return s;
        return null;
    }

    private List<JsonObject> services(JsonObject d, String kind) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject s : list("services"))
            if (str(s, "type").equals(str(d, "type")) && (kind == null || kind.equals(str(s, "kind")))) l.add(s);
        return l;
    }

    private List<Pt> series(JsonObject o, int n, IntFunction<String> value) {
        long last = at(o, "last"), step = o.get("step").getAsLong() * MINUTE;
        List<Pt> pts = new ArrayList<>();
        for (int i = 0; i < n; i++) pts.add(new Pt(last - (n - 1 - i) * step, value.apply(i)));
        return pts;
    }

    private Pt latest(List<Pt> pts) {
        Pt last = null;
        for (Pt p : pts == null ? List.<Pt>of() : pts)
            if (p.t <= now()) last = p;
        return last;
    }

    /* Host status: the latest heartbeat, unless it is older than the staleness limit (then unknown, null). */
    private String host(String id) {
        Pt b = latest(beats.get(id));
        return b != null && now() - b.t <= stale ? b.v : null;
    }

    private long count(String id, String state, long[] w, long hour) {
        return beats.getOrDefault(id, List.of()).stream().filter(b -> b.v.equals(state) && b.t >= w[0] && b.t <= w[1]
                && (hour < 0 || b.t / HOUR * HOUR == hour)).count();
    }

    private long typeFailures(JsonObject type, long[] w, long hour) {
        return list("devices").stream().filter(d -> str(d, "type").equals(str(type, "id")))
                .mapToLong(d -> count(str(d, "id"), "OFF", w, hour)).sum();
    }

    private Login live(String token, String key) {
        for (Login l : logins)
            if (l.token.equals(token) && l.key.equals(key) && l.live()) {
                l.used = now();
                return l;
            }
        return null;
    }

    // ---- replies

    private static JsonObject reply(boolean valid, JsonElement object) {
        JsonObject o = new JsonObject();
        o.addProperty("valid", valid);
        o.add("object", object);
        return o;
    }

    private static JsonObject ok(JsonElement object) {
        return reply(true, object);
    }

    private static JsonObject fail() {
        return reply(false, new JsonArray());
    }

    private static JsonArray arr(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /* A page is rows[offset, offset + limit); list screens get it reversed, as the client reverses each reply. */
    private static JsonArray page(List<JsonObject> rows, Req r, long limit, boolean reversed) {
        int from = (int) Math.min(r.n("offset", 0), rows.size());
        int to = (int) Math.min(rows.size(), from + Math.min(r.n("limit", limit < 0 ? rows.size() : limit), rows.size()));
        List<JsonObject> sub = new ArrayList<>(rows.subList(from, to));
        if (reversed) Collections.reverse(sub);
        return arr(sub);
    }

    private long[] window(Req r) {
        long end = r.n("end_date", now());
        return new long[]{r.n("from_date", end - 6 * HOUR), end};
    }

    private static String plural(long n, String unit) {
        return n + " " + unit + (n == 1 ? "" : "s");
    }

    private JsonObject row(JsonObject d) {
        String id = str(d, "id");
        JsonObject r = new JsonObject(), m = find("models", "alias", str(d, "model")), o = find("organizations", "path", str(d, "org"));
        put(r, d, "device_device_device_id", "id", "device_device_alias", "alias");
        put(r, find("device_types", "id", str(d, "type")), "device_devicetype_id", "id", "device_devicetype_alias", "alias");
        put(r, m, "device_devicemodel_alias", "alias", "device_devicevendor_alias", "vendor", "device_devicetechnology_alias", "technology",
                "device_devicemodel_gis_icon", "gis_icon");
        put(r, d, "device_device_ipaddress", "ip", "device_device_mac_address", "mac", "device_device_lattitude", "lat", "device_device_longitude", "lon");
        put(r, o, "city_alias", "city", "state_alias", "state", "country_alias", "country", "organization_organization_alias", "alias",
                "organization_organization_path", "path");
        Pt b = latest(beats.get(id));
        r.addProperty("data_source", host(id));
        r.addProperty("status_timestamp", b == null ? null : b.t / 1000);
        long h = (now() - at(d, "installed")) / HOUR, days = h / 24;
        r.addProperty("age", days >= 365 ? plural(days / 365, "year") : days >= 30 ? plural(days / 30, "month") : days >= 1 ? plural(days, "day") : plural(h, "hour"));
        put(r, find("inventory_statuses", "id", str(d, "status")), "device_status_id", "id", "device_status_alias", "alias");
        return r;
    }

    private boolean matches(Req r, JsonObject d) {
        long type = r.n("device_type", 0);
        Set<String> in = new HashSet<>();
        for (String s : r.s("in_condition").split(",")) if (!s.trim().isEmpty()) in.add(s.trim());
        return (type == 0 || type == d.get("type").getAsLong()) && (in.isEmpty() || in.contains(str(d, "id")));
    }

    /* Device rows of the requested type (and in_condition ids) passing the filter, by alias. */
    private List<JsonObject> devices(Req r, Predicate<JsonObject> keep) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : list("devices"))
            if (matches(r, d) && keep.test(d)) rows.add(row(d));
        rows.sort(Comparator.comparing(x -> x.get("device_device_alias").getAsString().toLowerCase()));
        return rows;
    }

    private JsonObject token(Req r) {
        JsonObject u = user(r.s("user_name")), app = find("applications", "id", r.s("application_id"));
        Login l = u != null && app != null && r.s("password").equals(passwords.get(str(u, "user_id").toLowerCase()))
                ? new Login(u, str(app, "kind"), now()) : null;
        if (l != null) logins.add(l);
        JsonObject x = new JsonObject();
        x.addProperty("user_key", l == null ? null : str(u, "user_key"));
        x.addProperty("access_key", l == null ? null : l.key);
        x.addProperty("access_token", l == null ? null : l.token);
        x.addProperty("user_id", l == null ? null : str(u, "user_id"));
        return reply(l != null, x);
    }

    private JsonObject expire(Req r) {
        for (Login l : logins)
            if (l.key.equals(r.s("access_key"))) l.revoked = true;
        return ok(new JsonArray());
    }

    private JsonObject forgot(Req r) {
        JsonObject u = user(r.s("user_id")), x = new JsonObject();
        if (u != null) resets.add(str(u, "user_id"));
        x.addProperty("msg", u != null ? "A password reset link has been sent to " + str(u, "user_id") : "No account found for " + r.s("user_id"));
        x.addProperty("status", u != null);
        return reply(u != null, arr(List.of(x)));
    }

    private JsonObject details(Req r) {
        JsonObject u = r.login.user, x = new JsonObject();
        put(x, u, "first_name", "first_name", "last_name", "last_name", "preferred_contact_number", "preferred_contact_number",
                "temp_address", "temp_address", "image_path", "image_path", "thumbail_image_path", "thumbail_image_path");
        long last = at(u, "last_activity");
        for (Login l : logins) {
            if (l == r.login) break;
            if (l.user == u) last = l.start;
        }
        x.addProperty("last_activity_date", last);
        return ok(arr(List.of(x)));
    }

    private JsonObject passwordUpdate(Req r) {
        String id = str(r.login.user, "user_id").toLowerCase(), cur = r.s("current_password"), nw = r.s("new_password");
        boolean resent = cur.equals(previous.get(id)) && nw.equals(passwords.get(id));
        String msg = resent ? null : !cur.equals(passwords.get(id)) ? "Current password is incorrect"
                : nw.isEmpty() || nw.equals(cur) ? "New password must differ from the current one" : null;
        if (msg == null && !resent) {
            previous.put(id, cur);
            passwords.put(id, nw);
        }
        JsonObject x = new JsonObject();
        x.addProperty("msg", msg == null ? "Password changed successfully" : msg);
        x.addProperty("status", msg == null);
        return reply(msg == null, arr(List.of(x)));
    }

    private JsonObject types(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : list("device_types"))
            if (list("devices").stream().anyMatch(d -> str(d, "type").equals(str(t, "id")))) {
                JsonObject x = new JsonObject();
                put(x, t, "device_devicetype_id", "id", "device_devicetype_alias", "alias", "device_devicetype_color", "color");
                rows.add(x);
            }
        rows.sort(Comparator.comparingLong(x -> x.get("device_devicetype_id").getAsLong()));
        return ok(arr(rows));
    }

    private JsonObject byHost(Req r, boolean listScreen) {
        long hs = r.n("host_status", 0);
        if (hs > 3) throw new NumberFormatException("host_status");
        String want = hs == 1 ? "ON" : hs == 2 ? "OFF" : null;
        List<JsonObject> rows = devices(r, d -> hs == 0 || Objects.equals(host(str(d, "id")), want));
        return ok(page(rows, r, -1, listScreen));
    }

    private JsonObject byStatus(Req r) {
        long st = r.n("status_type", 0);
        return ok(page(devices(r, d -> st == 0 || st == d.get("status").getAsLong()), r, -1, true));
    }

    private JsonObject alerts(Req r) {
        long correlated = r.n("is_correlated", 0);
        List<JsonObject> src = list("alerts"), rows = new ArrayList<>();
        src.sort(Comparator.comparingDouble(a -> -a.get("at").getAsDouble()));
        for (JsonObject a : src) {
            JsonObject d = device(str(a, "device"));
            if (!matches(r, d) || correlated != (a.has("correlated") ? a.get("correlated").getAsLong() : 0)) continue;
            String[] sensor = str(a, "sensor").split("/");
            JsonObject s = service(d, null, sensor[0], sensor[1]), x = new JsonObject();
            put(x, d, "device_id", "id", "device_alias", "alias");
            put(x, s, "service_service_alias", "alias", "service_servicedatasource_alias", "ds_alias");
            x.addProperty("check_timestamp", at(a, "at") / 1000);
            put(x, a, "severity", "severity", "current_value", "value");
            put(x, find("severities", "name", str(a, "severity")), "severity_colour", "colour");
            rows.add(x);
        }
        return ok(page(rows, r, -1, true));
    }

    private static boolean under(String path, String root) {
        return path.equals(root) || path.startsWith(root + "/");
    }

    private JsonObject organizations(Req r) {
        String own = str(r.login.user, "org"), root = own.substring(0, (own + "/").indexOf('/', 1));
        JsonArray a = new JsonArray();
        for (JsonObject o : list("organizations")) {
            String path = str(o, "path");
            if (!under(path, root)) continue;
            JsonObject x = new JsonObject();
            put(x, o, "organization_organization_path", "path", "organization_organization_alias", "alias",
                    "organization_organization_description", "description", "city_alias", "city", "state_alias", "state",
                    "country_alias", "country", "colours_code", "colour");
            x.addProperty("Total_devices", list("devices").stream().filter(d -> under(str(d, "org"), path)).count());
            a.add(x);
        }
        return ok(a);
    }

    private static double percent(long n, long total) {
        return total == 0 ? 0 : Math.round(n * 10000.0 / total) / 100.0;
    }

    private JsonObject statusCount(Req r) {
        long up = 0, down = 0;
        Set<String> types = new HashSet<>();
        List<JsonObject> all = list("devices");
        for (JsonObject d : all) {
            types.add(str(d, "type"));
            String h = host(str(d, "id"));
            if ("ON".equals(h)) up++;
            else if ("OFF".equals(h)) down++;
        }
        long n = all.size(), unknown = n - up - down;
        JsonObject x = new JsonObject();
        x.addProperty("total_devices", n);
        x.addProperty("total_device_types", types.size());
        x.addProperty("total_up_devices", up);
        x.addProperty("total_down_devices", down);
        x.addProperty("total_unknown_devices", unknown);
        x.addProperty("total_up_device_percentage", percent(up, n));
        x.addProperty("total_down_device_percentage", percent(down, n));
        x.addProperty("total_unknown_device_percentage", percent(unknown, n));
        return ok(arr(List.of(x)));
    }

    private JsonObject loggedIn(Req r) {
        Set<String> mobile = new HashSet<>(), web = new HashSet<>();
        for (Login l : logins)
            if (l.live()) ("web".equals(l.kind) ? web : mobile).add(str(l.user, "user_id"));
        JsonObject x = new JsonObject();
        x.addProperty("mobile_users", mobile.size());
        x.addProperty("web_users", web.size());
        return ok(x);
    }

    private JsonObject commandCount(Req r) {
        long[] w = window(r);
        JsonArray a = new JsonArray();
        for (JsonObject t : list("device_types")) {
            long all = 0, active = 0, responded = 0;
            for (JsonObject c : list("commands")) {
                if (!str(device(str(c, "device")), "type").equals(str(t, "id"))) continue;
                for (Map.Entry<String, JsonElement> e : c.entrySet())
                    if (!e.getKey().equals("device"))
                        for (JsonElement at : e.getValue().getAsJsonArray())
                            if (time(at) >= w[0] && time(at) <= w[1]) {
                                all++;
                                if (e.getKey().equals("active")) active++;
                                if (e.getKey().equals("responded")) responded++;
                            }
            }
            if (all == 0) continue;
            JsonObject x = new JsonObject();
            put(x, t, "device_devicetype_alias", "alias");
            x.addProperty("total_command_count", all);
            x.addProperty("total_active_command_count", active);
            x.addProperty("total_response_command_count", responded);
            a.add(x);
        }
        return ok(a);
    }

    private JsonObject worstDevices(Req r) {
        long[] w = window(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject d : list("devices")) {
            long failures = count(str(d, "id"), "OFF", w, -1);
            if (failures == 0) continue;
            JsonObject x = row(d);
            x.addProperty("total_failure_count", failures);
            rows.add(x);
        }
        rows.sort(Comparator.comparingLong((JsonObject x) -> -x.get("total_failure_count").getAsLong())
                .thenComparing(x -> x.get("device_device_alias").getAsString()));
        return ok(arr(rows.subList(0, Math.min(10, rows.size()))));
    }

    /* Device types with failures in the window, worst first (then by id). */
    private List<JsonObject> failingTypes(long[] w) {
        List<JsonObject> types = list("device_types");
        types.removeIf(t -> typeFailures(t, w, -1) == 0);
        types.sort(Comparator.comparingLong(t -> -typeFailures(t, w, -1)));
        return types;
    }

    private JsonObject worstTypesHourly(Req r) {
        long[] w = window(r);
        List<JsonObject> types = failingTypes(w);
        JsonArray a = new JsonArray();
        for (JsonObject t : types.subList(0, Math.min(5, types.size())))
            for (long h = w[0] / HOUR * HOUR; h <= w[1]; h += HOUR) {
                JsonObject x = new JsonObject();
                put(x, t, "device_devicetype_alias", "alias");
                x.addProperty("hours", h);
                x.addProperty("total_failure_count", typeFailures(t, w, h));
                a.add(x);
            }
        return ok(a);
    }

    private JsonObject missingHeartbeats(Req r) {
        long[] w = window(r);
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject t : list("device_types")) {
            long failures = typeFailures(t, w, -1);
            if (failures == 0) continue;
            JsonObject x = new JsonObject();
            put(x, t, "device_devicetype_alias", "alias", "device_devicetype_color", "color");
            x.addProperty("total_failure_count", failures);
            rows.add(x);
        }
        return ok(arr(rows));
    }

    private JsonObject sensors(Req r, String kind) {
        JsonObject d = device(r.s("device_id"));
        if (d == null) return fail();
        JsonArray a = new JsonArray();
        for (JsonObject s : services(d, kind)) {
            Pt p = latest(reads.get(str(d, "id") + "/" + str(s, "name") + "/" + str(s, "ds")));
            if (p == null) continue;
            JsonObject x = new JsonObject();
            put(x, s, "service_name", "name", "data_source", "ds", "service_service_alias", "alias",
                    "service_servicedatasource_alias", "ds_alias", "service_servicedatasource_unit", "unit");
            x.addProperty("current_value", p.v);
            x.addProperty("sys_timestamp", p.t);
            put(x, s, "charts_id", "chart");
            a.add(x);
        }
        return ok(a);
    }

    private JsonObject deviceStatusCount(Req r) {
        JsonObject d = device(r.s("device_id"));
        if (d == null) return fail();
        long[] w = window(r);
        long up = count(str(d, "id"), "ON", w, -1), down = count(str(d, "id"), "OFF", w, -1);
        JsonObject x = new JsonObject();
        x.addProperty("total_up_count", up);
        x.addProperty("total_down_count", down);
        x.addProperty("total_count", up + down);
        return ok(arr(List.of(x)));
    }

    private JsonObject readings(Req r, String kind) {
        JsonObject d = device(r.s("device_id")), s = d == null ? null : service(d, kind, r.s("service_name"), r.s("data_source"));
        if (s == null) return fail();
        long[] w = window(r);
        JsonArray a = new JsonArray();
        for (Pt p : reads.getOrDefault(str(d, "id") + "/" + str(s, "name") + "/" + str(s, "ds"), List.of()))
            if (p.t >= w[0] && p.t <= w[1]) {
                JsonObject x = new JsonObject();
                x.addProperty("current_value", p.v);
                x.addProperty("sys_timestamp", p.t);
                a.add(x);
            }
        return ok(a);
    }

    private JsonObject search(Req r) {
        String k = r.s("keyword").trim().toLowerCase();
        if (k.isEmpty()) return fail();
        String[] fields = {"device_device_alias", "device_device_device_id", "device_device_ipaddress", "device_device_mac_address",
                "device_devicetype_alias", "device_devicemodel_alias", "device_devicevendor_alias", "organization_organization_alias", "city_alias"};
        List<JsonObject> rows = devices(r, d -> true);
        rows.removeIf(x -> {
            for (String f : fields)
                if (str(x, f) != null && str(x, f).toLowerCase().contains(k)) return false;
            return true;
        });
        rows.sort(Comparator.comparing(x -> !x.get("device_device_alias").getAsString().toLowerCase().startsWith(k)));
        return ok(page(rows, r, 20, false));
    }
}
