// Stand-in for the app's API server (the real one can't be had), written from the app's callers
// (see /work/shared/api.md). Data lives in memory, loaded at start from stubs/apistub/seed.json;
// every answer is computed from it and from what earlier calls changed. Loopback only.
package apistub;

import com.example.he.lookyi.http.SecureUtil;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.crypto.Cipher;

public class ApiServer implements HttpHandler {
    private static final Map<Integer, ApiServer> RUNNING = new HashMap<>();
    private static final String NO_LOGIN = "token超时失效";
    /**
     * 个人资料里的字段（getMyIndex、getUserIndex），用户没填的不返回
     */
    private static final String[] PROFILE = {"blood_type", "stature", "weight", "birthday", "xinzuo", "age", "bust",
            "waist", "hips", "school_name", "school_record", "year", "price", "skill", "job", "prize_history",
            "top_prize", "show_history"};
    private static final Pattern PART_NAME = Pattern.compile("\\bname=\"([^\"]*)\"");

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final int port;
    private final SmsGateway sms = new SmsGateway();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonArray users, works, weibo, activities, members, socials;
    private final Map<String, Integer> tokens = new HashMap<>();
    private final Set<String> secrets = new HashSet<>();
    /**
     * 刚注册、还没登录也没上传过头像的账号：注册不发token，注册后的上传头像凭账号
     */
    private final Set<String> fresh = new HashSet<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final KeyPair keys;

    private ApiServer(int port) throws Exception {
        // 种子文件：系统属性apistub.seed，否则工作目录下的stubs/apistub/seed.json
        String seed = System.getProperty("apistub.seed", "stubs/apistub/seed.json");
        JsonObject db;
        try (Reader r = new InputStreamReader(new FileInputStream(seed), StandardCharsets.UTF_8)) {
            db = JsonParser.parseReader(r).getAsJsonObject();
        }
        users = db.getAsJsonArray("users");
        works = db.getAsJsonArray("works");
        weibo = db.getAsJsonArray("weibo");
        activities = db.getAsJsonArray("activities");
        members = db.getAsJsonArray("members");
        socials = db.getAsJsonArray("socials");
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        keys = generator.generateKeyPair();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.port = http.getAddress().getPort();
        http.createContext("/", this);
        http.setExecutor(executor);
        http.start();
    }

    /**
     * 在该端口启动；已在本端口运行时返回那个实例
     */
    public static synchronized ApiServer start(int port) {
        ApiServer server = RUNNING.get(port);
        if (server == null) {
            try {
                server = new ApiServer(port);
            } catch (Exception e) {
                throw new IllegalStateException("api stand-in can't start on port " + port, e);
            }
            RUNNING.put(port, server);
        }
        return server;
    }

    public void stop() {
        synchronized (ApiServer.class) {
            RUNNING.remove(port);
        }
        http.stop(0);
        executor.shutdown();
    }

    /**
     * 短信网关：发出的验证码都记在这里
     */
    public SmsGateway sms() {
        return sms;
    }

    public static void main(String[] args) throws InterruptedException {
        int port = URI.create(System.getProperty("lookyi.host", "http://127.0.0.1:18080")).getPort();
        start(port);
        System.out.println("[api] http://127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String type = "application/json;charset=utf-8";
        byte[] out;
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                String name = path.substring(5, path.length() - 4);
                synchronized (this) {
                    out = uploads.get(name);
                }
                if (out == null) {
                    out = png(name);
                }
                type = out.length > 0 && (out[0] & 0xff) == 0xff ? "image/jpeg" : "image/png";
            } else {
                Map<String, String> p = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), p);
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = ex.getRequestBody();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                String contentType = ex.getRequestHeaders().getFirst("Content-Type");
                byte[] file = null;
                if (contentType != null && contentType.startsWith("multipart/")) {
                    file = multipart(contentType, body.toByteArray(), p);
                } else {
                    form(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
                }
                JsonObject r;
                synchronized (this) {
                    r = answer(path, p, file);
                }
                if (r == null) {
                    code = 404;
                    r = res("error", "没有这个接口");
                }
                out = gson.toJson(r).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            code = 500;
            out = gson.toJson(res("error", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    /**
     * 按接口计算回答；p是除文件外收到的全部字段
     */
    private JsonObject answer(String path, Map<String, String> p, byte[] file) {
        String sign = p.remove("sign");
        if (!SecureUtil.getSign(p).equals(sign)) {
            return res("sign_error", "签名错误");
        }
        Integer myUid = tokens.get(p.get("token"));
        JsonObject me = myUid == null ? null : find(users, "uid", String.valueOf(myUid));
        JsonObject noLogin = res("error", NO_LOGIN);
        JsonObject u = find(users, "uid", p.get("uid"));
        String mobile = p.containsKey("mobile") ? p.get("mobile") : p.get("account");
        JsonObject who = find(users, "mobile", mobile);
        JsonObject r = res("ok", "ok");
        List<JsonElement> list = new ArrayList<>();
        switch (path) {
            case "/api/getSMS":
                if (mobile == null) {
                    return res("error", "手机号不能为空");
                }
                return sms.send(mobile) ? r : res("error", "请稍后重新获取");
            case "/api/reg":
                if (who != null) {
                    return res("already_reg", "该手机号已注册");
                }
                if (!sms.use(mobile, p.get("validCode"))) {
                    return res("validCode_error", "验证码错误");
                }
                JsonObject n = new JsonObject();
                n.addProperty("uid", users.get(users.size() - 1).getAsJsonObject().get("uid").getAsInt() + 1);
                n.addProperty("mobile", mobile);
                n.addProperty("password", p.get("password"));
                n.addProperty("name", p.get("userName"));
                n.addProperty("role", Integer.valueOf(p.get("role")));
                n.addProperty("type", Integer.valueOf(p.get("type")));
                n.addProperty("gender", p.get("gender"));
                n.addProperty("last_login", System.currentTimeMillis() / 1000);
                users.add(n);
                fresh.add(mobile);
                return r;
            case "/api/getRSA":
                secrets.add(p.get("secret"));
                RSAPublicKey key = (RSAPublicKey) keys.getPublic();
                r.addProperty("modulus", key.getModulus().toString());
                r.addProperty("exponent", key.getPublicExponent().toString());
                return r;
            case "/api/login":
                if (!secrets.remove(p.get("secret"))) {
                    return res("error", "secret无效，请重新获取");
                }
                if (who == null || !s(who, "password").equals(decrypt(p.get("password")))) {
                    return res("error", "用户名或密码错误");
                }
                return login(who, r);
            case "/api/smsLogin":
                if (who == null) {
                    return res("error", "该手机号未注册");
                }
                if (!sms.use(mobile, p.get("validCode"))) {
                    return res("validCode_error", "验证码错误");
                }
                return login(who, r);
            case "/api/forgetPassword/one":
                if (who == null) {
                    return res("error", "该手机号未注册");
                }
                return sms.send(mobile) ? r : res("error", "请稍后重新获取");
            case "/api/forgetPassword/two":
                if (who == null) {
                    return res("error", "该手机号未注册");
                }
                if (!sms.use(mobile, p.get("validCode"))) {
                    return res("validCode_error", "验证码错误");
                }
                who.addProperty("password", p.get("password"));
                tokens.values().removeAll(Collections.singleton(who.get("uid").getAsInt()));
                return r;
            case "/api/getMine":
                if (me == null) {
                    return noLogin;
                }
                JsonObject data = new JsonObject();
                data.addProperty("name", s(me, "name"));
                data.addProperty("account", s(me, "mobile"));
                data.addProperty("head_url", head(me));
                data.addProperty("short_introduction", s(me, "short_introduction"));
                r.add("artistShortData", data);
                return r;
            case "/api/editShortIntroduce":
                if (me == null) {
                    return noLogin;
                }
                me.addProperty("short_introduction", p.get("shortIntroduce"));
                return r;
            case "/api/uploadAvatar":
                if (me == null && !fresh.contains(p.get("account"))) {
                    return noLogin;
                }
                if (file == null) {
                    return res("error", "没有收到图片");
                }
                if (me == null) {
                    fresh.remove(p.get("account"));
                    me = who;
                }
                String name = "avatar" + s(me, "uid") + "_" + (uploads.size() + 1);
                uploads.put(name, file);
                me.addProperty("head", name);
                r.addProperty("head_url", url(name));
                return r;
            case "/api/getMyIndex":
                return me == null ? noLogin : profile(me, r);
            case "/api/getUserIndex":
                if (me == null) {
                    return noLogin;
                }
                if (u == null) {
                    return res("error", "用户不存在");
                }
                r.addProperty("is_fans", follows(me, u) >= 0);
                return profile(u, r);
            case "/api/addFollow":
                if (me == null) {
                    return noLogin;
                }
                if (u == null || u == me || follows(me, u) >= 0) {
                    return res("error", u == null ? "用户不存在" : u == me ? "不能关注自己" : "已关注");
                }
                array(me, "follows").add(u.get("uid"));
                return r;
            case "/api/unFollow":
                if (me == null) {
                    return noLogin;
                }
                if (u == null || follows(me, u) < 0) {
                    return res("error", "未关注该用户");
                }
                array(me, "follows").remove(follows(me, u));
                return r;
            case "/api/getMyFollow":
            case "/api/getMyFans":
                if (me == null) {
                    return noLogin;
                }
                for (JsonElement e : users) {
                    JsonObject v = e.getAsJsonObject();
                    if (path.endsWith("Fans") ? follows(v, me) >= 0 : follows(me, v) >= 0) {
                        list.add(person(v));
                    }
                }
                return page(list, p, r);
            case "/api/getBasicInfo":
                if (u == null) {
                    return res("error", "用户不存在");
                }
                r.addProperty("name", s(u, "name"));
                r.addProperty("introduce", s(u, "introduce") == null ? "" : s(u, "introduce"));
                r.addProperty("head_url", head(u));
                return r;
            case "/api/getUserPhoto":
                if (u == null && !p.containsKey("uid")) {
                    u = me;
                }
                if (u == null) {
                    return p.containsKey("uid") ? res("error", "用户不存在") : noLogin;
                }
                for (JsonElement e : array(u, "photos")) {
                    JsonObject o = new JsonObject();
                    o.addProperty("photo_url", url(e.getAsString()));
                    list.add(o);
                }
                return page(list, p, r);
            case "/api/getArtistWeibo":
                if (me == null) {
                    return noLogin;
                }
                if (u == null) {
                    return res("error", "用户不存在");
                }
                for (JsonElement e : weibo) {
                    JsonObject w = e.getAsJsonObject();
                    if (s(w, "uid").equals(s(u, "uid"))) {
                        JsonObject o = copy(new JsonObject(), w, "content", "release_time");
                        o.addProperty("name", s(u, "name"));
                        o.addProperty("head_url", head(u));
                        JsonArray images = new JsonArray();
                        for (JsonElement i : w.getAsJsonArray("img_url")) {
                            images.add(url(i.getAsString()));
                        }
                        o.add("img_url", images);
                        list.add(o);
                    }
                }
                return page(list, p, r);
            case "/api/visitArtistWork":
                for (JsonElement e : works) {
                    if (s(e.getAsJsonObject(), "uid").equals(p.get("uid"))) {
                        list.add(work(e.getAsJsonObject()));
                    }
                }
                return page(list, p, r);
            case "/api/getArtistShow":
                JsonArray top = new JsonArray();
                for (JsonElement e : works) {
                    list.add(work(e.getAsJsonObject()));
                    if (e.getAsJsonObject().has("top")) {
                        top.add(work(e.getAsJsonObject()));
                    }
                }
                r.add("topList", top);
                return page(list, p, r);
            case "/api/getIndexArtist":
                for (JsonElement e : users) {
                    JsonObject v = e.getAsJsonObject();
                    if (v.get("role").getAsInt() == 1) {
                        JsonObject o = copy(person(v), v, "type", "introduce");
                        o.addProperty("last_login", s(v, "last_login"));
                        list.add(o);
                    }
                }
                return page(list, p, r);
            case "/api/star/activity/list":
                for (JsonElement e : activities) {
                    JsonObject a = e.getAsJsonObject();
                    JsonObject star = find(users, "uid", s(a, "uid"));
                    JsonObject o = copy(new JsonObject(), a, "cover_url", "title", "join_count", "area", "like_count",
                            "sentence", "time");
                    o.addProperty("star_name", s(star, "name"));
                    o.addProperty("head_url", head(star));
                    list.add(o);
                }
                return page(list, p, r);
            case "/api/getMemberRelease":
                for (JsonElement e : members) {
                    JsonObject m = e.getAsJsonObject();
                    JsonObject o = copy(new JsonObject(), m, "id", "title", "area", "time", "like", "disLike");
                    o.addProperty("head_url", head(find(users, "uid", s(m, "uid"))));
                    list.add(o);
                }
                return page(list, p, r);
            case "/api/getMemberReleaseData":
                if (me == null) {
                    return noLogin;
                }
                JsonObject m = find(members, "id", p.get("id"));
                if (m == null) {
                    return res("error", "该信息不存在");
                }
                r.addProperty("region", s(m, "area"));
                return copy(r, m, "title", "start_time", "end_time", "type", "contacts", "phone", "qq", "daily_wage",
                        "count", "gender", "height", "deadline", "activity_remark");
            case "/api/getSocialRelease":
                for (JsonElement e : socials) {
                    JsonObject o = copy(new JsonObject(), e.getAsJsonObject(), "id", "title", "address", "release_time");
                    o.addProperty("date", s(e.getAsJsonObject(), "start_time"));
                    list.add(o);
                }
                return page(list, p, r);
            case "/api/getSocialReleaseDetailedData":
                if (me == null) {
                    return noLogin;
                }
                JsonObject so = find(socials, "id", p.get("id"));
                if (so == null) {
                    return res("error", "该信息不存在");
                }
                return copy(r, so, "title", "address", "start_time", "activity_category", "contract",
                        "activity_remark", "phone", "daily_wage");
            default:
                return null;
        }
    }

    private JsonObject login(JsonObject who, JsonObject r) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, who.get("uid").getAsInt());
        fresh.remove(s(who, "mobile"));
        who.addProperty("last_login", System.currentTimeMillis() / 1000);
        r.addProperty("token", token);
        r.add("uid", who.get("uid"));
        return r;
    }

    /**
     * 用登录前getRSA的私钥解开十六进制密文（每128字节一块）
     */
    private String decrypt(String hex) {
        try {
            int len = (hex.length() + 255) / 256 * 128;
            byte[] b = new BigInteger(hex, 16).toByteArray(), c = new byte[len];
            int k = Math.min(b.length, len);
            System.arraycopy(b, b.length - k, c, len - k, k);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            ByteArrayOutputStream plain = new ByteArrayOutputStream();
            for (int i = 0; i < len; i += 128) {
                plain.write(cipher.doFinal(c, i, 128));
            }
            return new String(plain.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JsonObject profile(JsonObject u, JsonObject r) {
        r.addProperty("head_url", head(u));
        r.addProperty("name", s(u, "name"));
        r.addProperty("introduction", s(u, "introduce"));
        return copy(r, u, PROFILE);
    }

    /**
     * 关注列表、粉丝列表和艺人列表共有的字段
     */
    private JsonObject person(JsonObject u) {
        JsonObject o = new JsonObject();
        o.add("uid", u.get("uid"));
        o.addProperty("name", s(u, "name"));
        o.addProperty("head_url", head(u));
        o.addProperty("area", s(u, "area") == null ? "" : s(u, "area"));
        int fans = 0;
        for (JsonElement e : users) {
            fans += follows(e.getAsJsonObject(), u) >= 0 ? 1 : 0;
        }
        o.addProperty("fansCount", fans);
        return o;
    }

    private JsonObject work(JsonObject w) {
        JsonObject o = copy(new JsonObject(), w, "cover_url", "title", "des", "polyv_id");
        o.addProperty("uid", s(w, "uid"));
        o.addProperty("name", s(find(users, "uid", s(w, "uid")), "name"));
        return o;
    }

    /**
     * fan关注列表里star的位置，没关注时为-1
     */
    private static int follows(JsonObject fan, JsonObject star) {
        JsonArray a = array(fan, "follows");
        for (int i = 0; i < a.size(); i++) {
            if (a.get(i).getAsString().equals(s(star, "uid"))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 第page页（从1开始，每页10条）放进r的list
     */
    private static JsonObject page(List<JsonElement> all, Map<String, String> p, JsonObject r) {
        int from = (p.get("page") == null ? 0 : Integer.parseInt(p.get("page")) - 1) * 10;
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(from + 10, all.size()); i++) {
            a.add(all.get(i));
        }
        r.add("list", a);
        return r;
    }

    /**
     * 把from的这些字段抄到to，*_url的图片名换成地址；没有的字段不抄
     */
    private JsonObject copy(JsonObject to, JsonObject from, String... keys) {
        for (String k : keys) {
            JsonElement v = from.get(k);
            if (v != null && !v.isJsonNull()) {
                to.add(k, k.endsWith("_url") ? new JsonPrimitive(url(v.getAsString())) : v);
            }
        }
        return to;
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        for (JsonElement e : a) {
            if (value != null && value.equals(s(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray array(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private static String s(JsonObject o, String key) {
        JsonElement v = o == null ? null : o.get(key);
        return v == null || v.isJsonNull() ? null : v.getAsString();
    }

    private static JsonObject res(String status, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("status", status);
        r.addProperty("msg", msg);
        return r;
    }

    private String head(JsonObject u) {
        return s(u, "head") == null ? null : url(s(u, "head"));
    }

    private String url(String name) {
        return "http://127.0.0.1:" + port + "/img/" + name + ".png";
    }

    private static void form(String s, Map<String, String> p) throws IOException {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) {
                p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            }
        }
    }

    /**
     * 解析multipart/form-data：文字字段放进p，返回文件部分的字节（没有时为null）
     */
    private static byte[] multipart(String contentType, byte[] body, Map<String, String> p) {
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        byte[] file = null;
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher m = PART_NAME.matcher(h < 0 ? "" : part.substring(0, h));
            if (!m.find()) {
                continue;
            }
            byte[] value = part.substring(h + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) {
                file = value;
            } else {
                p.put(m.group(1), new String(value, StandardCharsets.UTF_8));
            }
        }
        return file;
    }

    /**
     * 64x64的纯色PNG，颜色（偏亮）由名字算出
     */
    private static byte[] png(String name) throws IOException {
        int size = 64, rgb = (name.hashCode() * 0x9E3779B1 & 0x7f7f7f) + 0x606060, row = 1 + 3 * size;
        byte[] raw = new byte[size * row];
        for (int i = 0; i < raw.length; i++) {
            int x = i % row;
            raw[i] = x == 0 ? 0 : (byte) (rgb >> (8 * (2 - (x - 1) % 3)));
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) {
            d.write(raw);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 137, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(size).putInt(size).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(t);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
