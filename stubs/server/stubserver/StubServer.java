/*
 * A small working replacement of the app's own server (the real one can't be reached), for tests
 * and for the app's start. It speaks the app's wire format: POST <addr>/wfc/index.php?r=<route>
 * with a form field key={"data":{...},"app_id":...}, answered by {"code":int,"msg":...,"data":...}
 * with every value a string. It keeps accounts, SMS codes, tokens, band bindings, sport, sleep and
 * run records, feedback, avatars and a newer app version in memory, serves the privacy page, the
 * avatars and the download, and answers the run screen's weather lookup from weather.json beside
 * this file (an outside weather service).
 *
 * Run by itself: java -cp <classes> stubserver.StubServer [port]; it prints its address and each
 * SMS code it sends.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StubServer {

    /** Codes the app reads: 193 token invalid, 700022 band free, 1 band taken, 8000xx openid taken. */
    static final int OK = 200, TOKEN_INVALID = 193, BAND_FREE = 700022, BAND_TAKEN = 1;
    static final int BAD_REQUEST = 700001, WRONG_CODE = 700002, PHONE_TAKEN = 700003, NOT_BOUND = 700004,
            WRONG_LOGIN = 700005, WRONG_PASSWORD = 700006, NO_UPDATE = 700030, NO_CITY = 700040;

    public static class Account {
        public String username = "", password = "", nickname = "", gender = "0", birthday = "",
                height = "", weight = "", headUrl = "", mac = "";
        public final String[] openids = {"", "", ""};
        public final List<Map<String, String>> sport = new ArrayList<>();
        public final List<Map<String, String>> night = new ArrayList<>();
        public final List<Map<String, String>> coordinates = new ArrayList<>();
    }

    private final HttpServer http;
    private final Random random = new Random();
    private final Gson gson = new Gson();
    /** Accounts by an id of the server's own. */
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new LinkedHashMap<>();
    private final Map<String, byte[]> avatars = new LinkedHashMap<>();
    private final List<Map<String, String>> feedback = new ArrayList<>();
    private final JsonObject weather;
    private String newVersion, newVersionContent, newVersionType;
    private byte[] newVersionFile;

    public StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        try (InputStream in = StubServer.class.getResourceAsStream("weather.json")) {
            weather = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Starts on a free loopback port. */
    public static StubServer start() throws IOException {
        StubServer server = new StubServer(0);
        server.http.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.http.start();
        System.out.println("stub server at " + server.address());
    }

    public void stop() {
        http.stop(0);
    }

    /** The host the app's server setting (wrist.server) takes. */
    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    public synchronized Account account(String username) {
        for (Account a : accounts.values()) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    /** An account given to the server, as register makes it; the password as the app sends it (MD5). */
    public synchronized Account addAccount(String phone, String passwordMd5) {
        Account a = new Account();
        a.username = phone;
        a.password = passwordMd5;
        accounts.put(UUID.randomUUID().toString(), a);
        return a;
    }

    public synchronized List<Map<String, String>> feedback() {
        return new ArrayList<>(feedback);
    }

    /** Makes a newer version available for download. */
    public synchronized void setNewVersion(String version, String content, String type, byte[] file) {
        newVersion = version;
        newVersionContent = content;
        newVersionType = type;
        newVersionFile = file;
    }

    /********************** HTTP **********************/

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = form(ex.getRequestURI().getRawQuery());
            String route = query.getOrDefault("r", "");
            if (path.startsWith("/avatar/")) {
                byte[] img;
                synchronized (this) {
                    img = avatars.get(path.substring("/avatar/".length()));
                }
                send(ex, img == null ? 404 : 200, "image/jpeg", img == null ? new byte[0] : img);
            } else if (path.startsWith("/download/")) {
                byte[] file;
                synchronized (this) {
                    file = newVersionFile;
                }
                send(ex, file == null ? 404 : 200, "application/vnd.android.package-archive", file == null ? new byte[0] : file);
            } else if (route.endsWith("user/user_privacy_protocol")) {
                send(ex, 200, "text/html; charset=utf-8", ("<html><body><h1>Privacy policy</h1><p>Your steps, sleep and runs"
                        + " are kept on this server for your account only.</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (route.equals("weather")) {
                reply(ex, weather(query.getOrDefault("city", "")));
            } else {
                String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
                String key = form(body).get("key");
                JsonObject data = new JsonObject();
                if (key != null) {
                    JsonElement d = JsonParser.parseString(key).getAsJsonObject().get("data");
                    if (d != null && d.isJsonObject()) {
                        data = d.getAsJsonObject();
                    }
                }
                JsonObject out;
                synchronized (this) {
                    out = route(route.substring(route.lastIndexOf('/', route.lastIndexOf('/') - 1) + 1), data);
                }
                reply(ex, out);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(ex, result(BAD_REQUEST, "bad request: " + e.getMessage(), null));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    private void reply(HttpExchange ex, JsonObject out) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(out).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject result(int code, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? new JsonArray() : data);
        return o;
    }

    private static JsonObject ok(JsonElement data) {
        return result(OK, "ok", data);
    }

    private static String s(JsonObject data, String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static JsonObject obj(Map<String, String> fields) {
        JsonObject o = new JsonObject();
        fields.forEach(o::addProperty);
        return o;
    }

    /********************** routes **********************/

    private JsonObject route(String route, JsonObject d) {
        switch (route) {
            case "user/sendSms": return sendSms(s(d, "username"));
            case "user/register": return register(d);
            case "user/forgetPassword": return forgetPassword(d);
            case "user/login": return login(s(d, "username"), s(d, "password"));
            case "user/three": return three(d);
            case "versions/testVersion": return testVersion(s(d, "version"));
            case "feedback/create": {
                feedback.add(fields(d, "content", "version", "rom", "system", "model"));
                return ok(null);
            }
        }
        Account a = tokens.get(s(d, "token"));
        if (a == null) {
            return result(TOKEN_INVALID, "Please log in again", null);
        }
        switch (route) {
            case "user/updateImg": return updateImg(a, s(d, "img"));
            case "user/userSet": {
                for (String k : new String[]{"birthday", "gender", "height", "nickname", "weight"}) {
                    if (!s(d, k).isEmpty()) {
                        setField(a, k, s(d, k));
                    }
                }
                return ok(null);
            }
            case "user/updatePassword": {
                if (!a.password.equals(s(d, "password"))) {
                    return result(WRONG_PASSWORD, "The current password is wrong", null);
                } else if (!s(d, "password_new").equals(s(d, "confirm_password_new")) || s(d, "password_new").isEmpty()) {
                    return result(BAD_REQUEST, "The new passwords differ", null);
                }
                a.password = s(d, "password_new");
                return ok(null);
            }
            case "user/bindthree": return bindThree(a, s(d, "openid"), regType(d));
            case "user/unBindThree": {
                int t = regType(d);
                if (a.openids[t].isEmpty()) {
                    return result(NOT_BOUND, "Not bound", null);
                }
                a.openids[t] = "";
                return ok(null);
            }
            case "user/bindMobile": return bindMobile(a, d);
            case "sport/bind": return bindBand(a, s(d, "mac"));
            case "sport/unbind": {
                if (a.mac.equals(s(d, "mac"))) {
                    a.mac = "";
                }
                return ok(null);
            }
            case "sport/find_bind": {
                Account owner = bandOwner(s(d, "mac"));
                if (owner == null) {
                    return result(BAND_FREE, "The band is not bound", null);
                }
                return owner == a ? ok(null) : result(BAND_TAKEN, "The band is bound to another account", null);
            }
            case "sport/transData": {
                a.sport.add(fields(d, "calorie", "create_time", "distance", "mac", "mode", "step", "time"));
                return ok(null);
            }
            case "sport/add_night_data": {
                a.night.add(fields(d, "type", "time", "date", "start_time", "end_time"));
                return ok(null);
            }
            case "sport/runningTransData": {
                a.coordinates.add(fields(d, "create_time", "lat", "lng", "syssesq"));
                return ok(null);
            }
            case "sport/dayData": return ok(dayRecords(a, s(d, "date")));
            case "sport/StatisticsData": return statistics(a, d);
            case "sport/Night_static": return night(a, d);
            case "sport/runningData": return runningData(a, s(d, "create_date"));
            case "sport/runningDataDetail": {
                JsonArray list = new JsonArray();
                for (Map<String, String> c : a.coordinates) {
                    if (c.get("syssesq").equals(s(d, "syssesq"))) {
                        list.add(obj(c));
                    }
                }
                return ok(list);
            }
        }
        return result(BAD_REQUEST, "unknown route " + route, null);
    }

    private static Map<String, String> fields(JsonObject d, String... keys) {
        Map<String, String> m = new LinkedHashMap<>();
        for (String k : keys) {
            m.put(k, s(d, k));
        }
        return m;
    }

    private static int regType(JsonObject d) {
        String t = s(d, "reg_type");
        return "2".equals(t) ? 1 : "3".equals(t) ? 2 : 0;
    }

    private static void setField(Account a, String key, String value) {
        switch (key) {
            case "birthday": a.birthday = value; break;
            case "gender": a.gender = value; break;
            case "height": a.height = value; break;
            case "nickname": a.nickname = value; break;
            case "weight": a.weight = value; break;
        }
    }

    private JsonObject profile(Account a, String token) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("username", a.username);
        p.put("nickname", a.nickname);
        p.put("gender", a.gender);
        p.put("birthday", a.birthday);
        p.put("height", a.height);
        p.put("weight", a.weight);
        p.put("head_url", a.headUrl);
        p.put("mac", a.mac);
        p.put("wx_openid", a.openids[0]);
        p.put("qq_openid", a.openids[1]);
        p.put("sina_openid", a.openids[2]);
        if (token != null) {
            p.put("token", token);
        }
        return obj(p);
    }

    public synchronized String issueToken(Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, a);
        return token;
    }

    private JsonObject sendSms(String phone) {
        if (!phone.matches("1\\d{10}")) {
            return result(BAD_REQUEST, "Please enter an 11-digit phone number", null);
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return ok(null);
    }

    /** Takes the phone's SMS code when it matches. */
    private boolean useCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            return false;
        }
        smsCodes.remove(phone);
        return true;
    }

    private JsonObject register(JsonObject d) {
        String phone = s(d, "username");
        if (account(phone) != null) {
            return result(PHONE_TAKEN, "This phone is already registered", null);
        } else if (!useCode(phone, s(d, "verify"))) {
            return result(WRONG_CODE, "The SMS code is wrong", null);
        }
        Account a = new Account();
        a.username = phone;
        a.password = s(d, "password");
        for (String k : new String[]{"birthday", "gender", "height", "nickname", "weight"}) {
            setField(a, k, s(d, k));
        }
        accounts.put(UUID.randomUUID().toString(), a);
        return ok(profile(a, null));
    }

    private JsonObject forgetPassword(JsonObject d) {
        Account a = account(s(d, "username"));
        if (a == null) {
            return result(WRONG_LOGIN, "No account has this phone", null);
        } else if (!useCode(a.username, s(d, "verify"))) {
            return result(WRONG_CODE, "The SMS code is wrong", null);
        }
        a.password = s(d, "password");
        return ok(null);
    }

    private JsonObject login(String phone, String password) {
        Account a = phone.isEmpty() ? null : account(phone);
        if (a == null || !a.password.equals(password)) {
            return result(WRONG_LOGIN, "Wrong phone or password", null);
        }
        return ok(profile(a, issueToken(a)));
    }

    private JsonObject three(JsonObject d) {
        int t = regType(d);
        String openid = s(d, "openid");
        if (openid.isEmpty()) {
            return result(BAD_REQUEST, "No openid", null);
        }
        Account a = openidOwner(t, openid);
        if (a == null) {
            a = new Account();
            a.openids[t] = openid;
            a.nickname = s(d, "nickname");
            a.gender = s(d, "gender");
            a.headUrl = s(d, "head_url");
            accounts.put(UUID.randomUUID().toString(), a);
        }
        return ok(profile(a, issueToken(a)));
    }

    private Account openidOwner(int t, String openid) {
        for (Account a : accounts.values()) {
            if (a.openids[t].equals(openid)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject bindThree(Account a, String openid, int t) {
        Account owner = openidOwner(t, openid);
        if (openid.isEmpty() || (owner != null && owner != a)) {
            return result(800027 + t, "This account is bound to another user", null);
        }
        a.openids[t] = openid;
        return ok(null);
    }

    private JsonObject bindMobile(Account a, JsonObject d) {
        String phone = s(d, "username");
        Account owner = account(phone);
        if (owner != null && owner != a) {
            return result(PHONE_TAKEN, "This phone is already registered", null);
        } else if (!useCode(phone, s(d, "verify"))) {
            return result(WRONG_CODE, "The SMS code is wrong", null);
        }
        a.username = phone;
        a.password = s(d, "password");
        return ok(null);
    }

    private JsonObject updateImg(Account a, String img) {
        if (img.isEmpty()) {
            return result(BAD_REQUEST, "No picture", null);
        }
        String name = UUID.randomUUID() + ".jpg";
        avatars.put(name, Base64.getMimeDecoder().decode(img));
        a.headUrl = address() + "/avatar/" + name;
        Map<String, String> p = new LinkedHashMap<>();
        p.put("head_url", a.headUrl);
        return ok(obj(p));
    }

    private Account bandOwner(String mac) {
        for (Account a : accounts.values()) {
            if (!mac.isEmpty() && a.mac.equals(mac)) {
                return a;
            }
        }
        return null;
    }

    private JsonObject bindBand(Account a, String mac) {
        Account owner = bandOwner(mac);
        if (mac.isEmpty()) {
            return result(BAD_REQUEST, "No band", null);
        } else if (owner != null && owner != a) {
            return result(BAND_TAKEN, "The band is bound to another account", null);
        }
        a.mac = mac;
        return ok(null);
    }

    private JsonObject testVersion(String version) {
        if (newVersion == null || compareVersions(newVersion, version) <= 0) {
            return result(NO_UPDATE, "This is the newest version", null);
        }
        Map<String, String> v = new LinkedHashMap<>();
        v.put("version", newVersion);
        v.put("content", newVersionContent);
        v.put("type", newVersionType);
        v.put("url", address() + "/download/galnelin-" + newVersion + ".apk");
        return ok(obj(v));
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /********************** sport and sleep sums **********************/

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static double d(Map<String, String> r, String key) {
        try {
            return Double.parseDouble(r.get(key));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** A day's sport records as they were sent. */
    private static JsonArray dayRecords(Account a, String date) {
        JsonArray list = new JsonArray();
        for (Map<String, String> r : a.sport) {
            if (r.get("create_time").startsWith(date)) {
                Map<String, String> m = new LinkedHashMap<>();
                for (String k : new String[]{"time", "step", "calorie", "distance", "create_time"}) {
                    m.put(k, r.get(k));
                }
                list.add(obj(m));
            }
        }
        return list;
    }

    static Calendar day(String date) {
        try {
            Calendar c = Calendar.getInstance();
            c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return c;
        } catch (java.text.ParseException e) {
            throw new IllegalArgumentException("bad date " + date);
        }
    }

    /** The week of the month, Sunday first, as the app counts it. */
    static int weekOfMonth(String date) {
        Calendar c = day(date);
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        c.setMinimalDaysInFirstWeek(1);
        c.setTime(c.getTime());
        return c.get(Calendar.WEEK_OF_MONTH);
    }

    /** The dates of a "yyyy-MM" month in week n, or all of them for n 0. */
    static List<String> datesOf(String month, int week) {
        List<String> dates = new ArrayList<>();
        Calendar c = day(month + "-01");
        int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
        for (int i = 1; i <= days; i++) {
            String date = String.format("%s-%02d", month, i);
            if (week == 0 || weekOfMonth(date) == week) {
                dates.add(date);
            }
        }
        return dates;
    }

    private JsonObject statistics(Account a, JsonObject d) {
        String type = s(d, "type");
        if (type.equals("day")) {
            return ok(dayRecords(a, s(d, "date")));
        }
        String month = s(d, "month");
        List<String> dates = datesOf(month, type.equals("week") ? Integer.parseInt(s(d, "week")) : 0);
        Map<String, double[]> sums = new TreeMap<>();
        for (Map<String, String> r : a.sport) {
            String date = r.get("create_time").length() >= 10 ? r.get("create_time").substring(0, 10) : "";
            if (dates.contains(date)) {
                double[] sum = sums.computeIfAbsent(date, k -> new double[4]);
                sum[0] += d(r, "time");
                sum[1] += d(r, "step");
                sum[2] += d(r, "calorie");
                sum[3] += d(r, "distance");
            }
        }
        JsonArray list = new JsonArray();
        for (Map.Entry<String, double[]> e : sums.entrySet()) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("time", num(e.getValue()[0]));
            m.put("step", num(e.getValue()[1]));
            m.put("calorie", num(e.getValue()[2]));
            m.put("distance", num(e.getValue()[3]));
            if (type.equals("week")) {
                m.put("month", e.getKey().substring(5, 7));
            }
            m.put("day", e.getKey().substring(8, 10));
            list.add(obj(m));
        }
        return ok(list);
    }

    /**
     * Sleep: for a day its segments; for a week or month one entry a night, with the night's
     * sleep (light and deep) as its time. Totals in seconds: deep (type 3), shallow (type 2),
     * sober (type 1), and count, the awake spells.
     */
    private JsonObject night(Account a, JsonObject d) {
        String type = s(d, "type");
        List<String> dates = type.equals("day") ? List.of(s(d, "date"))
                : datesOf(s(d, "month"), type.equals("week") ? Integer.parseInt(s(d, "week")) : 0);
        double deep = 0, shallow = 0, sober = 0;
        int count = 0;
        JsonArray list = new JsonArray();
        Map<String, Map<String, String>> nights = new TreeMap<>();
        // The app uploads each segment on its own thread: a day's segments go out in start-time order.
        List<Map<String, String>> records = new ArrayList<>(a.night);
        records.sort(Comparator.comparing(r -> r.get("start_time")));
        for (Map<String, String> r : records) {
            if (!dates.contains(r.get("date"))) {
                continue;
            }
            double t = d(r, "time");
            if ("3".equals(r.get("type"))) {
                deep += t;
            } else if ("2".equals(r.get("type"))) {
                shallow += t;
            } else {
                sober += t;
                count++;
            }
            if (type.equals("day")) {
                list.add(obj(fields(obj(r), "type", "time", "start_time", "end_time", "date")));
            } else {
                Map<String, String> n = nights.computeIfAbsent(r.get("date"), k -> new LinkedHashMap<>(Map.of(
                        "type", "0", "time", "0", "date", k, "start_time", r.get("start_time"), "end_time", r.get("end_time"))));
                if (!"1".equals(r.get("type"))) {
                    n.put("time", num(Double.parseDouble(n.get("time")) + t));
                }
                if (r.get("start_time").compareTo(n.get("start_time")) < 0) {
                    n.put("start_time", r.get("start_time"));
                }
                if (r.get("end_time").compareTo(n.get("end_time")) > 0) {
                    n.put("end_time", r.get("end_time"));
                }
            }
        }
        nights.values().forEach(n -> list.add(obj(n)));
        if (list.size() == 0) {
            return ok(null);
        }
        JsonObject out = new JsonObject();
        out.add("list", list);
        out.addProperty("deep", num(deep));
        out.addProperty("shallow", num(shallow));
        out.addProperty("sober", num(sober));
        out.addProperty("count", String.valueOf(count));
        return ok(out);
    }

    private JsonObject runningData(Account a, String date) {
        Map<String, String> runs = new TreeMap<>();
        for (Map<String, String> c : a.coordinates) {
            if (c.get("create_time").startsWith(date)) {
                runs.putIfAbsent(c.get("syssesq"), c.get("create_time"));
            }
        }
        JsonArray list = new JsonArray();
        runs.forEach((id, time) -> list.add(obj(Map.of("syssesq", id, "create_time", time))));
        return ok(list);
    }

    /********************** weather **********************/

    /** The city's forecast from weather.json, dated from today: "17 Thu" and on. */
    private JsonObject weather(String city) {
        JsonObject c = weather.getAsJsonObject(city);
        if (c == null) {
            return result(NO_CITY, "No weather for " + city, null);
        }
        JsonArray forecast = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (JsonElement e : c.getAsJsonArray("forecast")) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            f.addProperty("date", new SimpleDateFormat("d EEE", Locale.US).format(day.getTime()));
            forecast.add(f);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject data = new JsonObject();
        data.addProperty("aqi", c.get("aqi").getAsString());
        data.add("forecast", forecast);
        return ok(data);
    }
}
