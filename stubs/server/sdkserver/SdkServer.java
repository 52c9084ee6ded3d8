/*
 * Stand-in for the SDK's server (the login/payment backend the SDK talks to, which can't be had).
 * A small HTTP server on 127.0.0.1 serving every path of UserLoginService and UserPaymentService
 * under /user/v1/: form-encoded posts in, {"code":..,"message":..,"data":..} out (HTTP 200 always).
 * It does the real work in memory: checks each request's sign the way the client makes it,
 * registers users (guests too), logs in by username/password, Google id token or Facebook login
 * result, issues and checks tokens, changes passwords, records roles, levels, binds, app starts and
 * logs, creates orders, takes Google/MOL payments for known orders and records their delivery
 * (express); orders paid but never delivered come back in order_repair on init.
 * Run: java sdkserver.SdkServer PORT [mol]   (PORT 0 = any free port; "mol" switches MOL pay on).
 * Tests: new SdkServer(0), getBaseUrl(), the record getters.
 */
package sdkserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

public class SdkServer {

    /** A user account. userpass is the md5 the client sent (null for Google/Facebook users). */
    public static class User {
        /**
         * uid is the decimal string of nextUid at creation. googleId and facebookId hold the
         * identity taken from a login or bind loginresult, and a non-null one is what bind/query
         * reports as bound.
         */
        public String uid, username, userpass, googleId, facebookId;
        /**
         * Set only by reg, and only when the visitor field is exactly "1"; nothing else here reads
         * it.
         */
        public boolean visitor;
    }

    public static class Role {
        public String uid, serverid, servername, rolename;
        /**
         * roleid is kept or allocated by rolename. level is overwritten by each level request from
         * the same user that names this role's rolename.
         */
        public int roleid, level;
    }

    /**
     * One entry per level request, kept even when no Role with that rolename exists.
     */
    public static class Level { public String uid, rolename; public int level; }

    public static class Order {
        /**
         * Copied as sent by the order request. order_amount, order_currency, pay_type and
         * order_product_id are required there; the others may be null.
         */
        public String orderid, uid, rolename, product_unit, product_count, order_amount, order_currency,
                pay_type, order_type, order_product_id, order_title, order_goods;
        /** set by payment/google or payment/mol: "google" / "mol" */
        public String paidBy, partner_orderid, purchase_data, data_signature, receipt_mol_data;
        /**
         * paid is set by a Google or MOL payment request, and delivered only by an express request
         * with express_state 1. An order that is paid but not delivered is listed in order_repair
         * on init.
         */
        public boolean paid, delivered;
        /** last express_state reported, null before any */
        public Integer express_state;
    }

    /**
     * One per appstart request: count comes from the form, channel from the common JSON.
     */
    public static class AppStart { public String count, channel; }

    // 返回给客户端的数据（字段名同SDK的model类）
    static class UserData {
        /**
         * time is the server's local time as yyyy-MM-dd HH:mm:ss. order_repair stays null, so Gson
         * leaves it out, in every reply except init.
         */
        String uid, username, token, time;
        boolean mol_pay_switch;
        List<String> order_repair;
    }

    /**
     * The reply to rolename: the server id and name from the common JSON, and the role id that was
     * kept or allocated.
     */
    static class ServerInfoData { String id, servername; int roleid; }
    static class BindData { boolean google, facebook; }
    static class OrderData { String orderid; }
    /**
     * The reply to a payment; currency and amount are the order's stored values, not values from
     * the payment request.
     */
    static class PayResultData { String orderid, partner_orderid, currency, amount; }

    /** A reply: code, message and data of the envelope. */
    static class Reply extends RuntimeException {
        /**
         * 200 for ok; five-digit 10xxx codes for request-level failures (path, sign, token,
         * missing field, server error); 104xxx for account rules.
         */
        final int code;
        final Object data;

        /**
         * Extending RuntimeException lets required, checkToken, userOrder and identity throw a
         * Reply from any depth. answer catches Reply before its generic Exception handler, so the
         * code is kept.
         */
        Reply(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /**
     * Prepended to the field JSON before hashing in checkSign. The client must use the same
     * string, or every signed request gets 10401.
     */
    private static final String SIGN_PREFIX = "SIGN_PREFIX_PLACEHOLDER";
    /**
     * The names after /user/v1/ that call accepts. Any other path, /user/v1/ itself included, gets
     * 10404 before the sign is checked.
     */
    private static final List<String> PATHS = Arrays.asList("reg", "login", "ext", "init", "rolename",
            "changepass", "heart", "level", "sdklog", "bind/query", "appstart", "bind/facebook", "bind/google",
            "order", "payment/google", "payment/mol", "payment/express");
    /**
     * disableHtmlEscaping keeps characters such as = literal. This matters for the sign, because
     * checkSign hashes this Gson's JSON and Base64 values often end in =, which default Gson would
     * write as an escape.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    /**
     * volatile so that a change made through setMolPaySwitch, which does not take the lock, is
     * seen by the request threads that read it in userData.
     */
    private volatile boolean molPaySwitch;

    private final List<User> users = new ArrayList<User>();
    /**
     * Gets one entry per newToken call; nothing removes entries.
     */
    private final Map<String, String> sessions = new LinkedHashMap<String, String>(); // token -> uid
    private final List<Role> roles = new ArrayList<Role>();
    private final List<Level> levels = new ArrayList<Level>();
    private final List<Order> orders = new ArrayList<Order>();
    private final List<Map<String, String>> logs = new ArrayList<Map<String, String>>();
    private final List<AppStart> appStarts = new ArrayList<AppStart>();
    /**
     * Example: the first user gets uid "10001" and the first order id IT100001. nextRoleid is the
     * id given to a new role that arrives without one, and it is pushed past any id a client
     * supplies.
     */
    private int nextUid = 10001, nextRoleid = 1, nextOrder = 100001;

    /** Starts the server on 127.0.0.1:port (0 = any free port), MOL pay off. */
    public SdkServer(int port) throws IOException {
        this(port, false);
    }

    public SdkServer(int port, boolean molPaySwitch) throws IOException {
        this.molPaySwitch = molPaySwitch;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // One context on / catches every path, so call can answer unknown ones with 10404 in the
        // usual envelope rather than as a plain HTTP 404.
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public static void main(String[] args) throws IOException {
        // Example: "8080 mol" listens on 8080 with MOL pay on. With no arguments the port is 0, so
        // the system picks a free port and the printed URL shows it.
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        boolean mol = args.length > 1 && "mol".equals(args[1]);
        SdkServer s = new SdkServer(port, mol);
        System.out.println("SDK server stand-in on " + s.getBaseUrl() + (mol ? " (MOL pay on)" : ""));
    }

    public int getPort() {
        // With port 0 this is the port actually bound, read back from the running server.
        return server.getAddress().getPort();
    }

    /** e.g. http://127.0.0.1:PORT/user/v1/ (the value for the system property innotech.api.url) */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/user/v1/";
    }

    public void setMolPaySwitch(boolean on) {
        molPaySwitch = on;
    }

    // 记录（测试读取）
    public synchronized List<User> getUsers() { return new ArrayList<User>(users); }
    public synchronized List<Role> getRoles() { return new ArrayList<Role>(roles); }
    public synchronized List<Level> getLevels() { return new ArrayList<Level>(levels); }
    public synchronized List<Order> getOrders() { return new ArrayList<Order>(orders); }
    /** sdklog requests, each the fields as sent */
    public synchronized List<Map<String, String>> getLogs() { return new ArrayList<Map<String, String>>(logs); }
    public synchronized List<AppStart> getAppStarts() { return new ArrayList<AppStart>(appStarts); }

    /**
     * Exact, case-sensitive match on username; null when there is none.
     */
    public synchronized User getUser(String username) {
        return findUser(username);
    }

    /**
     * Returns the live Order, so a test that keeps it sees later changes made by payment or
     * express.
     */
    public synchronized Order getOrder(String orderid) {
        for (Order o : orders) {
            if (o.orderid.equals(orderid)) {
                return o;
            }
        }
        return null;
    }

    private void answer(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            // The body is read and parsed before the lock is taken; only call runs inside it.
            Map<String, String> params = parseForm(readAll(exchange.getRequestBody()));
            synchronized (this) {
                reply = call(path, params);
            }
        } catch (Reply r) {
            // A Reply thrown anywhere in call is sent as it is, with its own code.
            reply = r;
        } catch (Exception e) {
            // Any other exception becomes 10500 with the exception text as message. Example: a
            // non-numeric level or express_state throws NumberFormatException and lands here.
            reply = new Reply(10500, "server error: " + e, null);
        }
        Map<String, Object> body = new LinkedHashMap<String, Object>();
        body.put("code", reply.code);
        body.put("message", reply.getMessage());
        body.put("data", reply.data);
        byte[] out = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The HTTP status is always 200; success or failure shows only in the body's code. The
        // fixed length tells the client exactly how many bytes to read.
        exchange.sendResponseHeaders(200, out.length);
        OutputStream os = exchange.getResponseBody();
        os.write(out);
        os.close();
    }

    private Reply call(String path, Map<String, String> p) {
        String prefix = "/user/v1/";
        // Only the part after the prefix is matched: /user/v1/bind/google gives bind/google. A
        // path outside the prefix gives "", which then fails the PATHS check.
        String name = path.startsWith(prefix) ? path.substring(prefix.length()) : "";
        if (!PATHS.contains(name)) {
            return new Reply(10404, "unknown path " + path, null);
        }
        // sdklog is handled before checkSign, so it needs no sign, and the stored map keeps every
        // field as sent, sign included.
        if (name.equals("sdklog")) {
            logs.add(p);
            return ok(null);
        }
        checkSign(p);
        // Removing sign after the check keeps it out of the field maps the handlers read.
        p.remove("sign");
        // reg, login, changepass and appstart need only a valid sign; every path after checkToken
        // also needs a live session.
        if (name.equals("reg")) {
            return reg(p);
        } else if (name.equals("login")) {
            return login(p);
        } else if (name.equals("changepass")) {
            return changepass(p);
        } else if (name.equals("appstart")) {
            AppStart a = new AppStart();
            a.count = p.get("count");
            a.channel = commonField(p, "channel");
            appStarts.add(a);
            return ok(null);
        }
        // From here on the request must carry the token, uid and username of an issued session, or
        // it gets 10400.
        User user = checkToken(p);
        if (name.equals("init")) {
            // init issues a fresh token and is the only reply that carries order_repair. heart
            // sends back the token it was given.
            return ok(userData(user, newToken(user), true));
        } else if (name.equals("heart")) {
            return ok(userData(user, p.get("token"), false));
        } else if (name.equals("ext")) {
            // ext is accepted once the session is valid, and nothing is recorded.
            return ok(null);
        } else if (name.equals("rolename")) {
            return rolename(user, p);
        } else if (name.equals("level")) {
            Level l = new Level();
            l.uid = user.uid;
            l.rolename = required(p, "rolename");
            l.level = Integer.parseInt(required(p, "level"));
            levels.add(l);
            // Every role of this user with that rolename takes the new level on all servers,
            // because serverid is not compared.
            for (Role r : roles) {
                if (r.uid.equals(user.uid) && r.rolename.equals(l.rolename)) {
                    r.level = l.level;
                }
            }
            return ok(null);
        } else if (name.equals("bind/query")) {
            BindData b = new BindData();
            b.google = user.googleId != null;
            b.facebook = user.facebookId != null;
            return ok(b);
        } else if (name.equals("bind/google") || name.equals("bind/facebook")) {
            return bind(user, name.equals("bind/google"), p);
        } else if (name.equals("order")) {
            return order(user, p);
        } else if (name.equals("payment/express")) {
            return express(user, p);
        } else {
            // Only payment/google and payment/mol reach this branch, because PATHS was checked
            // first.
            return payment(user, name.equals("payment/google"), p);
        }
    }

    private Reply reg(Map<String, String> p) {
        String username = required(p, "username");
        String userpass = required(p, "userpass");
        // userpass comes md5-hashed, so only the username rule can be checked
        if (!username.matches("^[a-zA-Z][a-zA-Z0-9]{5,19}$")) {
            // Reached for names that are not 6 to 20 letters or digits starting with a letter:
            // "abc123" passes, while "abc12" (five characters) and "1abc23" (digit first) end
            // here.
            return new Reply(104044, "username or password breaks the rules", null);
        }
        if (findUser(username) != null) {
            return new Reply(104041, "username already exists", null);
        }
        User u = newUser(username);
        u.userpass = userpass;
        // Any other visitor value, or none, makes a normal account.
        u.visitor = "1".equals(p.get("visitor"));
        // Registering also logs the user in: the reply carries a new token but no order_repair.
        return ok(userData(u, newToken(u), false));
    }

    private Reply login(Map<String, String> p) {
        String usertype = required(p, "usertype");
        User u;
        // usertype 1 is username and password. userpass is compared as the exact string stored by
        // reg or changepass.
        if (usertype.equals("1")) {
            u = findUser(required(p, "username"));
            if (u == null) {
                return new Reply(104042, "username does not exist", null);
            }
            if (!required(p, "userpass").equals(u.userpass)) {
                return new Reply(104043, "wrong password", null);
            }
        } else if (usertype.equals("2") || usertype.equals("3")) {
            // usertype 2 is Google and 3 is Facebook. The identity from loginresult is looked up
            // among the users' googleId or facebookId.
            boolean google = usertype.equals("2");
            String identity = identity(google, required(p, "loginresult"));
            u = null;
            for (User x : users) {
                if (identity.equals(google ? x.googleId : x.facebookId)) {
                    u = x;
                }
            }
            if (u == null) {
                // 第三方账号首次登录：新建用户（用户名不合注册规则，不会与注册用户重名）
                u = newUser((google ? "google_" : "facebook_") + nextUid);
                if (google) {
                    u.googleId = identity;
                } else {
                    u.facebookId = identity;
                }
            }
        } else {
            return new Reply(10403, "unknown usertype " + usertype, null);
        }
        return ok(userData(u, newToken(u), false));
    }

    private Reply changepass(Map<String, String> p) {
        // All three required fields are read before the user is checked, so a missing field
        // reports 10403 ahead of 104042.
        User u = findUser(required(p, "username"));
        String userpass = required(p, "userpass");
        String newpass = required(p, "newpass");
        if (u == null) {
            return new Reply(104042, "username does not exist", null);
        }
        if (!userpass.equals(u.userpass)) {
            return new Reply(104043, "wrong password", null);
        }
        u.userpass = newpass;
        // A new token is issued; tokens issued before the change stay valid.
        return ok(userData(u, newToken(u), false));
    }

    private Reply rolename(User user, Map<String, String> p) {
        String rolename = required(p, "rolename");
        String serverid = commonField(p, "serverid");
        String servername = commonField(p, "servername");
        String roleid = p.get("roleid");
        // roleid counts only as 1 to 9 digits, which always fits an int. "0042" gives 42, while
        // "abc" or a 10-digit value is treated as absent.
        Integer id = roleid != null && roleid.matches("^[0-9]{1,9}$") ? Integer.valueOf(roleid) : null;
        Role role = null;
        // Matches within the same user and serverid, where both serverids may be null: by id when
        // one was sent, otherwise by rolename. The last match wins.
        for (Role r : roles) {
            if (r.uid.equals(user.uid) && Objects.equals(r.serverid, serverid)
                    && (id != null ? r.roleid == id : r.rolename.equals(rolename))) {
                role = r;
            }
        }
        if (role == null) {
            role = new Role();
            role.uid = user.uid;
            role.serverid = serverid;
            role.roleid = id != null ? id : nextRoleid;
            roles.add(role);
        }
        // Keeps nextRoleid above every id seen: a client id of 50 makes the next allocated id 51.
        // Reusing an existing role with a lower id leaves the counter unchanged.
        nextRoleid = Math.max(nextRoleid, role.roleid + 1);
        role.servername = servername;
        // A match by id renames the role to the rolename sent.
        role.rolename = rolename;
        ServerInfoData d = new ServerInfoData();
        d.id = serverid;
        d.servername = servername;
        d.roleid = role.roleid;
        return ok(d);
    }

    private Reply bind(User user, boolean google, Map<String, String> p) {
        String identity = identity(google, required(p, "loginresult"));
        // An identity may be bound to only one user: another holder gives 104047 or 104048, before
        // this user's own binding is checked.
        for (User x : users) {
            if (x != user && identity.equals(google ? x.googleId : x.facebookId)) {
                return google ? new Reply(104047, "this Google account is bound to another account", null)
                        : new Reply(104048, "this Facebook account is bound to another account", null);
            }
        }
        // An existing binding is never replaced; binding the same identity again also gives
        // 104049.
        if ((google ? user.googleId : user.facebookId) != null) {
            return new Reply(104049, "this account already has that binding", null);
        }
        if (google) {
            user.googleId = identity;
        } else {
            user.facebookId = identity;
        }
        return ok(null);
    }

    private Reply order(User user, Map<String, String> p) {
        Order o = new Order();
        // Post-increment: the first order is IT100001, and the counter then moves to 100002.
        o.orderid = "IT" + (nextOrder++);
        o.uid = user.uid;
        o.rolename = p.get("rolename");
        o.product_unit = p.get("product_unit");
        o.product_count = p.get("product_count");
        o.order_amount = required(p, "order_amount");
        o.order_currency = required(p, "order_currency");
        o.pay_type = required(p, "pay_type");
        o.order_type = p.get("order_type");
        o.order_product_id = required(p, "order_product_id");
        o.order_title = p.get("order_title");
        o.order_goods = p.get("order_goods");
        orders.add(o);
        OrderData d = new OrderData();
        d.orderid = o.orderid;
        return ok(d);
    }

    private Reply payment(User user, boolean google, Map<String, String> p) {
        Order o = userOrder(user, p);
        // partner_orderid is required before anything changes, so a request without one leaves the
        // order unpaid.
        o.partner_orderid = required(p, "partner_orderid");
        // A second payment for the same order overwrites partner_orderid and the receipt fields;
        // the order stays paid.
        o.paid = true;
        o.paidBy = google ? "google" : "mol";
        if (google) {
            o.purchase_data = p.get("purchase_data");
            o.data_signature = p.get("data_signature");
        } else {
            o.receipt_mol_data = p.get("receipt_mol_data");
        }
        PayResultData d = new PayResultData();
        d.orderid = o.orderid;
        d.partner_orderid = o.partner_orderid;
        d.currency = o.order_currency;
        d.amount = o.order_amount;
        return ok(d);
    }

    private Reply express(User user, Map<String, String> p) {
        Order o = userOrder(user, p);
        // Every value is recorded, but only 1 sets delivered, and a later value never clears it: 1
        // then 0 keeps the order out of order_repair.
        o.express_state = Integer.parseInt(required(p, "express_state"));
        if (o.express_state == 1) {
            o.delivered = true;
        }
        return ok(null);
    }

    /** The order named by the orderid field, which must be this user's: else 10403. */
    private Order userOrder(User user, Map<String, String> p) {
        String orderid = required(p, "orderid");
        for (Order o : orders) {
            if (o.orderid.equals(orderid) && o.uid.equals(user.uid)) {
                return o;
            }
        }
        throw new Reply(10403, "unknown order " + orderid, null);
    }

    /** The Google (id token) or Facebook (accessToken.userId) identity in loginresult; refused -> 104045/104046. */
    private String identity(boolean google, String loginresult) {
        String id = null;
        try {
            // A parse failure or JSON that is not an object throws a RuntimeException from Gson,
            // which counts as refused.
            JsonObject o = JsonParser.parseString(loginresult).getAsJsonObject();
            if (google) {
                // For Google, the id_token string itself is used as the identity.
                id = string(o, "id_token");
            } else if (o.get("accessToken") != null && o.get("accessToken").isJsonObject()) {
                JsonObject token = o.getAsJsonObject("accessToken");
                // Example: {"accessToken":{"token":"t","userId":"42"}} yields "42". Without a
                // non-empty token or userId, the result is refused.
                if (string(token, "token") != null) {
                    id = string(token, "userId");
                }
            }
        } catch (RuntimeException e) {
            id = null;
        }
        if (id == null) {
            throw google ? new Reply(104045, "Google id token refused", null)
                    : new Reply(104046, "Facebook token refused", null);
        }
        return id;
    }

    /** A non-empty string member, else null. */
    private static String string(JsonObject o, String name) {
        JsonElement e = o.get(name);
        // A number member comes back as its text (5 gives "5"); objects, arrays and JSON null give
        // null.
        String s = e != null && e.isJsonPrimitive() ? e.getAsString() : null;
        return s == null || s.isEmpty() ? null : s;
    }

    /** A field of the common JSON (the CommonModel), null when absent. */
    private static String commonField(Map<String, String> p, String name) {
        String common = p.get("common");
        if (common == null || common.isEmpty()) {
            return null;
        }
        // common must be a JSON object, or Gson throws and the request ends as 10500. A missing or
        // non-primitive member gives null.
        JsonElement e = JsonParser.parseString(common).getAsJsonObject().get(name);
        return e != null && e.isJsonPrimitive() ? e.getAsString() : null;
    }

    private void checkSign(Map<String, String> p) {
        // Example: fields b=2 and a=1 sort to a, b, each value is Base64-encoded, and this gives
        // {"a":"MQ==","b":"Mg=="}. sign must equal the lowercase hex md5 of SIGN_PREFIX followed
        // by that JSON. Sorting is by code unit, so uppercase keys come first.
        List<String> keys = new ArrayList<String>(p.keySet());
        keys.remove("sign");
        Collections.sort(keys);
        LinkedHashMap<String, Object> infoMap = new LinkedHashMap<String, Object>();
        for (String key : keys) {
            // Every field is signed, empty ones included, so adding, dropping or changing any
            // field changes the hash.
            infoMap.put(key, Base64.getEncoder().encodeToString(p.get(key).getBytes(StandardCharsets.UTF_8)));
        }
        String sign = md5(SIGN_PREFIX + GSON.toJson(infoMap));
        // A request with no sign never matches the hash, so it also gets 10401.
        if (!sign.equals(p.get("sign"))) {
            throw new Reply(10401, "bad sign", null);
        }
    }

    /** token + uid + username must match an issued session, else 10400. */
    private User checkToken(Map<String, String> p) {
        // The token maps to a uid. The username field must name the user with that uid and the uid
        // field must repeat it, so a token works only for its own account.
        String uid = sessions.get(String.valueOf(p.get("token")));
        User u = uid == null ? null : findUser(p.get("username"));
        if (u == null || !u.uid.equals(uid) || !uid.equals(p.get("uid"))) {
            throw new Reply(10400, "bad or expired token", null);
        }
        return u;
    }

    private User newUser(String username) {
        User u = new User();
        u.uid = String.valueOf(nextUid++);
        u.username = username;
        // The user is stored at once; callers fill in userpass, visitor or the third-party id
        // afterwards.
        users.add(u);
        return u;
    }

    private User findUser(String username) {
        for (User u : users) {
            // Linear scan. Usernames stay unique because reg refuses duplicates and the generated
            // third-party names contain an underscore that reg never accepts.
            if (u.username.equals(username)) {
                return u;
            }
        }
        return null;
    }

    /** Issues a new token for the user; earlier tokens stay valid too (no expiry here). */
    private String newToken(User u) {
        // A random UUID without its dashes: 32 hex characters.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, u.uid);
        return token;
    }

    private UserData userData(User u, String token, boolean withRepair) {
        UserData d = new UserData();
        d.uid = u.uid;
        d.username = u.username;
        d.token = token;
        // A new SimpleDateFormat on each call, using the JVM's default time zone.
        d.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Carries the current MOL switch, so a change shows on the next reg, login, changepass,
        // heart or init.
        d.mol_pay_switch = molPaySwitch;
        if (withRepair) {
            // 已支付但未发货（没有 express_state=1）的订单
            d.order_repair = new ArrayList<String>();
            for (Order o : orders) {
                if (o.uid.equals(u.uid) && o.paid && !o.delivered) {
                    d.order_repair.add(o.orderid);
                }
            }
        }
        return d;
    }

    private static String required(Map<String, String> p, String name) {
        String v = p.get(name);
        // An empty value counts as missing: a form with "userpass=" is refused with 10403.
        if (v == null || v.isEmpty()) {
            throw new Reply(10403, "missing field " + name, null);
        }
        return v;
    }

    private static Reply ok(Object data) {
        return new Reply(200, "ok", data);
    }

    private static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                // Each byte becomes two lowercase hex digits; & 0xff turns a negative byte such as
                // -1 into 255, written ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // The bytes are decoded as UTF-8 only after all of them are in, so multi-byte characters
        // split across reads stay whole.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        // Example: "a=1&b=x%3Dy&c" gives a→"1", b→"x=y" and c→"". Empty pairs such as those from
        // "&&" are skipped, a repeated key keeps its last value, and + decodes to a space.
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first = splits the pair, so a value may itself contain =.
            int i = pair.indexOf('=');
            String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
            p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return p;
    }
}
