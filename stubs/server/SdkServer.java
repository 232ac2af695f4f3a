// Stand-in for the SDK server, the sign-in and billing service the game SDK posts to (ApiRequest:
// ug.server.url, or the https URL given to initWithConfig/setCustomServerUrl); not the real service.
// A small in-memory server on 127.0.0.1 for the start and the tests: it checks each request's sign the
// SignUtils way, keeps accounts, tokens, bound phones and social accounts, real-name data, online
// sessions and orders, and answers from the request's own values. Its SMS gateway prints one line
// "SMS <phone> <code>". /user/device/init answers the online config from online-config.properties
// beside this file (class path, else stubs/server/ under the working folder); set(key, value) changes
// a setting at run time. Orders are created unpaid and stay so: only markPaid, a test's own call,
// marks one paid. The user-center, protocol and pay pages are its own small HTML pages under /page/.
// startHttps serves the same over https with a self-signed certificate made at start by keytool.
package server;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class SdkServer {

    private static final String SETTINGS_FILE = "online-config.properties";
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();

    // Online-config keys, as UGConfig.fromJson reads them.
    private static final String[] CONFIG_INT_KEYS = {"loginNormalState", "bindState", "showFloatingView",
            "onlineReportState", "onlineReportIntervalMinutes", "rnState", "rnLimitState", "rnLoginState",
            "rnPayState", "coinSupport", "wxLoginState", "tapLoginStateNew", "oneLoginState", "qqLoginState",
            "smsLoginState", "autoRegState", "loginEntryType", "sandboxPay"};
    private static final String[] CONFIG_STRING_KEYS = {"loginType", "userCenterURL", "userProtocolURL",
            "privacyProtocolURL", "kefuQQ", "wxAppID", "tapClientID", "tapClientToken", "tapServerURL",
            "oneLoginSecret", "qqAppID"};

    // Pay method name (icon ug_icon_<name>) -> pay type, as CommonPayFragment switches on it.
    private static final Map<String, Integer> PAY_TYPES = new LinkedHashMap<String, Integer>();
    static {
        PAY_TYPES.put("alipay", 1);
        PAY_TYPES.put("wx", 3);
        PAY_TYPES.put("coin", 4);
        PAY_TYPES.put("wxh5", 6);
        PAY_TYPES.put("mihua", 7);
        PAY_TYPES.put("qrcode", 8);
    }

    // Account types, the login-type numbers of the SDK.
    private static final int NAME = 1, PHONE = 2, GUEST = 3, WX = 4, TAP = 6, QQ = 8;

    private static class Account {
        long uid;
        int type;
        String name;
        String username;
        String password;
        String phone;
        String deviceID;
        Map<String, String> social = new HashMap<String, String>(); // wx|qq|tap -> openid
        String idCard;
        String realName;
        LocalDate birth;
        long coin;
        Map<String, Map<String, String>> roles = new HashMap<String, Map<String, String>>();

        int age() {
            return birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
        }
    }

    private static class Token {
        long uid;
        long issuedSecs;
    }

    private static class Session {
        String sessionID;
        long uid;
        long startSecs;
        long lastSecs;
    }

    private static class Order {
        String orderID;
        long uid;
        int payType;
        int price;
        int payable;
        String payProvider = "direct";
        String orderData = "";
        boolean coinTopUp;
        long coins;
        int status;
        String platformOrderID = "";
        LocalDateTime paidAt;
        Map<String, String> params;
    }

    /** A failed request: answered as {code, msg}. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Properties settings = new Properties();
    private final SecureRandom random = new SecureRandom();

    private final Map<Long, Account> accounts = new HashMap<Long, Account>();
    private final Map<String, Account> byUsername = new HashMap<String, Account>();
    private final Map<String, Account> byPhone = new HashMap<String, Account>();
    private final Map<String, Account> byGuestDevice = new HashMap<String, Account>();
    private final Map<String, Account> bySocial = new HashMap<String, Account>(); // "wx:<openid>"
    private final Map<String, Token> tokens = new HashMap<String, Token>();
    private final Map<String, String> smsCodes = new HashMap<String, String>();
    private final Map<String, Session> sessions = new HashMap<String, Session>();
    private final Map<String, Order> orders = new HashMap<String, Order>();
    private final Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
    private final List<String> calls = new ArrayList<String>(); // "<base><path> <params>", oldest first
    private long nextUid = 10001;
    private long orderSeq;

    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;
    private File certDir;

    public SdkServer() {
        try (InputStream in = openSettings()) {
            settings.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + SETTINGS_FILE, e);
        }
    }

    private static InputStream openSettings() throws IOException {
        InputStream in = SdkServer.class.getResourceAsStream(SETTINGS_FILE);
        if (in != null) {
            return in;
        }
        return new FileInputStream(new File("stubs" + File.separator + "server", SETTINGS_FILE));
    }

    // ---------------------------------------------------------------- control, for the start and tests

    /** Starts plain http on 127.0.0.1; port 0 takes any free port. Returns the port. */
    public synchronized int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor());
        http.start();
        return http.getAddress().getPort();
    }

    /** Starts https on 127.0.0.1 with a certificate for localhost / 127.0.0.1 made now. Returns the port. */
    public synchronized int startHttps(int port) throws Exception {
        certDir = Files.createTempDirectory("ug-sdk-server").toFile();
        File keyStore = new File(certDir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "localhost", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=localhost",
                "-ext", "SAN=IP:127.0.0.1,DNS:localhost", "-storetype", "PKCS12",
                "-keystore", keyStore.getPath(), "-storepass", new String(STORE_PASSWORD),
                "-keypass", new String(STORE_PASSWORD)).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + out);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            keys.load(in, STORE_PASSWORD);
        }
        // The trust store holds the certificate alone, so a JVM can trust it by javax.net.ssl.trustStore.
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("localhost", keys.getCertificate("localhost"));
        try (OutputStream os = new FileOutputStream(new File(certDir, "truststore.p12"))) {
            trust.store(os, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, STORE_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor());
        https.start();
        return https.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        if (certDir != null) {
            for (File f : certDir.listFiles()) {
                f.delete();
            }
            certDir.delete();
            certDir = null;
        }
    }

    public synchronized String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public synchronized String httpsUrl() {
        return "https://127.0.0.1:" + https.getAddress().getPort();
    }

    /** PKCS12 trust store holding the https certificate; its password is trustStorePassword(). */
    public synchronized String trustStorePath() {
        return new File(certDir, "truststore.p12").getPath();
    }

    public String trustStorePassword() {
        return new String(STORE_PASSWORD);
    }

    /** Changes a setting of online-config.properties; null removes it. */
    public synchronized void set(String key, String value) {
        if (value == null) {
            settings.remove(key);
        } else {
            settings.setProperty(key, value);
        }
    }

    /** The signed API calls received so far, oldest first, each "<base URL><path> <params>" (a copy). */
    public synchronized List<String> calls() {
        return new ArrayList<String>(calls);
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** A test's own payment: marks the order paid (status 3); a coin top-up credits its coins. */
    public synchronized boolean markPaid(String orderID) {
        Order o = orders.get(orderID);
        if (o == null) {
            return false;
        }
        if (o.status != 3) {
            o.status = 3;
            o.platformOrderID = "PF" + o.orderID;
            o.paidAt = LocalDateTime.now();
            if (o.coinTopUp) {
                accounts.get(o.uid).coin += o.coins;
            }
        }
        return true;
    }

    /** The SignUtils recipe: sorted keys without "sign", null as "", k=v joined by &, appKey, MD5 hex. */
    public static String sign(Map<String, String> params, String appKey) {
        List<String> keys = new ArrayList<String>(params.keySet());
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            if ("sign".equals(key)) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            String value = params.get(key);
            sb.append(key).append('=').append(value == null ? "" : value);
        }
        sb.append(appKey == null ? "" : appKey);
        return md5(sb.toString());
    }

    // ---------------------------------------------------------------- transport

    private ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "sdk-server");
                t.setDaemon(true);
                return t;
            });
        }
        return executor;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> params = new HashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
                parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + ex.getLocalAddress().getPort();
            }
            String base = (ex instanceof HttpsExchange ? "https://" : "http://") + host;
            if (path.startsWith("/page/")) {
                String body;
                synchronized (this) {
                    body = page(path, params, base);
                }
                if (body == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found");
                } else if (body.startsWith("{")) {
                    send(ex, 200, "application/json; charset=utf-8", body);
                } else {
                    send(ex, 200, "text/html; charset=utf-8", body);
                }
                return;
            }
            JSONObject reply;
            synchronized (this) {
                reply = api(path, params, base);
            }
            if (reply == null) {
                send(ex, 404, "text/plain; charset=utf-8", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", reply.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    // ---------------------------------------------------------------- API paths

    private JSONObject api(String path, Map<String, String> p, String base) throws JSONException {
        try {
            String appKey = setting("app." + p.get("appID"));
            if (appKey.isEmpty()) {
                throw new Fail(1, "unknown appID");
            }
            // ApiRequest always signs appID, timestamp and packID, a null one as "".
            Map<String, String> signed = new HashMap<String, String>(p);
            for (String k : new String[]{"appID", "timestamp", "packID"}) {
                signed.putIfAbsent(k, "");
            }
            if (!sign(signed, appKey).equals(p.get("sign"))) {
                throw new Fail(1, "sign error");
            }
            calls.add(base + path + " " + p);
            Object data = answer(path, p, base, appKey);
            if (data == null) {
                return null;
            }
            return new JSONObject().put("code", 0).put("msg", "success").put("data", data);
        } catch (Fail f) {
            return new JSONObject().put("code", f.code).put("msg", f.getMessage());
        }
    }

    private Object answer(String path, Map<String, String> p, String base, String appKey) throws JSONException {
        switch (path) {
            case "/user/device/init": {
                devices.put(need(p, "deviceID"), new HashMap<String, String>(p));
                return onlineConfig(base);
            }
            case "/user/device/updateForAndroid": {
                devices.computeIfAbsent(need(p, "deviceID"), k -> new HashMap<String, String>()).putAll(p);
                return new JSONObject();
            }
            case "/user/role/upload": {
                Account a = user(p);
                need(p, "type");
                a.roles.put(need(p, "serverID") + "/" + need(p, "roleID"), new HashMap<String, String>(p));
                return new JSONObject();
            }
            case "/user/kefu":
                return new JSONObject().put("kefuQQ", setting("kefuQQ")).put("kefuWX", setting("kefuWX"))
                        .put("kefuPhone", setting("kefuPhone"));
            case "/user/limit/query": {
                Account a = user(p);
                boolean minor = a.age() < 18;
                return new JSONObject().put("limitState", limited(a) ? 1 : 0)
                        .put("limitLeftTimeSecs", minor ? minorSecondsLeft() : 0)
                        .put("holiday", isHoliday(LocalDate.now()) ? 1 : 0)
                        .put("monthTotalPay", monthTotalPay(a));
            }
            case "/user/online/start": {
                Account a = user(p);
                Session s = new Session();
                s.sessionID = randomHex(16);
                s.uid = a.uid;
                s.startSecs = s.lastSecs = nowSecs();
                sessions.put(s.sessionID, s);
                return onlineInfo(s);
            }
            case "/user/online/stop": {
                Account a = user(p);
                Session s = p.containsKey("sessionID") ? session(a, p.get("sessionID")) : null;
                if (s == null) {
                    return new JSONObject().put("sessionID", "").put("uid", a.uid).put("currTimeStamp", nowSecs());
                }
                sessions.remove(s.sessionID);
                s.lastSecs = nowSecs();
                return onlineInfo(s);
            }
            case "/user/online/update": {
                Session s = session(user(p), need(p, "sessionID"));
                s.lastSecs = nowSecs();
                return onlineInfo(s);
            }
            case "/user/online/query":
                return onlineInfo(session(user(p), need(p, "sessionID")));
            case "/user/registerWithName": {
                String username = need(p, "username");
                String password = need(p, "password");
                if (byUsername.containsKey(username) || byPhone.containsKey(username)) {
                    throw new Fail(1, "username already registered");
                }
                Account a = newAccount(NAME, username, p.get("deviceID"));
                a.username = username;
                a.password = password;
                byUsername.put(username, a);
                return userJson(a, true, newToken(a));
            }
            case "/user/autoRegister": {
                String deviceID = need(p, "deviceID");
                Account a = newAccount(NAME, null, deviceID);
                String username = "ug" + a.uid;
                while (byUsername.containsKey(username)) {
                    username = "ug" + a.uid + random.nextInt(10);
                }
                a.name = a.username = username;
                a.password = randomHex(4);
                byUsername.put(username, a);
                return userJson(a, true, newToken(a)).put("password", a.password);
            }
            case "/user/registerWithPhone": {
                String phone = need(p, "phoneNum");
                String code = need(p, "code");
                String password = need(p, "password");
                if (byPhone.containsKey(phone)) {
                    throw new Fail(1, "phone already registered");
                }
                useSmsCode(phone, code);
                Account a = newPhoneAccount(phone, p.get("deviceID"));
                a.password = password;
                return userJson(a, true, newToken(a));
            }
            case "/user/smsCode": {
                String phone = need(p, "phoneNum");
                String validType = need(p, "validType");
                if (!phone.matches("1\\d{10}")) {
                    throw new Fail(1, "invalid phone number");
                }
                if ("2".equals(validType) && byPhone.containsKey(phone)) {
                    throw new Fail(1, "phone already registered");
                }
                if ("1".equals(validType) && !byPhone.containsKey(phone)) {
                    throw new Fail(1, "phone not registered");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(phone, code);
                System.out.println("SMS " + phone + " " + code);
                return new JSONObject();
            }
            case "/user/login": {
                String username = need(p, "username");
                String password = need(p, "password");
                Account a = byUsername.containsKey(username) ? byUsername.get(username) : byPhone.get(username);
                if (a == null || !password.equals(a.password)) {
                    throw new Fail(1, "wrong username or password");
                }
                return userJson(a, false, newToken(a));
            }
            case "/user/silentLogin": {
                String deviceID = need(p, "deviceID");
                Account a = byGuestDevice.get(deviceID);
                boolean created = a == null;
                if (created) {
                    a = newAccount(GUEST, null, deviceID);
                    a.name = "guest" + a.uid;
                    byGuestDevice.put(deviceID, a);
                }
                return userJson(a, created, newToken(a));
            }
            case "/user/wxLogin":
                // Unlike WeChat, where an auth code works once and soon expires, any non-empty
                // code is taken here, and the same code always maps to the same openid.
                return socialLogin("wx", WX, wxOpenID(need(p, "code")), p.get("deviceID"));
            case "/user/center/bindWX":
                return socialBind(user(p), "wx", wxOpenID(need(p, "code")));
            case "/user/qqLogin":
                need(p, "accessToken");
                return socialLogin("qq", QQ, need(p, "openid"), p.get("deviceID"));
            case "/user/center/bindQQ":
                need(p, "accessToken");
                return socialBind(user(p), "qq", need(p, "openid"));
            case "/user/tapLogin":
                need(p, "tokenData");
                return socialLogin("tap", TAP, need(p, "openID"), p.get("deviceID"));
            case "/user/center/bindTapTap":
                need(p, "tokenData");
                return socialBind(user(p), "tap", need(p, "openID"));
            case "/user/oneLogin": {
                String phone = PhoneNumberAuthHelper.resolve(need(p, "token"));
                if (phone == null) {
                    throw new Fail(1, "invalid one-login token");
                }
                return phoneLogin(phone, true, p.get("deviceID"));
            }
            case "/user/loginWithPhone":
            case "/user/loginPhoneWithoutRegister": {
                String phone = need(p, "phoneNum");
                String code = need(p, "code");
                boolean register = path.equals("/user/loginWithPhone");
                if (!register && !byPhone.containsKey(phone)) {
                    throw new Fail(1, "phone not registered");
                }
                useSmsCode(phone, code);
                return phoneLogin(phone, register, p.get("deviceID"));
            }
            case "/user/resetPassword": {
                String password = need(p, "password");
                String phone = need(p, "phoneNum");
                String code = need(p, "code");
                Account a = byPhone.get(phone);
                if (a == null) {
                    throw new Fail(1, "phone not registered");
                }
                useSmsCode(phone, code);
                a.password = password;
                return new JSONObject();
            }
            case "/user/bind": {
                Account a = user(p);
                String phone = need(p, "phoneNum");
                String code = need(p, "code");
                if (byPhone.containsKey(phone) && byPhone.get(phone) != a) {
                    throw new Fail(1, "phone bound to another account");
                }
                useSmsCode(phone, code);
                if (a.phone != null) {
                    byPhone.remove(a.phone);
                }
                a.phone = phone;
                byPhone.put(phone, a);
                return new JSONObject();
            }
            case "/user/idCardVerify": {
                Account a = user(p);
                String idCard = need(p, "idCard");
                String name = need(p, "name");
                LocalDate birth = birthOf(idCard);
                if (birth == null) {
                    throw new Fail(1, "invalid id card number");
                }
                a.idCard = idCard.toUpperCase();
                a.realName = name;
                a.birth = birth;
                return new JSONObject().put("limitState", limited(a) ? 1 : 0);
            }
            case "/user/autoLogin": {
                String uid = need(p, "uid");
                String token = need(p, "token");
                Token t = tokens.get(token);
                if (t != null && nowSecs() - t.issuedSecs > Long.parseLong(setting("tokenExpireSeconds", "2592000"))) {
                    tokens.remove(token);
                    t = null;
                }
                if (t == null || !String.valueOf(t.uid).equals(uid)) {
                    throw new Fail(2, "token invalid or expired");
                }
                t.issuedSecs = nowSecs();
                return userJson(accounts.get(t.uid), false, token);
            }
            case "/user/message": {
                String posType = need(p, "posType");
                String title = setting("message." + posType + ".title");
                String content = setting("message." + posType + ".content");
                if (title.isEmpty() && content.isEmpty()) {
                    throw new Fail(1, "no notice");
                }
                return new JSONObject().put("title", title).put("content", content);
            }
            case "/order/payInfo": {
                Account a = user(p);
                JSONArray methods = new JSONArray();
                for (String m : setting("payMethods").split(",")) {
                    m = m.trim();
                    if (!PAY_TYPES.containsKey(m)) {
                        continue;
                    }
                    methods.put(new JSONObject().put("id", PAY_TYPES.get(m)).put("name", setting("payName." + m, m))
                            .put("method", m).put("discount", 0).put("balance", "coin".equals(m) ? a.coin : 0));
                }
                return new JSONObject().put("coin", a.coin).put("discount", setting("payDiscount", "10"))
                        .put("methods", methods);
            }
            case "/order/create":
                return createOrder(user(p), p, base, appKey, false);
            case "/order/query":
                return orderStatus(user(p), need(p, "orderID"), false);
            case "/user/center/coin/status":
                return orderStatus(user(p), need(p, "orderID"), true);
            default:
                return null;
        }
    }

    private JSONObject onlineConfig(String base) throws JSONException {
        JSONObject c = new JSONObject();
        for (String k : CONFIG_INT_KEYS) {
            if (!setting(k).isEmpty()) {
                c.put(k, Integer.parseInt(setting(k)));
            }
        }
        for (String k : CONFIG_STRING_KEYS) {
            if (settings.containsKey(k)) {
                String v = setting(k);
                c.put(k, v.startsWith("/") ? base + v : v);
            }
        }
        c.put("version", new JSONObject()
                .put("versionCode", Integer.parseInt(setting("version.versionCode")))
                .put("versionName", setting("version.versionName"))
                .put("url", setting("version.url"))
                .put("forceUpdate", Integer.parseInt(setting("version.forceUpdate", "0")))
                .put("versionDesc", setting("version.versionDesc")));
        return c;
    }

    // ---------------------------------------------------------------- accounts

    private Account newAccount(int type, String name, String deviceID) {
        Account a = new Account();
        a.uid = nextUid++;
        a.type = type;
        a.name = name;
        a.deviceID = deviceID;
        accounts.put(a.uid, a);
        return a;
    }

    private Account newPhoneAccount(String phone, String deviceID) {
        Account a = newAccount(PHONE, phone, deviceID);
        a.phone = phone;
        byPhone.put(phone, a);
        return a;
    }

    private JSONObject phoneLogin(String phone, boolean register, String deviceID) throws JSONException {
        Account a = byPhone.get(phone);
        boolean created = a == null;
        if (created) {
            if (!register) {
                throw new Fail(1, "phone not registered");
            }
            a = newPhoneAccount(phone, deviceID);
        }
        return userJson(a, created, newToken(a));
    }

    private JSONObject socialLogin(String kind, int type, String openID, String deviceID) throws JSONException {
        Account a = bySocial.get(kind + ":" + openID);
        boolean created = a == null;
        if (created) {
            a = newAccount(type, null, deviceID);
            a.name = kind + a.uid;
            a.social.put(kind, openID);
            bySocial.put(kind + ":" + openID, a);
        }
        return userJson(a, created, newToken(a));
    }

    private JSONObject socialBind(Account a, String kind, String openID) throws JSONException {
        Account owner = bySocial.get(kind + ":" + openID);
        if (owner != null && owner != a) {
            throw new Fail(1, "this " + kind + " account is bound to another account");
        }
        if (a.social.containsKey(kind) && !a.social.get(kind).equals(openID)) {
            throw new Fail(1, "another " + kind + " account is already bound");
        }
        a.social.put(kind, openID);
        bySocial.put(kind + ":" + openID, a);
        return userJson(a, false, newToken(a));
    }

    /** The WeChat app's auth code names the WeChat user it signed in; the same code gives the same openid. */
    private static String wxOpenID(String code) {
        return "wx_" + md5(code).substring(0, 24);
    }

    private Account user(Map<String, String> p) {
        String uid = need(p, "uid");
        Account a = null;
        try {
            a = accounts.get(Long.parseLong(uid));
        } catch (NumberFormatException e) {
            // not a uid of this server
        }
        if (a == null) {
            throw new Fail(1, "user not found");
        }
        return a;
    }

    private String newToken(Account a) {
        String token = randomHex(16);
        Token t = new Token();
        t.uid = a.uid;
        t.issuedSecs = nowSecs();
        tokens.put(token, t);
        return token;
    }

    private JSONObject userJson(Account a, boolean created, String token) throws JSONException {
        String loginName = a.username != null ? a.username : a.phone != null ? a.phone : a.name;
        return new JSONObject().put("uid", String.valueOf(a.uid)).put("name", a.name).put("loginName", loginName)
                .put("newAccount", created ? 1 : 0).put("needBind", a.phone == null ? 1 : 0)
                .put("needRealName", a.idCard == null ? 1 : 0).put("accountType", a.type).put("token", token)
                .put("age", a.age()).put("wxOpenID", a.social.containsKey("wx") ? a.social.get("wx") : "");
    }

    private void useSmsCode(String phone, String code) {
        if (!code.equals(smsCodes.get(phone))) {
            throw new Fail(1, "wrong sms code");
        }
        smsCodes.remove(phone);
    }

    /** Birth date of a valid 18-digit resident ID number (ISO 7064 check digit), else null. */
    private static LocalDate birthOf(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != Character.toUpperCase(id.charAt(17))) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- age limits and online time

    private boolean limited(Account a) {
        return "1".equals(setting("rnLimitState")) && a.age() < 18 && minorSecondsLeft() == 0;
    }

    /** Seconds left in the minors' play window now, 0 outside it. */
    private long minorSecondsLeft() {
        LocalDateTime now = LocalDateTime.now();
        boolean day = isHoliday(now.toLocalDate()) || Arrays.asList(setting("minorPlayDays").split("\\s*,\\s*"))
                .contains(String.valueOf(now.getDayOfWeek().getValue()));
        String[] hours = setting("minorPlayHours", "0-0").split("-");
        int from = Integer.parseInt(hours[0].trim());
        int to = Integer.parseInt(hours[1].trim());
        if (!day || now.getHour() < from || now.getHour() >= to) {
            return 0;
        }
        return Duration.between(now, now.toLocalDate().atTime(to % 24, 0)
                .plusDays(to >= 24 ? 1 : 0)).getSeconds();
    }

    private boolean isHoliday(LocalDate date) {
        return Arrays.asList(setting("holidays").split("\\s*,\\s*")).contains(date.toString());
    }

    /** Money paid this month (coin payments excluded: their money was counted at the top-up). */
    private long monthTotalPay(Account a) {
        LocalDate today = LocalDate.now();
        long total = 0;
        for (Order o : orders.values()) {
            if (o.uid == a.uid && o.status == 3 && o.payType != 4 && o.paidAt != null
                    && o.paidAt.getYear() == today.getYear() && o.paidAt.getMonth() == today.getMonth()) {
                total += o.payable;
            }
        }
        return total;
    }

    private Session session(Account a, String sessionID) {
        Session s = sessions.get(sessionID);
        if (s == null || s.uid != a.uid) {
            throw new Fail(1, "session not found");
        }
        return s;
    }

    private static JSONObject onlineInfo(Session s) throws JSONException {
        return new JSONObject().put("sessionID", s.sessionID).put("uid", s.uid).put("currTimeStamp", s.lastSecs);
    }

    // ---------------------------------------------------------------- orders

    private JSONObject createOrder(Account a, Map<String, String> p, String base, String appKey, boolean coinTopUp)
            throws JSONException {
        int payType = intParam(p, "payType");
        int price = intParam(p, "price");
        String productID = coinTopUp ? "coin" : need(p, "productID");
        if (!coinTopUp) {
            need(p, "productName");
        }
        if (price <= 0) {
            throw new Fail(1, "invalid price");
        }
        boolean sandbox = payType == 0 && !coinTopUp && "1".equals(setting("sandboxPay"));
        // The client adds the QR-code method itself on emulators, so type 8 is taken unlisted.
        if (!sandbox && !offered(payType, coinTopUp)) {
            throw new Fail(1, "pay type not supported: " + payType);
        }
        Order o = new Order();
        o.orderID = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", ++orderSeq % 10000);
        o.uid = a.uid;
        o.payType = payType;
        o.price = price;
        o.payable = price;
        o.coinTopUp = coinTopUp;
        o.params = new HashMap<String, String>(p);
        float discount = Float.parseFloat(setting("payDiscount", "10"));
        if (!coinTopUp && discount < 10f) {
            o.payable = Math.max(1, (int) Math.floor(price * discount / 10f));
        }
        if (coinTopUp) {
            o.coins = price / 10;
        }
        // A coin offset (costCoinNum coins worth costPrice) is debited now; an order it covers whole is paid by coin.
        long costCoin = p.containsKey("costCoinNum") ? Long.parseLong(p.get("costCoinNum")) : 0;
        if (!coinTopUp && costCoin > 0) {
            if (a.coin < costCoin) {
                throw new Fail(1, "not enough coin");
            }
            a.coin -= costCoin;
            o.payable = (int) Math.max(0, o.payable - Long.parseLong(p.get("costPrice")));
            if (o.payable == 0) {
                payType = o.payType = 4; // paid by coin below
            }
        }
        String page = base + "/page/pay?orderID=" + o.orderID + "&type=";
        o.payProvider = setting("payProvider." + payType, "direct");
        switch ("mihua".equals(o.payProvider) ? 0 : payType) {
            case 0: // MiHua's pay page, or a sandbox order
                if ("mihua".equals(o.payProvider)) {
                    o.orderData = new JSONObject().put("payUrl", page + "mihua").toString();
                }
                break;
            case 1:
            case 7: {
                // Alipay's order string, as the Alipay SDK's PayTask takes it.
                String biz = new JSONObject().put("out_trade_no", o.orderID).put("total_amount",
                        String.format("%.2f", o.payable / 100.0)).put("subject", productID).toString();
                // The sign here is random hex, not the RSA2 signature over these fields that
                // Alipay checks, so Alipay itself would refuse this order string.
                o.orderData = "app_id=" + setting("alipayAppID") + "&biz_content=" + enc(biz)
                        + "&charset=utf-8&method=alipay.trade.app.pay&notify_url=" + enc(base + "/pay/notify")
                        + "&sign_type=RSA2&timestamp=" + enc(LocalDateTime.now().format(
                        DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"))) + "&version=1.0&sign=" + randomHex(32);
                break;
            }
            case 3: {
                if (setting("wxAppID").isEmpty() || setting("wxMchID").isEmpty()) {
                    throw new Fail(1, "wechat pay not configured");
                }
                Map<String, String> req = new HashMap<String, String>();
                req.put("appId", setting("wxAppID"));
                req.put("partnerId", setting("wxMchID"));
                // This prepayId is made up here, whereas WeChat issues real ones from its
                // unified-order call and rejects any it did not issue.
                req.put("prepayId", "wx" + o.orderID + randomHex(4));
                req.put("packageValue", "Sign=WXPay");
                req.put("nonceStr", randomHex(16));
                req.put("timestamp", String.valueOf(nowSecs()));
                JSONObject d = new JSONObject(req);
                // WeChat's own pay-request sign covers the lowercase keys appid, partnerid,
                // prepayid, package, noncestr and timestamp with the merchant key; this one
                // applies the SignUtils recipe to these camelCase keys with the game's appKey.
                d.put("sign", sign(req, appKey));
                o.orderData = d.toString();
                break;
            }
            case 4: {
                long needCoin = (long) Math.ceil(o.payable / 10.0);
                if (a.coin < needCoin) {
                    throw new Fail(1, "not enough coin");
                }
                a.coin -= needCoin;
                o.status = 3;
                o.platformOrderID = "COIN" + o.orderID;
                o.paidAt = LocalDateTime.now();
                break;
            }
            case 6:
                o.orderData = new JSONObject().put("webUrl", page + "wxh5").put("referUrl", base)
                        .put("redirectUrl", base + "/page/paydone").toString();
                break;
            case 8:
                o.orderData = new JSONObject().put("webUrl", page + "qrcode").toString();
                break;
            default:
                break;
        }
        orders.put(o.orderID, o);
        return new JSONObject().put("orderID", o.orderID).put("productID", productID).put("realProductID", productID)
                .put("orderData", o.orderData).put("payType", o.payType).put("payProvider", o.payProvider);
    }

    private boolean offered(int payType, boolean coinTopUp) {
        if (payType == 8) {
            return true;
        }
        for (String m : setting("payMethods").split(",")) {
            Integer t = PAY_TYPES.get(m.trim());
            if (t != null && t == payType && !(coinTopUp && t == 4)) {
                return true;
            }
        }
        return false;
    }

    private JSONObject orderStatus(Account a, String orderID, boolean coinTopUp) throws JSONException {
        Order o = orders.get(orderID);
        if (o == null || o.uid != a.uid || o.coinTopUp != coinTopUp) {
            throw new Fail(1, "order not found");
        }
        return new JSONObject().put("orderID", o.orderID).put("platformOrderID", o.platformOrderID)
                .put("status", o.status);
    }

    // ---------------------------------------------------------------- pages

    private String page(String path, Map<String, String> p, String base) throws JSONException {
        switch (path) {
            case "/page/usercenter":
                return userCenterPage(p, base);
            case "/page/coin/create": {
                // The user-center page's top-up: signed in by its uid and token, not by sign.
                try {
                    Account a = user(p);
                    Token t = tokens.get(need(p, "token"));
                    if (t == null || t.uid != a.uid) {
                        throw new Fail(2, "token invalid or expired");
                    }
                    String appKey = setting("app." + p.get("appID"));
                    JSONObject data = createOrder(a, p, base, appKey, true);
                    return new JSONObject().put("code", 0).put("msg", "success").put("data", data).toString();
                } catch (Fail f) {
                    return new JSONObject().put("code", f.code).put("msg", f.getMessage()).toString();
                }
            }
            case "/page/protocol/user":
                return html("用户协议", "<p>使用本游戏及其账号服务，即表示您同意遵守本用户协议。</p>");
            case "/page/protocol/privacy":
                return html("隐私政策", "<p>我们仅收集提供登录、实名认证与支付服务所必需的信息。</p>");
            case "/page/pay": {
                Order o = orders.get(p.get("orderID"));
                if (o == null) {
                    return html("支付", "<p>订单不存在</p>");
                }
                return html("支付", "<p>订单号：" + esc(o.orderID) + "</p><p>商品："
                        + esc(o.params.containsKey("productName") ? o.params.get("productName") : "平台币")
                        + "</p><p>金额：" + String.format("%.2f", o.payable / 100.0) + " 元</p>"
                        + "<p>支付方式：" + esc(p.get("type")) + "</p>"
                        + "<p>状态：" + (o.status == 3 ? "已支付" : "未支付") + "</p>"
                        + "<button onclick=\"if(window.platform){platform.payResult();}\">完成</button>");
            }
            case "/page/paydone":
                return html("支付", "<p>支付流程结束</p><script>if(window.platform){platform.payResult();}</script>");
            default:
                return null;
        }
    }

    private String userCenterPage(Map<String, String> p, String base) {
        Account a = null;
        Token t = tokens.get(p.get("token"));
        if (t != null && String.valueOf(t.uid).equals(p.get("uid"))) {
            a = accounts.get(t.uid);
        }
        if (a == null) {
            return html("用户中心", "<p>登录已失效，请重新登录</p>"
                    + "<button onclick=\"UGUserCenter.switchAccount()\">切换账号</button>");
        }
        String uid = String.valueOf(a.uid);
        StringBuilder sb = new StringBuilder();
        sb.append("<p>账号：").append(esc(a.name)).append("（UID ").append(uid).append("）</p>");
        sb.append("<p>手机：").append(a.phone == null ? "未绑定" : esc(a.phone)).append("</p>");
        sb.append("<p>实名：").append(a.idCard == null ? "未认证" : "已认证").append("</p>");
        sb.append("<p><label><input type=\"checkbox\" id=\"autoLogin\"")
                .append("1".equals(p.get("autoLogin")) ? " checked" : "")
                .append(" onchange=\"UGUserCenter.switchAutoLogin(this.checked)\">自动登录</label></p>");
        sb.append("<button onclick=\"UGUserCenter.switchFloatView(true)\">隐藏悬浮球</button>");
        for (String kind : new String[]{"wx", "qq", "tap"}) {
            if (!a.social.containsKey(kind)) {
                sb.append("<button onclick=\"UGUserCenter.bindSocialAccount('").append(kind).append("','")
                        .append(uid).append("')\">绑定 ").append(kind).append("</button>");
            }
        }
        sb.append("<button onclick=\"UGUserCenter.showWebView('用户协议','").append(base)
                .append("/page/protocol/user')\">用户协议</button>");
        sb.append("<button onclick=\"UGUserCenter.showWebView('隐私政策','").append(base)
                .append("/page/protocol/privacy')\">隐私政策</button>");
        if ("1".equals(p.get("coinSupport"))) {
            sb.append("<p>平台币：<span id=\"coin\">").append(a.coin).append("</span></p>");
            sb.append("<button onclick=\"topUp(3, 600)\">充值 6 元</button>");
            sb.append("<script>function topUp(payType, price){var x=new XMLHttpRequest();")
                    .append("x.open('GET','/page/coin/create?uid=").append(uid).append("&token=")
                    .append(enc(p.get("token"))).append("&appID=").append(enc(p.get("appID")))
                    .append("&payType='+payType+'&price='+price);x.onload=function(){var r=JSON.parse(x.responseText);")
                    .append("if(r.code==0){UGUserCenter.pay(r.data.payType,r.data.orderID,r.data.orderData,")
                    .append("r.data.payProvider);}else{alert(r.msg);}};x.send();}")
                    .append("function onPlatformPaySuccess(){location.reload();}</script>");
        }
        sb.append("<button onclick=\"UGUserCenter.switchAccount()\">切换账号</button>");
        return html("用户中心", sb.toString());
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
                + "content=\"width=device-width\"><title>" + title + "</title></head><body><h3>" + title + "</h3>"
                + body + "</body></html>";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String enc(String s) {
        return s == null ? "" : URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- small helpers

    private String setting(String key) {
        return setting(key, "");
    }

    private String setting(String key, String fallback) {
        String v = settings.getProperty(key);
        return v == null || v.trim().isEmpty() ? fallback : v.trim();
    }

    private static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isEmpty()) {
            throw new Fail(1, "missing param: " + key);
        }
        return v;
    }

    private static int intParam(Map<String, String> p, String key) {
        try {
            return Integer.parseInt(need(p, key));
        } catch (NumberFormatException e) {
            throw new Fail(1, "invalid param: " + key);
        }
    }

    private static long nowSecs() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
