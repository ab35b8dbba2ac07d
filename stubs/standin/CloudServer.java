/*
 * Stand-in for the device cloud's HTTP API (HttpAgent2, http://console.vendor.example:8887), which can't be
 * had here: a small server on 127.0.0.1 serving only the endpoints the app calls, keeping its state in memory.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CloudServer {
    public static final int PORT = 8887;

    /** One account of the cloud. */
    public static class User {
        public int id;
        public String email = "", phone = "", nickname = "", password = "", avatar = "";
        JSONObject property = new JSONObject();
        final List<JSONObject> messages = new ArrayList<JSONObject>();
        public Map<Integer, String> subscribed = new HashMap<Integer, String>();
        public String pushToken;
        /** Devices others share with this user, by invite code: {product_id, device_id}. */
        public final Map<String, JSONObject> invites = new HashMap<String, JSONObject>();
    }

    private static HttpServer server;
    private static final Random random = new Random();
    private static int nextUser = 1000, nextMessage = 1, nextObject = 1;
    static final Map<String, User> accounts = new HashMap<String, User>();
    static final Map<String, User> tokens = new HashMap<String, User>();
    static final Map<String, String> codes = new HashMap<String, String>();
    /** table name -> objectId -> row */
    static final Map<String, Map<String, JSONObject>> tables = new HashMap<String, Map<String, JSONObject>>();
    /** "pid/did" -> device record (properties, name, firmware) */
    static final Map<String, JSONObject> devices = new HashMap<String, JSONObject>();

    /** Starts the server once; later calls keep it. */
    public static synchronized void start() throws IOException {
        if (server != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
        server.createContext("/", CloudServer::handle);
        server.start();
    }

    /** Forgets every account, code, table row, device and message. */
    public static synchronized void reset() {
        accounts.clear();
        tokens.clear();
        codes.clear();
        tables.clear();
        devices.clear();
    }

    /** Every access token given so far stops being valid (as when they expire). */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    /** The code last sent by "SMS or mail" to that phone or e-mail. */
    public static synchronized String lastCode(String account) {
        return codes.get(account);
    }

    public static synchronized User user(String account) {
        return accounts.get(account);
    }

    /** An account as if registered through the app. */
    public static synchronized User addUser(String account, String password, String nickname) {
        return addUser(account, account.contains("@"), password, nickname);
    }

    static User addUser(String account, boolean email, String password, String nickname) {
        User u = new User();
        u.id = nextUser++;
        if (email) u.email = account; else u.phone = account;
        u.password = password;
        u.nickname = nickname;
        accounts.put(account, u);
        return u;
    }

    /** A message from a device (its id) to the user, as the device's alarms reach the cloud; gives its id. */
    public static synchronized String addMessage(String account, int from, String content, boolean isPush) {
        JSONObject m = new JSONObject();
        try {
            m.put("id", String.valueOf(nextMessage++));
            m.put("from", from);
            m.put("create_date", stamp(new Date()));
            m.put("is_read", false);
            m.put("is_push", isPush);
            m.put("content", content);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        accounts.get(account).messages.add(m);
        return m.optString("id");
    }

    /** Another user shares a device with this account (the invite the cloud pushes to it); gives the invite code. */
    public static synchronized String share(String account, String productId, int deviceId) {
        String code = Long.toHexString(random.nextLong());
        try {
            accounts.get(account).invites.put(code, new JSONObject().put("product_id", productId).put("device_id", deviceId));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return code;
    }

    /** A row of a cloud table (e.g. "UserDevices"), as the app writes one; gives its objectId. */
    public static synchronized String addRow(String table, String json) {
        try {
            JSONObject row = new JSONObject(json);
            row.put("objectId", "obj" + nextObject++);
            table(table).put(row.getString("objectId"), row);
            return row.getString("objectId");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized int messageCount(String account) {
        return accounts.get(account).messages.size();
    }

    /** The firmware versions of a device (product id as the app sends it): the one it runs and the newest the cloud has. */
    public static synchronized void setFirmware(String productId, int deviceId, int current, int newest, String description) {
        JSONObject d = device(productId, String.valueOf(deviceId));
        try {
            d.put("current", current);
            d.put("newest", newest);
            d.put("description", description);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A device updates to the newest firmware the cloud holds for it, which its record then runs; gives it, 0 when none. */
    public static synchronized int updateFirmware(String productId, int deviceId) {
        JSONObject d = device(productId, String.valueOf(deviceId));
        try {
            if (d.has("newest")) d.put("current", d.getInt("newest"));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return d.optInt("newest");
    }

    static synchronized JSONObject device(String productId, String deviceId) {
        String key = productId + "/" + deviceId;
        if (!devices.containsKey(key)) {
            JSONObject d = new JSONObject();
            try {
                d.put("property", new JSONObject());
                d.put("upgrades", 0);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            devices.put(key, d);
        }
        return devices.get(key);
    }

    /** The rows of a cloud table as a JSON array. */
    public static synchronized String rows(String table) {
        return new JSONArray(table(table).values()).toString();
    }

    /** What the cloud keeps of a device (properties, name, firmware), as JSON. */
    public static synchronized String deviceRecord(String productId, int deviceId) {
        return device(productId, String.valueOf(deviceId)).toString();
    }

    /** The rows of a cloud table (e.g. "UserDevices"). */
    static synchronized Map<String, JSONObject> table(String name) {
        if (!tables.containsKey(name)) tables.put(name, new HashMap<String, JSONObject>());
        return tables.get(name);
    }

    static String stamp(Date d) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(d);
    }

    private static class Fail extends Exception {
        final int status, code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String answer;
        try {
            String body = read(ex.getRequestBody());
            Object out;
            synchronized (CloudServer.class) {
                out = route(ex.getRequestMethod(), ex.getRequestURI().getPath(), ex.getRequestURI().getRawQuery(),
                        ex.getRequestHeaders().getFirst("Access-Token"), body);
            }
            answer = out.toString();
        } catch (Fail f) {
            status = f.status;
            answer = "{\"error\":{\"code\":" + f.code + ",\"msg\":" + JSONObject.quote(f.getMessage()) + "}}";
        } catch (JSONException e) {
            status = 400;
            answer = "{\"error\":{\"code\":4001001,\"msg\":\"bad request\"}}";
        }
        byte[] bytes = answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        OutputStream os = ex.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        return b.toString("UTF-8");
    }

    private static JSONObject json(String body) throws JSONException {
        return body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
    }

    private static String account(JSONObject in) {
        return in.has("email") ? in.optString("email") : in.optString("phone");
    }

    /** The account whose e-mail (or phone, as the request names it) is the one sent, else null. */
    private static User find(JSONObject in) {
        String who = account(in);
        User u = accounts.get(who);
        return u != null && who.equals(in.has("email") ? u.email : u.phone) ? u : null;
    }

    private static User auth(String token) throws Fail {
        User u = token == null ? null : tokens.get(token);
        if (u == null) throw new Fail(403, 4031003, "invalid access token");
        return u;
    }

    private static final Pattern USER = Pattern.compile("/v2/user/(\\d+)(/.*)?");
    private static final Pattern PRODUCT = Pattern.compile("/v2/product/([^/]+)/device/([^/]+)(/.*)?");
    private static final Pattern DATA = Pattern.compile("/v2/datas?/([^/]+)(?:/([^/]+))?");

    static Object route(String method, String path, String query, String token, String body)
            throws Fail, JSONException, IOException {
        if (path.equals("/v2/user_register/verifycode") || path.equals("/v2/user/password/forgot")) {
            JSONObject in = json(body);
            String who = account(in);
            if (path.endsWith("forgot") && find(in) == null) throw new Fail(404, 4041011, "user not exist");
            if (path.endsWith("verifycode") && accounts.containsKey(who)) throw new Fail(400, 4001005, "user exists");
            String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
            codes.put(who, code);
            // The code only goes to this server's console and into codes; nothing is sent by SMS
            // or mail as the real cloud does, so a test reads it back through lastCode.
            System.out.println("[cloud stand-in] verification code for " + who + ": " + code);
            return new JSONObject();
        }
        if (path.equals("/v2/user_register")) {
            JSONObject in = json(body);
            String who = account(in);
            if (accounts.containsKey(who)) throw new Fail(400, 4001005, "user exists");
            boolean email = in.has("email");
            if (!email) checkCode(who, in);
            addUser(who, email, in.optString("password"), in.optString("nickname"));
            codes.remove(who);
            JSONObject out = new JSONObject();
            out.put(email ? "email" : "phone", who);
            out.put("nickname", in.optString("nickname"));
            return out;
        }
        if (path.equals("/v2/user_auth")) {
            JSONObject in = json(body);
            User u = find(in);
            if (u == null) throw new Fail(403, 4001008, "user not exist");
            if (!u.password.equals(in.optString("password"))) throw new Fail(403, 4001007, "password error");
            // Tokens here have no lifetime: each stays valid until expireTokens or reset clears
            // the map, unlike the cloud's own access tokens, which expire.
            String access = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
            tokens.put(access, u);
            JSONObject out = new JSONObject();
            out.put("user_id", u.id);
            out.put("authorize", Long.toHexString(random.nextLong()));
            out.put("access_token", access);
            out.put("refresh_token", Long.toHexString(random.nextLong()));
            return out;
        }
        if (path.equals("/v2/user/password/foundback")) {
            JSONObject in = json(body);
            String who = account(in);
            User u = find(in);
            if (u == null) throw new Fail(404, 4041011, "user not exist");
            checkCode(who, in);
            u.password = in.optString("new_password");
            codes.remove(who);
            return new JSONObject();
        }
        if (path.equals("/v2/user/password/reset")) {
            User u = auth(token);
            JSONObject in = json(body);
            if (!u.password.equals(in.optString("old_password"))) throw new Fail(403, 4001007, "password error");
            u.password = in.optString("new_password");
            return new JSONObject();
        }
        if (path.equals("/v2/upgrade/device/newest_version") || path.equals("/v2/upgrade/device")) {
            auth(token);
            JSONObject in = json(body);
            JSONObject d = device(in.optString("product_id"), in.optString("device_id"));
            if (!d.has("newest")) throw new Fail(404, 4041012, "no firmware");
            if (path.endsWith("newest_version")) {
                JSONObject out = new JSONObject();
                out.put("current", d.getInt("current"));
                out.put("newest", d.getInt("newest"));
                out.put("description", d.optString("description"));
                return out;
            }
            d.put("upgrades", d.getInt("upgrades") + 1);
            return new JSONObject();
        }
        Matcher m = USER.matcher(path);
        if (m.matches()) {
            User u = auth(token);
            if (u.id != Integer.parseInt(m.group(1))) throw new Fail(403, 4031003, "not this user's token");
            return user(u, method, m.group(2) == null ? "" : m.group(2), body);
        }
        m = PRODUCT.matcher(path);
        if (m.matches()) {
            auth(token);
            JSONObject d = device(m.group(1), m.group(2));
            String rest = m.group(3) == null ? "" : m.group(3);
            JSONObject in = json(body);
            if (rest.equals("/property")) {
                JSONObject p = d.getJSONObject("property");
                for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                    String key = k.next();
                    p.put(key, in.get(key));
                }
                return p;
            }
            if (rest.equals("/subdevices")) {
                d.put("subdevices", body);
                return new JSONObject();
            }
            if (in.has("name")) d.put("name", in.getString("name"));
            return d;
        }
        if (path.equals("/v2/share/device/accept") || path.equals("/v2/share/device/deny")) {
            User u = auth(token);
            JSONObject invite = u.invites.remove(json(body).optString("invite_code"));
            if (invite == null) throw new Fail(404, 4041013, "invite code not exist");
            if (path.endsWith("accept")) u.subscribed.put(invite.getInt("device_id"), invite.getString("product_id"));
            return new JSONObject();
        }
        m = DATA.matcher(path);
        if (m.matches()) {
            User u = auth(token);
            return data(u, method, path.startsWith("/v2/datas/"), m.group(1), m.group(2), body);
        }
        throw new Fail(404, 4041001, "no such endpoint: " + method + " " + path);
    }

    /** 4001003: no code was sent (or it was used), 4001004: another code. */
    private static void checkCode(String who, JSONObject in) throws Fail {
        if (!codes.containsKey(who)) throw new Fail(400, 4001003, "verify code expired");
        if (!codes.get(who).equals(in.optString("verifycode"))) throw new Fail(400, 4001004, "verify code error");
    }

    private static Object user(User u, String method, String rest, String body) throws Fail, JSONException {
        // message_delete's body is a JSON array of message ids, read below
        JSONObject in = method.equals("GET") || rest.equals("/message_delete") ? new JSONObject() : json(body);
        if (rest.isEmpty()) {
            if (in.has("nickname")) u.nickname = in.getString("nickname");
            JSONObject out = new JSONObject();
            out.put("id", u.id);
            out.put("nickname", u.nickname);
            if (!u.email.isEmpty()) out.put("email", u.email);
            if (!u.phone.isEmpty()) out.put("phone", u.phone);
            out.put("avatar", u.avatar);
            return out;
        }
        if (rest.equals("/property")) {
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String key = k.next();
                u.property.put(key, in.get(key));
            }
            return u.property;
        }
        if (rest.equals("/gcm_register")) {
            u.pushToken = in.optString("device_token");
            return new JSONObject();
        }
        if (rest.equals("/gcm_unregister")) {
            u.pushToken = null;
            return new JSONObject();
        }
        if (rest.equals("/subscribe")) {
            u.subscribed.put(in.getInt("device_id"), in.optString("product_id"));
            return new JSONObject();
        }
        if (rest.equals("/unsubscribe")) {
            u.subscribed.remove(in.getInt("device_id"));
            return new JSONObject();
        }
        if (rest.equals("/subscribe/devices")) {
            JSONArray list = new JSONArray();
            for (Map.Entry<Integer, String> e : u.subscribed.entrySet()) {
                list.put(new JSONObject().put("id", e.getKey()).put("product_id", e.getValue()));
            }
            return new JSONObject().put("list", list);
        }
        if (rest.equals("/messages")) {
            return messages(u, in);
        }
        if (rest.equals("/message_delete")) {
            JSONArray ids = new JSONArray(body);
            List<String> gone = new ArrayList<String>();
            for (int i = 0; i < ids.length(); i++) gone.add(ids.getString(i));
            for (Iterator<JSONObject> it = u.messages.iterator(); it.hasNext(); ) {
                if (gone.contains(it.next().getString("id"))) it.remove();
            }
            return new JSONObject();
        }
        throw new Fail(404, 4041001, "no such endpoint: " + rest);
    }

    /** Messages filtered by the query's from.$in, is_push.$in and create_date.$gte, newest first, paged. */
    private static JSONObject messages(User u, JSONObject in) throws JSONException {
        JSONObject query = in.optJSONObject("query");
        List<JSONObject> hits = new ArrayList<JSONObject>();
        for (int i = u.messages.size() - 1; i >= 0; i--) {
            JSONObject msg = u.messages.get(i);
            if (query != null) {
                if (!within(query.optJSONObject("from"), msg.get("from"))) continue;
                if (!within(query.optJSONObject("is_push"), msg.get("is_push"))) continue;
                JSONObject date = query.optJSONObject("create_date");
                if (date != null && msg.getString("create_date").compareTo(date.optString("$gte")) < 0) continue;
            }
            hits.add(msg);
        }
        int offset = Integer.parseInt(in.optString("offset", "0"));
        int limit = Integer.parseInt(in.optString("limit", "100"));
        JSONArray list = new JSONArray();
        for (int i = offset; i < hits.size() && i < offset + limit; i++) list.put(hits.get(i));
        return new JSONObject().put("count", hits.size()).put("list", list);
    }

    private static boolean within(JSONObject cond, Object value) throws JSONException {
        if (cond == null || !cond.has("$in")) return true;
        JSONArray in = cond.getJSONArray("$in");
        for (int i = 0; i < in.length(); i++) {
            if (String.valueOf(in.get(i)).equals(String.valueOf(value))) return true;
        }
        return false;
    }

    private static Object data(User u, String method, boolean search, String table, String id, String body)
            throws Fail, JSONException {
        Map<String, JSONObject> rows = table(table);
        if (search) {
            JSONObject in = json(body);
            JSONObject query = in.optJSONObject("query");
            JSONArray list = new JSONArray();
            for (JSONObject row : rows.values()) {
                if (query == null || within(query.optJSONObject("User"), row.opt("User"))) list.put(row);
            }
            return new JSONObject().put("list", list);
        }
        if (method.equals("POST") && id == null) {
            return rows.get(addRow(table, body.trim().isEmpty() ? "{}" : body));
        }
        JSONObject row = rows.get(id);
        if (row == null) throw new Fail(404, 4041002, "no such object");
        if (method.equals("PUT")) {
            JSONObject in = json(body);
            for (Iterator<String> k = in.keys(); k.hasNext(); ) {
                String key = k.next();
                row.put(key, in.get(key));
            }
        }
        return row;
    }
}
