// Stand-in for the app's backend server (it can't be had here), written from the app's callers.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.FileInputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTPS on 127.0.0.1:8181 and :443, one handler for both. Answers by endpoint name (the last path
 * segment ending in _ws, or the one before a trailing /deviceId) whatever host and context path
 * stand before it, and GET .../flightId.kml with that flight's track. Form posts in, JSON out; a
 * failure is a 200 answer holding "errorMessage", an internal error a 500. The state outlives stop().
 */
public final class BackendServer {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss.SSSZ", PORTS = "backend.ports", OWNER = "backend.owner";
    private static final BackendServer INSTANCE = new BackendServer();
    private static JSONObject state;

    private BackendServer() { }

    /**
     * Starts the server once per JVM (again after stop()) and returns it. The ports are kept in the
     * system properties: a copy of this class in another Robolectric sandbox takes them over and
     * serves its own state.
     */
    @SuppressWarnings("unchecked")
    public static BackendServer start() {
        Properties g = System.getProperties();
        synchronized (g) {
            state();
            List<HttpsServer> ports = (List<HttpsServer>) g.get(PORTS);
            if (ports == null) {
                g.put(PORTS, ports = bind());
            }
            if (g.get(OWNER) != BackendServer.class) {
                for (HttpsServer s : ports) {
                    try {
                        s.removeContext("/");
                    } catch (IllegalArgumentException none) {
                        // first owner
                    }
                    s.createContext("/", BackendServer::handle);
                }
                g.put(OWNER, BackendServer.class);
            }
        }
        return INSTANCE;
    }

    private static List<HttpsServer> bind() {
        List<HttpsServer> ports = new ArrayList<>();
        try (FileInputStream in = new FileInputStream(System.getProperty("backend.keystore"))) {
            char[] pw = "changeit".toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pw);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            for (int port : new int[] {8181, 443}) {
                HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                s.setHttpsConfigurator(new HttpsConfigurator(ssl));
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "backend-" + port);
                    t.setDaemon(true);
                    return t;
                }));
                ports.add(s);
                Thread t = new Thread(s::start); // a daemon's threads are daemons: the server keeps no JVM alive
                t.setDaemon(true);
                t.start();
                t.join();
            }
            return ports;
        } catch (Exception e) {
            ports.forEach(s -> s.stop(0));
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Closes both ports; the state stays for the next start(). */
    public static void stop() {
        Properties g = System.getProperties();
        synchronized (g) {
            g.remove(OWNER);
            Object ports = g.remove(PORTS);
            if (ports != null) ((List<?>) ports).forEach(s -> ((HttpsServer) s).stop(0));
        }
    }

    /** Puts the state back to the seed: stubs/backend/seed.json, or the file -Dbackend.seed names. */
    public static synchronized void reset() {
        try {
            state = new JSONObject(Files.readString(Paths.get(System.getProperty("backend.seed", "stubs/backend/seed.json"))));
        } catch (Exception e) {
            throw new IllegalStateException("backend seed unreadable", e);
        }
    }

    /**
     * The live state: users (with password and photo), drones (with userId and photo), droneTypes,
     * flights (end and outcome once landed), tokens (device id: messaging token) and current (userId
     * of the last login). Change it only while holding BackendServer.class.
     */
    public static synchronized JSONObject state() {
        if (state == null) reset();
        return state;
    }

    private static void handle(HttpExchange ex) {
        String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8", body;
        int code = 200;
        try {
            Map<String, String> p = new HashMap<>();
            String q = new String(ex.getRequestBody().readAllBytes(), UTF_8) + "&" + ex.getRequestURI().getRawQuery();
            for (String kv : q.split("&")) {
                int i = kv.indexOf('=');
                if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
            }
            String[] seg = path.split("/");
            String ep = seg[seg.length - 1], dev = null;
            if (!ep.endsWith("_ws") && seg.length > 1 && seg[seg.length - 2].endsWith("_ws")) {
                dev = ep;
                ep = seg[seg.length - 2];
            }
            Object answer;
            synchronized (BackendServer.class) {
                state();
                answer = path.endsWith(".kml") ? kml(ep) : answer(ep, p, dev);
            }
            if (answer == null) code = 404;
            else if (path.endsWith(".kml")) type = "application/vnd.google-earth.kml+xml";
            body = String.valueOf(answer != null ? answer : err("NotFound: " + path));
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            body = "{\"errorMessage\":" + JSONObject.quote(e.toString()) + "}";
        }
        try (ex) {
            byte[] b = body.getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, b.length);
            ex.getResponseBody().write(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static Object answer(String ep, Map<String, String> p, String dev) throws Exception {
        JSONObject u = one("users", "userId", p.getOrDefault("userId", String.valueOf(state.opt("current"))));
        JSONObject d = one("drones", "dronId", p.get("droneId")), f = one("flights", "flightId", p.get("flightId")), o;
        String now = new SimpleDateFormat(TIME, Locale.ROOT).format(new Date());
        if (u == null && ep.matches("registerDrone_ws|uploadUserPhoto_ws|getAllMyFlight_ws|getMax.*|getUserVS.*|modUserData_ws")) {
            return err("Not logged in");
        }
        switch (ep) {
            case "mobilLogin_ws":
                o = one("users", "username", p.get("username"));
                if (o == null || !o.optString("password").equals(p.get("password"))) return err("Nem megfelelo azonositok");
                if (!o.has("tokenValue")) o.put("tokenValue", UUID.randomUUID().toString());
                state.put("current", o.get("userId"));
                return login(o);
            case "forgottenLogin_ws":
                o = one("users", "email", p.get("email"));
                if (o == null) return err("NotFound: no user with this email");
                o.put("resetRequests", o.optInt("resetRequests") + 1);
                return new JSONObject().put("email", o.get("email")).put("result", "sent");
            case "registerUser_ws":
                String email = p.getOrDefault("email", "");
                if (email.isEmpty() || p.getOrDefault("password", "").isEmpty()) return err("Missing email or password");
                if (one("users", "email", email) != null || one("users", "username", email) != null) return err("Duplicate email");
                o = new JSONObject().put("userId", next("users", "userId")).put("username", email).put("email", email)
                        .put("password", p.get("password")).put("fullName", p.getOrDefault("fullname", "")).put("prefnyelv", "hu")
                        .put("warnemail", false).put("photo", "").put("rangok", new JSONArray()).put("education", new JSONArray());
                for (String k : "telephone bankaccount ert_name ert_varos ert_irsz ert_cim insComp insNum".split(" ")) o.put(k, "");
                state.getJSONArray("users").put(o);
                return new JSONObject(o, new String[] {"userId", "username", "fullName", "email"});
            case "uploadMessagingToken_ws":
                if (dev == null || !p.containsKey("mess_token")) return err("Missing device id or mess_token");
                state.getJSONObject("tokens").put(dev, p.get("mess_token"));
                return new JSONObject().put("deviceId", dev).put("result", "stored");
            case "droneTypeList_ws":
                return state.get("droneTypes");
            case "registerDrone_ws":
                String name = p.getOrDefault("droneName", "");
                if (name.isEmpty()) return err("No droneName");
                for (JSONObject x : all("drones", "userId", u.get("userId"))) {
                    if (x.optString("droneName").equalsIgnoreCase(name)) return err("Duplicate drone name");
                }
                o = new JSONObject().put("dronId", next("drones", "dronId")).put("userId", u.get("userId")).put("photo", "");
                for (String k : "droneName droneTypeId droneLajstrom droneSerial droneSMSAlias".split(" ")) {
                    o.put(k, p.getOrDefault(k, ""));
                }
                state.getJSONArray("drones").put(o);
                return new JSONObject(o, new String[] {"dronId", "droneName"});
            case "drone_ws":
            case "userInfo_ws":
                o = ep.equals("drone_ws") ? d : p.containsKey("username") ? one("users", "username", p.get("username")) : u;
                if (o == null) return err("NotFound");
                return new JSONObject().put("photoBASE64", o.optString("photo").isEmpty() ? "N/A" : o.optString("photo"));
            case "uploadDronePhoto_ws":
            case "uploadUserPhoto_ws":
                o = ep.equals("uploadDronePhoto_ws") ? d : u;
                if (o == null || !p.containsKey("photoBASE64")) return err("NotFound or no photoBASE64");
                return new JSONObject().put("photoBASE64md5", md5(o.put("photo", p.get("photoBASE64")).optString("photo")));
            case "takeOff_ws":
                if (d == null) return err("NotFound: no such drone");
                double lat = Double.parseDouble(p.get("lat")), lng = Double.parseDouble(p.get("lng"));
                o = new JSONObject().put("flightId", next("flights", "flightId")).put("droneId", d.get("dronId")).put("start", now)
                        .put("place", String.format(Locale.ROOT, "%.5f, %.5f", lat, lng)).put("lat", lat).put("lng", lng)
                        .put("needDocumentByEmail", Boolean.parseBoolean(p.get("needDocumentByEmail")));
                state.getJSONArray("flights").put(o);
                return new JSONObject(o, new String[] {"flightId", "start"});
            case "landed_ws":
                if (f == null || f.has("end")) return err("Unknown or closed flight");
                return flight(f.put("end", now).put("outcome", p.getOrDefault("outcome", "S")), "flightId", "start", "end");
            case "getDroneStat_ws":
                if (d == null) return err("NotFound: no such drone");
                o = stats(all("flights", "droneId", d.get("dronId")), "");
                return o.put("droneId", d.get("dronId")).put("droneName", d.get("droneName"));
            case "getDroneFlightList_ws":
                List<JSONObject> list = all("flights", "droneId", p.get("droneId"));
                list.sort((a, b) -> Long.compare(ms(b.optString("start")), ms(a.optString("start"))));
                int size = Integer.parseInt(p.getOrDefault("pagesize", "0"));
                int page = Math.max(1, Integer.parseInt(p.getOrDefault("page", "1")));
                if (size > 0) list = list.subList(Math.min(list.size(), (page - 1) * size), Math.min(list.size(), page * size));
                JSONArray a = new JSONArray();
                for (JSONObject x : list) a.put(flight(x, "flightId", "start", "end", "place"));
                return a;
            case "getDroneFlight_ws":
                return f == null ? err("NotFound: no such flight") : detail(f);
            case "getAllMyFlight_ws":
                JSONArray mine = new JSONArray();
                for (JSONObject x : flightsOf(u)) {
                    if (x.has("end")) mine.put(flight(x, "flightId", "droneId", "start", "end", "place", "lat", "lng"));
                }
                return mine;
            case "getMaxHeightFlight_ws":
            case "getMaxDistFlight_ws":
                String key = ep.equals("getMaxDistFlight_ws") ? "maxdist" : "maxheight";
                JSONObject best = null;
                for (JSONObject x : flightsOf(u)) {
                    if (x.optDouble(key, 0) > (best == null ? 0 : best.optDouble(key, 0))) best = x;
                }
                return best == null ? new JSONObject().put("flightId", -1) : detail(best);
            case "getUserVSStat_ws":
                JSONObject vs = stats(flightsOf(u), "user_"), sys = stats(all("flights", null, null), "sys_");
                for (Iterator<String> it = sys.keys(); it.hasNext(); ) {
                    String k = it.next();
                    vs.put(k, sys.get(k));
                }
                return vs;
            case "modUserData_ws":
                String[] m = {"fullname", "fullName", "email", "email", "telefon", "telephone", "szamla", "bankaccount",
                    "prefnyelv", "prefnyelv", "ert_nev", "ert_name", "ert_varos", "ert_varos", "ert_irsz", "ert_irsz",
                    "ert_cim", "ert_cim", "bizt_biztosito", "insComp", "bizt_kotvenyszam", "insNum"};
                for (int i = 0; i < m.length; i += 2) {
                    if (p.containsKey(m[i])) u.put(m[i + 1], p.get(m[i]));
                }
                if (p.containsKey("warnemail")) u.put("warnemail", p.get("warnemail").matches("1|true"));
                return login(u);
            default:
                return null;
        }
    }

    private static JSONObject login(JSONObject u) throws Exception {
        JSONObject o = new JSONObject(u, ("userId username fullName email telephone bankaccount prefnyelv warnemail ert_name"
                + " ert_varos ert_irsz ert_cim insComp insNum tokenValue rangok education").split(" "));
        JSONArray drones = new JSONArray();
        for (JSONObject d : all("drones", "userId", u.get("userId"))) {
            drones.put(new JSONObject(d, new String[] {"dronId", "droneName"}).put("photoBASE64md5", md5(d.optString("photo"))));
        }
        String[] stat = {"maxAltitude", "maxDistance", "succesfulLandingCount", "sumFlightTime"};
        return o.put("photoBASE64md5", md5(u.optString("photo"))).put("drones", drones)
                .put("stat", new JSONObject(stats(flightsOf(u), ""), stat));
    }

    /** Whole-number figures of some flights; landings and flight time (seconds) count landed ones. */
    private static JSONObject stats(List<JSONObject> flights, String prefix) throws Exception {
        int landings = 0;
        long seconds = 0;
        double alt = 0, dist = 0, speed = 0;
        for (JSONObject f : flights) {
            seconds += duration(f);
            if (f.has("end") && f.optString("outcome", "S").equals("S")) landings++;
            alt = Math.max(alt, f.optDouble("maxheight", 0));
            dist = Math.max(dist, f.optDouble("maxdist", 0));
            speed = Math.max(speed, f.optDouble("maxspeed", 0));
        }
        JSONObject o = new JSONObject().put(prefix + "maxAltitude", Math.round(alt))
                .put(prefix + "maxDistance", Math.round(dist)).put(prefix + "maxSpeed", Math.round(speed));
        if (!prefix.isEmpty()) return o;
        return o.put("flightCount", flights.size()).put("succesfulLandingCount", landings).put("sumFlightTime", seconds);
    }

    private static JSONObject detail(JSONObject f) throws Exception {
        JSONObject o = flight(f, "flightId", "start", "end", "place", "lat").put("lon", f.opt("lng"))
                .put("maxdist", f.optInt("maxdist")).put("totaldist", f.optInt("totaldist"));
        for (String k : new String[] {"maxdive", "maxheight", "maxspeed"}) o.put(k, f.optDouble(k, 0));
        return f.has("track") ? o.put("kmlpath", "track/" + f.get("flightId")) : o;
    }

    private static JSONObject flight(JSONObject f, String... names) throws Exception {
        return new JSONObject(f, names).put("duration", duration(f));
    }

    private static String kml(String file) throws Exception {
        JSONObject f = one("flights", "flightId", file.replaceAll("\\D", ""));
        JSONArray t = f == null ? null : f.optJSONArray("track");
        if (t == null) return null;
        StringBuilder c = new StringBuilder();
        for (int i = 0; i < t.length(); i++) c.append(i > 0 ? " " : "").append(t.getJSONArray(i).join(","));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
                + "<Placemark><name>Flight " + f.get("flightId") + "</name><LineString><altitudeMode>relativeToGround"
                + "</altitudeMode><coordinates>" + c + "</coordinates></LineString></Placemark></Document></kml>\n";
    }

    private static JSONObject err(String message) throws Exception {
        return new JSONObject().put("errorMessage", message);
    }

    /** The entries of a state list whose key reads as value; all of them when key is null. */
    private static List<JSONObject> all(String list, String key, Object value) {
        List<JSONObject> r = new ArrayList<>();
        JSONArray a = state.optJSONArray(list);
        for (int i = 0; i < a.length(); i++) {
            if (key == null || a.optJSONObject(i).optString(key).equals(String.valueOf(value))) r.add(a.optJSONObject(i));
        }
        return r;
    }

    private static JSONObject one(String list, String key, Object value) {
        List<JSONObject> r = value == null ? List.of() : all(list, key, value);
        return r.isEmpty() ? null : r.get(0);
    }

    private static int next(String list, String key) {
        int max = 0;
        for (JSONObject o : all(list, null, null)) max = Math.max(max, o.optInt(key));
        return max + 1;
    }

    private static List<JSONObject> flightsOf(JSONObject u) throws Exception {
        List<JSONObject> r = new ArrayList<>();
        for (JSONObject d : all("drones", "userId", u.get("userId"))) r.addAll(all("flights", "droneId", d.get("dronId")));
        return r;
    }

    private static long duration(JSONObject f) {
        return f.has("end") && f.has("start") ? (ms(f.optString("end")) - ms(f.optString("start"))) / 1000 : 0;
    }

    private static long ms(String time) {
        try {
            return new SimpleDateFormat(TIME, Locale.ROOT).parse(time).getTime();
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Hex md5 of the text with its line breaks removed, as the app hashes its cached copy; "" for none. */
    private static String md5(String text) throws Exception {
        byte[] h = MessageDigest.getInstance("MD5").digest(text.replaceAll("[\r\n]", "").getBytes(UTF_8));
        return text.isEmpty() ? "" : String.format("%032x", new BigInteger(1, h));
    }
}
