// Stand-in for the app's HTTP server (shared/server-api.md) and the Qiniu upload host: state in memory,
// mail (registration and reset codes) printed to System.out. Reached as an HTTP proxy
// (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT): the request line carries the full URL, routing is
// on its path; a multipart POST to "/" (token, key, file) is a Qiniu form upload, served back at FILES/key
// (the SDK reaches it with a FixedZone on an http host, e.g. 203.0.113.20). Token calls read the user
// from the "token" header. Records reach it through /v1/user/handleTravelRecord as a form {cart_, type_, start_time_, end_time_, total_mileage_, top_speed_,
// total_time_, travelInfo = JSON array of {latitude_, longitude_, speed_}}; the last point moves the cart.
// resetCartCode checks the code that resetCode mailed. A cart needs its password (checkNeedPassword = 0)
// only when one is set and the user has neither bound it nor connected to it before. A GET of "/" is the
// web site the app's web views show: a plain HTML page.
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class ApiServer {
    static final String FILES = "http://203.0.113.20/files";
    /** The web site's page, for a GET of the root (the record page's route follows its '#', unsent). */
    static final String PAGE = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Speed Management</title></head>"
            + "<body><h1>Speed Management</h1><p>Questions, trip records and help for riders.</p></body></html>";
    private static ApiServer running;

    private final HttpServer http;
    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final Map<String, User> users = new HashMap<>();          // by login_
    private final Map<String, Cart> carts = new LinkedHashMap<>();    // by cart_id_
    private final Map<Integer, Set<String>> bindings = new HashMap<>(), connections = new HashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, String> registCodes = new HashMap<>(), resetCodes = new HashMap<>(), lastMail = new HashMap<>();
    private final Set<String> registChecked = new LinkedHashSet<>(), uploadTokens = new LinkedHashSet<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextId = 1;

    static class User {
        int id_, sex_ = 1, age_;
        String login_, nickname_, email_, token_, header_img_, create_time_;
        transient String password_;
    }

    static class Cart {
        int id_, status_ = 1;
        String cart_id_, name_, create_time_;
        double latitude_, longitude_;
        transient String password_;
    }

    static class Record {
        int id_, type_, user_, cart_;
        String start_time_, end_time_, total_mileage_, top_speed_, total_time_;
        transient List<Map<String, Object>> travelInfo;
    }

    /** One request: path, params from the query and a form body, the caller (token), multipart parts. */
    private static class Req {
        String method, path;
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> parts = new HashMap<>();
        User user;

        String get(String name) {
            return params.get(name);
        }
    }

    public static synchronized ApiServer start() {
        if (running == null) running = new ApiServer(Integer.getInteger("http.proxyPort", 18080));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    /** The code in the last mail sent to this login (registration or reset), or null. */
    public static synchronized String lastCode(String login) {
        if (running == null) return null;
        synchronized (running) {
            return running.lastMail.get(login);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private ApiServer(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("server stand-in cannot listen on 127.0.0.1:" + port, e);
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-server");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        files.put("avatar.png", avatar());
        // the dispatcher thread takes its daemon flag from the thread that starts it
        Thread starter = new Thread(http::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        System.out.println("[server] stand-in listening on 127.0.0.1:" + port);
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
            form(ex.getRequestURI().getRawQuery(), r.params);
            byte[] body = read(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/form-data")) multipart(body, type, r);
            else form(new String(body, StandardCharsets.ISO_8859_1), r.params);
            if (r.path.startsWith("/files/") && "GET".equals(r.method)) {
                byte[] file;
                synchronized (this) {
                    file = files.get(r.path.substring(7));
                }
                ex.getResponseHeaders().set("Content-Type", r.path.endsWith(".png") ? "image/png" : "image/jpeg");
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
                return;
            }
            if (r.path.equals("/") && "GET".equals(r.method)) {
                ex.getResponseHeaders().set("Content-Type", "text/html;charset=utf-8");
                send(ex, 200, PAGE.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Object answer;
            synchronized (this) {
                r.user = byToken(ex.getRequestHeaders().getFirst("token"));
                answer = route(r);
            }
            String json = gson.toJson(answer);
            System.out.println("[server] " + r.method + " " + r.path + " " + r.params.keySet() + " -> " + json);
            ex.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
            ex.getResponseHeaders().set("X-Reqid", UUID.randomUUID().toString());
            send(ex, 200, json.getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 200, gson.toJson(fail("server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object route(Req r) {
        if (r.path.equals("/") && r.parts.containsKey("token")) return upload(r);
        switch (r.path) {
            case "/v1/account/login": return login(r);
            case "/v1/account/checkLogin": return ok(users.containsKey(r.get("login_")) ? "REGISTERED" : "NOTREGISTER");
            case "/v1/account/registCode":
                if (users.containsKey(r.get("login_"))) return fail("This account is already registered");
                mail(registCodes, r.get("login_"), "registration");
                return ok(null);
            case "/v1/account/checkRegistCode":
                if (!code(registCodes, r)) return fail("Wrong verification code");
                registChecked.add(r.get("login_"));
                return ok(null);
            case "/v1/account/buildUserInfo": return register(r);
            case "/v1/account/resetCode":
                if (!users.containsKey(r.get("login_"))) return fail("This account is not registered");
                mail(resetCodes, r.get("login_"), "password reset");
                return ok(null);
            case "/v1/account/checkResetCode":
            case "/v1/account/resetCartCode":
                return code(resetCodes, r) ? ok(null) : fail("Wrong verification code");
            case "/v1/account/resetPassword": {
                User u = users.get(r.get("login_"));
                if (u == null || empty(r.get("password_"))) return fail("This account is not registered");
                u.password_ = r.get("password_");
                return ok(u);
            }
            case "/v1/common/upload/getUploadToken": return uploadToken();
            case "/v1/user/updateCartPassword": {
                Cart c = carts.get(r.get("cart_id_"));
                if (c == null || empty(r.get("password_"))) return fail("Unknown vehicle");
                c.password_ = r.get("password_");
                return ok(c);
            }
            default:
                if (!r.path.startsWith("/v1/user/")) return fail("No such call: " + r.path);
                if (r.user == null) return fail("Please log in again");
                return user(r);
        }
    }

    private Object user(Req r) {
        User u = r.user;
        Cart c = carts.get(r.get("cart_id_"));
        switch (r.path.substring("/v1/user/".length())) {
            case "updateByUser":
                if (r.get("nickname_") != null) u.nickname_ = r.get("nickname_");
                if (r.get("age_") != null) u.age_ = Integer.parseInt(r.get("age_"));
                if (r.get("sex_") != null) u.sex_ = Integer.parseInt(r.get("sex_"));
                if (r.get("header_img_") != null) u.header_img_ = r.get("header_img_");
                return ok(u);
            case "getBindingCartList": {
                List<Cart> mine = cartsOf(bindings, u);
                int show = Integer.parseInt(r.params.getOrDefault("showCount", "10")), page = Integer.parseInt(r.params.getOrDefault("currentPage", "1"));
                return ok(page(mine, page, show));
            }
            case "bindingCart":
                if (empty(r.get("cart_id_"))) return fail("Please enter the vehicle number");
                if (c == null) c = newCart(r.get("cart_id_"), r.get("cart_id_"), null);
                if (!set(bindings, u).add(c.cart_id_)) return fail("This vehicle is already bound");
                return ok(page(cartsOf(bindings, u), 1, bindings.get(u.id_).size()));
            case "unBinding":
                return set(bindings, u).remove(r.get("cart_id_")) ? ok(null) : fail("This vehicle is not bound");
            case "getCommonCartList": return ok(cartsOf(connections, u));
            case "updateCartName":
                if (c == null || empty(r.get("name_"))) return fail("Unknown vehicle");
                c.name_ = r.get("name_");
                return ok(c.name_);
            case "getMyRecordList": {
                List<Record> mine = new ArrayList<>();
                for (Record rec : records) if (rec.user_ == u.id_) mine.add(0, rec);
                return ok(page(mine, Integer.parseInt(r.params.getOrDefault("currentPage", "1")), 10));
            }
            case "handleTravelRecord": return record(r);
            case "checkNeedPassword":
                if (c == null || c.password_ == null || set(connections, u).contains(c.cart_id_) || set(bindings, u).contains(c.cart_id_))
                    return ok("false");
                return fail("This vehicle needs its password");
            case "checkCartPassword":
                if (c == null) return fail("Unknown vehicle");
                return ok(c.password_ == null || c.password_.equals(r.get("password_")) ? "success" : "fail");
            case "handleConnet":
                if (empty(r.get("cart_id_"))) return fail("Unknown vehicle");
                if (c == null) c = newCart(r.get("cart_id_"), r.get("name_"), r.get("password_"));
                else if (c.password_ != null && r.get("password_") != null && !c.password_.equals(r.get("password_")))
                    return fail("Wrong vehicle password");
                set(connections, u).add(c.cart_id_);
                return ok(c);
            default:
                return fail("No such call: " + r.path);
        }
    }

    private Object login(Req r) {
        User u = users.get(r.get("login_"));
        if (u == null) return fail("This account is not registered");
        if (!u.password_.equals(r.get("password_"))) return fail("Wrong password");
        return ok(u);
    }

    private Object register(Req r) {
        String login = r.get("login_");
        if (!registChecked.contains(login)) return fail("Please verify your e-mail first");
        if (users.containsKey(login)) return fail("This account is already registered");
        if (empty(r.get("password_"))) return fail("Please enter a password");
        User u = new User();
        u.id_ = nextId++;
        u.login_ = u.email_ = login;
        u.nickname_ = login.split("@")[0];
        u.password_ = r.get("password_");
        u.header_img_ = FILES + "/avatar.png";
        u.create_time_ = now();
        u.token_ = UUID.randomUUID().toString().replace("-", "");
        users.put(login, u);
        registChecked.remove(login);
        registCodes.remove(login);
        return ok(u);
    }

    private Object record(Req r) {
        Record rec = new Record();
        rec.id_ = nextId++;
        rec.user_ = r.user.id_;
        rec.cart_ = Integer.parseInt(r.params.getOrDefault("cart_", "0"));
        rec.type_ = Integer.parseInt(r.params.getOrDefault("type_", "0"));
        rec.start_time_ = r.params.getOrDefault("start_time_", now());
        rec.end_time_ = r.params.getOrDefault("end_time_", rec.start_time_);
        rec.total_mileage_ = r.params.getOrDefault("total_mileage_", "0");
        rec.top_speed_ = r.params.getOrDefault("top_speed_", "0");
        rec.total_time_ = r.params.getOrDefault("total_time_", "0");
        rec.travelInfo = gson.fromJson(r.params.getOrDefault("travelInfo", "[]"), new TypeToken<List<Map<String, Object>>>() {}.getType());
        records.add(rec);
        if (!rec.travelInfo.isEmpty()) {
            Map<String, Object> last = rec.travelInfo.get(rec.travelInfo.size() - 1);
            for (Cart c : carts.values())
                if (c.id_ == rec.cart_) {
                    c.latitude_ = Double.parseDouble(String.valueOf(last.get("latitude_")));
                    c.longitude_ = Double.parseDouble(String.valueOf(last.get("longitude_")));
                }
        }
        return ok(rec);
    }

    private Object uploadToken() {
        String policy = b64(("{\"scope\":\"avatars\",\"deadline\":" + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes(StandardCharsets.UTF_8));
        // The upload token here is "standin:", then the URL-safe Base64 of a plain SHA-1 of the
        // encoded policy, then the policy. Qiniu instead puts the access key first and signs the
        // encoded policy with HMAC-SHA1 under the account's secret key.
        String token = "standin:" + b64(sha1(policy.getBytes(StandardCharsets.UTF_8))) + ":" + policy;
        uploadTokens.add(token);
        Map<String, String> data = new LinkedHashMap<>();
        data.put("token", token);
        data.put("url", FILES);
        return ok(data);
    }

    private Object upload(Req r) {
        String token = new String(r.parts.get("token"), StandardCharsets.UTF_8);
        byte[] file = r.parts.get("file");
        Map<String, String> answer = new LinkedHashMap<>();
        // Only membership among the tokens this server handed out is checked; the policy's
        // deadline and scope are not. Qiniu rejects an upload whose token has passed its deadline.
        if (!uploadTokens.contains(token) || file == null) {
            answer.put("error", "bad token or no file");
            // This error map goes out with HTTP status 200, as every routed answer from exchange
            // does, unlike Qiniu, which answers an upload with a bad token with status 401.
            return answer;
        }
        String hash = b64(sha1(file));
        String key = r.parts.containsKey("key") ? new String(r.parts.get("key"), StandardCharsets.UTF_8) : hash;
        files.put(key, file);
        answer.put("key", key);
        answer.put("hash", hash);
        return answer;
    }

    private void mail(Map<String, String> codes, String login, String what) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(login, code);
        lastMail.put(login, code);
        System.out.println("[mail] to " + login + ": your " + what + " code is " + code);
    }

    private static boolean code(Map<String, String> codes, Req r) {
        return r.get("code_") != null && r.get("code_").equals(codes.get(r.get("login_")));
    }

    private User byToken(String token) {
        if (token == null) return null;
        for (User u : users.values()) if (token.equals(u.token_)) return u;
        return null;
    }

    private Cart newCart(String cartId, String name, String password) {
        Cart c = new Cart();
        c.id_ = nextId++;
        c.cart_id_ = cartId;
        c.name_ = name == null ? cartId : name;
        c.password_ = password;
        c.create_time_ = now();
        carts.put(cartId, c);
        return c;
    }

    private List<Cart> cartsOf(Map<Integer, Set<String>> links, User u) {
        List<Cart> list = new ArrayList<>();
        for (String id : set(links, u)) list.add(carts.get(id));
        return list;
    }

    private static Set<String> set(Map<Integer, Set<String>> links, User u) {
        return links.computeIfAbsent(u.id_, k -> new LinkedHashSet<>());
    }

    private static Map<String, Object> page(List<?> all, int page, int show) {
        Map<String, Object> m = new LinkedHashMap<>();
        int from = (int) Math.min(all.size(), (long) (page - 1) * show);
        m.put("currentPage", page);
        m.put("showCount", show);
        m.put("totalPage", all.isEmpty() ? 0 : (all.size() - 1) / show + 1);
        m.put("totalResult", all.size());
        m.put("pdList", all.subList(from, (int) Math.min(all.size(), (long) from + show)));
        return m;
    }

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 1);
        m.put("message", "success");
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", 0);
        m.put("message", message);
        return m;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        Pattern name = Pattern.compile("\\bname=\"([^\"]*)\"");
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher m = name.matcher(head < 0 ? "" : part.substring(0, head));
            if (!m.find()) continue;
            String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            r.parts.put(m.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] sha1(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-1").digest(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getUrlEncoder().encodeToString(data);
    }

    private static byte[] avatar() {
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) for (int y = 0; y < 48; y++) img.setRGB(x, y, 0x7090b0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
