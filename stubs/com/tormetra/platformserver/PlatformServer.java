// Stand-in for the SDK's platform server (its sign-in and billing service, MDApiMethod.BASE_URL),
// which can't be had here. A small HTTP server on 127.0.0.1 (an ephemeral port) holding its state
// in memory: it checks MDHttpUtil's signature, keeps accounts, sessions, SMS codes, tokens and
// orders, answers {"code":200,"msg":..,"data":{..}} as the SDK's callers read it (other codes with
// a msg on refusal), serves the pay and result pages, and also WeChat's two OAuth calls
// (/sns/oauth2/access_token, /sns/userinfo). Nothing is sent anywhere: SMS codes and payments are
// read and made by the tests' own calls (lastCode, markPaid).
package com.tormetra.platformserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import org.json.JSONException;
import org.json.JSONObject;

public class PlatformServer {
    /** A refusal: answered as {"code": code, "msg": msg}. */
    private static final class Refused extends RuntimeException {
        final int code;

        Refused(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Route {
        Object answer(Map<String, String> p) throws JSONException; // a JSONObject, or a String of HTML
    }

    private static final class Account {
        String uuid, userName, type, platformUserName = "", password = "", mobile = "", realName = "",
                idCard = "", nickname = "", headimg = "", openid = "";
        int balance;
    }

    /** Signed with game_secret; every other path with game_key. */
    private static final Set<String> SECRET_PATHS = Set.of("/order/android/recentstatus",
            "/order/android/resultpage", "/order/android/paypage");

    private final String gameId, gameKey, gameSecret;
    private final String qqAppId = "1106" + digits(6), qqAppKey = hex(16);
    private final String weixinAppId = "wx" + hex(16), weixinAppSecret = hex(32);
    private final String alipayAppId = "2021" + digits(12);
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>(); // ssid -> uuid
    private final Map<String, String> codes = new HashMap<>(), lastCodes = new HashMap<>(); // mobile -> code
    private final Map<String, String[]> tokens = new HashMap<>(); // token -> {kind, subject}
    private final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private final Map<String, JSONObject> weixinTokens = new HashMap<>(); // access_token -> user
    private final List<String> requests = new ArrayList<>(), feedback = new ArrayList<>(), roles = new ArrayList<>();
    private final List<Map<String, String>> shareLogs = new ArrayList<>(), appStatus = new ArrayList<>();
    private String qqOpen = "1", weixinOpen = "1", adStatOpen = "0";
    private int forceUpdate, seq;
    private long lastExpire;
    private String lastOrderId;
    private HttpServer server;

    public PlatformServer(String gameId, String gameKey, String gameSecret) {
        this.gameId = gameId;
        this.gameKey = gameKey;
        this.gameSecret = gameSecret;
        routes.put("/android/common/inits", p -> ok("成功", new JSONObject().put("game_other_cfg", new JSONObject()
                .put("qq_open", qqOpen).put("weixin_open", weixinOpen).put("ad_stat_open", adStatOpen)
                .put("qq_app", encode(qqAppId)).put("qq_app_key", encode(qqAppKey))
                .put("weixin_app", encode(weixinAppId)).put("weixin_app_key", encode(weixinAppSecret))
                .put("ad_stat_app_key", encode("reyun" + hex(8))))));
        routes.put("/android/user/activate", p -> ok("激活成功", null));
        routes.put("/android/user/gettime", p -> ok("成功", new JSONObject().put("time", System.currentTimeMillis() / 1000)));
        routes.put("/user/version/check", p -> ok("成功", new JSONObject().put("forceUpdate", forceUpdate)
                .put("versionName", "2.0.0").put("downloadUrl", getBaseUrl() + "/download/game-2.0.0.apk")
                .put("content", "1. 修复已知问题\n2. 优化游戏体验")));
        routes.put("/android/user/play", p -> loginAnswer(newAccount("tourist"), "试玩账号创建成功"));
        routes.put("/android/user/login", p -> loginAnswer(session(p), "登录成功"));
        routes.put("/android/user/info", p -> ok("成功", profileOf(session(p))));
        routes.put("/android/username/login", this::usernameLogin);
        routes.put("/android/username/reg", this::usernameRegister);
        routes.put("/android/mobile/send", p -> {
            String mobile = mobile(p.get("mobile"));
            String code = digits(6);
            codes.put(mobile, code);
            lastCodes.put(mobile, code);
            return ok("验证码已发送", null);
        });
        routes.put("/android/mobile/reg", p -> {
            String mobile = unregistered(p.get("mobile"));
            verify(mobile, p.get("code"), true);
            Account a = touristOrNew(p.get("uuid"), "mobile");
            a.mobile = a.platformUserName = mobile;
            return loginAnswer(a, "注册成功");
        });
        routes.put("/android/mobile/login", p -> {
            String mobile = mobile(p.get("mobile"));
            verify(mobile, p.get("code"), true);
            Account a = byMobile(mobile);
            if (a == null) {
                a = touristOrNew(p.get("uuid"), "mobile");
                a.mobile = mobile; // a code-only phone account has no login name until it sets a password
            }
            return loginAnswer(a, "登录成功");
        });
        routes.put("/android/mobile/newreg_step1", p -> {
            String mobile = unregistered(p.get("mobile"));
            verify(mobile, p.get("code"), true);
            return ok("验证成功", new JSONObject().put("token", token("reg", mobile)));
        });
        routes.put("/android/mobile/newreg_step2", p -> {
            String mobile = unregistered(p.get("mobile"));
            String password = required(p, "password", "密码不能为空");
            useToken(p.get("token"), "reg", mobile);
            Account a = touristOrNew(p.get("uuid"), "mobile");
            a.mobile = a.platformUserName = mobile;
            a.password = password;
            JSONObject answer = loginAnswer(a, "注册成功");
            answer.getJSONObject("data").put("token", token("real", a.uuid));
            return answer;
        });
        routes.put("/android/user/check", p -> {
            Account a = byName(required(p, "user", "账号不能为空"));
            if (a == null) throw new Refused(404, "账号不存在");
            if (!empty(p.get("code"))) verify(a.mobile, p.get("code"), true);
            return ok("验证通过", null);
        });
        routes.put("/android/qq/login", p -> {
            String openid = p.get("unionid");
            if (empty(openid) || empty(p.get("access_token"))) throw new Refused(401, "QQ授权失败，请重试");
            return thirdPartyLogin("qq", openid, p, optJson(p.get("extra")).optString("nickname", "QQ玩家"), "");
        });
        routes.put("/android/weixin/login", p -> {
            JSONObject wx = weixinTokens.get(p.get("access_token"));
            if (wx == null || !wx.optString("openid").equals(p.get("openid"))) throw new Refused(401, "微信授权已失效，请重新授权");
            String nickname = empty(p.get("nickname")) ? wx.optString("nickname") : p.get("nickname");
            return thirdPartyLogin("weixin", wx.optString("unionid"), p, nickname, wx.optString("headimgurl"));
        });
        routes.put("/android/username/mobilecheck", p -> ok("成功", new JSONObject().put("mobile", named(p).mobile)));
        routes.put("/android/username/findpwd", p -> {
            Account a = named(p);
            return ok("验证成功", new JSONObject().put("pwd_token", pwdToken(a, p.get("code"))));
        });
        routes.put("/android/username/newfindpwd", p -> {
            Account a = bySsid(p);
            return ok("验证成功", new JSONObject().put("pwd_token", pwdToken(a, p.get("code"))));
        });
        routes.put("/android/username/setpwd", p -> {
            Account a = named(p);
            String password = required(p, "new_password", "新密码不能为空");
            useToken(p.get("pwd_token"), "pwd", a.uuid);
            a.password = password;
            return loginAnswer(a, "密码重置成功");
        });
        routes.put("/android/username/newsetpwd", p -> {
            Account a = session(p);
            String password = required(p, "new_password", "新密码不能为空");
            useToken(p.get("pwd_token"), "pwd", a.uuid);
            a.password = password;
            return ok("密码设置成功", null);
        });
        routes.put("/android/user/changepwd", p -> {
            Account a = session(p);
            if (empty(a.password) || !a.password.equals(p.get("old_password"))) throw new Refused(401, "原密码错误");
            a.password = required(p, "new_password", "新密码不能为空");
            return ok("密码修改成功", null);
        });
        routes.put("/android/user/checkpwd", p -> {
            Account a = bySsid(p);
            if (empty(a.password) || !a.password.equals(p.get("password"))) throw new Refused(401, "密码错误");
            return ok("密码正确", null);
        });
        routes.put("/android/user/setpwd", p -> {
            Account a = session(p);
            a.password = required(p, "password", "密码不能为空");
            if (empty(a.platformUserName)) a.platformUserName = a.userName;
            return ok("密码设置成功", new JSONObject().put("platformUserName", a.platformUserName));
        });
        routes.put("/android/mobile/verify", p -> {
            Account a = session(p);
            if (empty(a.mobile) || !a.mobile.equals(p.get("mobile"))) throw new Refused(400, "手机号与账号绑定的手机号不一致");
            verify(a.mobile, p.get("code"), true);
            return ok("验证成功", new JSONObject().put("token", token("real", a.uuid)));
        });
        routes.put("/android/user/changerealinfo", p -> {
            Account a = session(p);
            String name = required(p, "name", "姓名不能为空");
            String idCard = required(p, "idcard", "身份证号不能为空");
            if (!idCard.matches("\\d{17}[\\dXx]|\\d{15}")) throw new Refused(400, "身份证号格式不正确");
            // QQ and WeChat accounts have no phone to verify: the user centre sends them without a token
            if (!"qq".equals(a.type) && !"weixin".equals(a.type)) useToken(p.get("token"), "real", a.uuid);
            a.realName = name;
            a.idCard = idCard;
            return ok("实名信息已更新", null);
        });
        routes.put("/android/mobile/bind", p -> {
            Account a = session(p);
            if (!empty(a.mobile)) throw new Refused(400, "该账号已绑定手机");
            String mobile = unregistered(p.get("mobile"));
            verify(mobile, p.get("code"), true);
            a.mobile = mobile;
            return ok("绑定成功", null);
        });
        routes.put("/android/mobile/change", p -> {
            Account a = session(p);
            if (empty(a.mobile) || !a.mobile.equals(p.get("old_mobile"))) throw new Refused(400, "原手机号不正确");
            String mobile = unregistered(p.get("new_mobile"));
            verify(a.mobile, p.get("old_code"), false);
            verify(mobile, p.get("new_code"), false);
            codes.remove(a.mobile);
            codes.remove(mobile);
            if (a.platformUserName.equals(a.mobile)) a.platformUserName = mobile;
            a.mobile = mobile;
            return ok("手机号更换成功", null);
        });
        routes.put("/user/mobile/bind", p -> {
            String mobile = mobile(p.get("mobile"));
            verify(mobile, p.get("code"), false);
            Account a = byMobile(mobile);
            if (a != null && !"1".equals(p.get("confirm"))) throw new Refused(409, "该手机号已绑定其他账号，确认后将登录该账号");
            if (a == null) {
                a = accounts.get(p.get("uuid"));
                if (a == null) throw new Refused(404, "账号不存在");
                a.mobile = mobile;
            }
            codes.remove(mobile);
            return loginAnswer(a, "操作成功");
        });
        routes.put("/user/suggest/post", p -> {
            if (!accounts.containsKey(p.get("uuid"))) throw new Refused(404, "账号不存在");
            feedback.add(required(p, "suggest", "反馈内容不能为空"));
            return ok("感谢您的反馈", null);
        });
        routes.put("/user/user/record", p -> {
            Account a = session(p);
            if (!Set.of("1", "2", "3").contains(p.get("status"))) throw new Refused(400, "状态错误");
            appStatus.add(Map.of("uuid", a.uuid, "status", p.get("status")));
            return ok("记录成功", null);
        });
        routes.put("/android/user/createRole", p -> {
            session(p);
            roles.add(required(p, "role_name", "角色名不能为空"));
            return ok("角色创建成功", null);
        });
        routes.put("/android/common/sharelog", p -> {
            session(p);
            shareLogs.add(new TreeMap<>(p));
            return ok("分享记录成功", null);
        });
        routes.put("/order/android/paypage", this::payPage);
        routes.put("/order/android/recentstatus", p -> {
            Account a = session(p);
            JSONObject order = orders.get(p.get("order_id"));
            if (order == null || !order.optString("uuid").equals(a.uuid)) throw new Refused(404, "订单不存在");
            return ok("成功", new JSONObject().put("status", order.getInt("status")));
        });
        routes.put("/order/android/resultpage", p -> {
            Account a = session(p);
            String orderId = "";
            for (JSONObject o : orders.values()) if (o.optString("uuid").equals(a.uuid)) orderId = o.optString("order_id");
            return page("支付结果", "<input type=\"hidden\" id=\"pay_order_id\" value=\"" + esc(orderId) + "\">"
                    + "<div id=\"status\" data-status=\"" + esc(p.get("status")) + "\"><h3>" + esc(p.get("msg_title"))
                    + "</h3><p>" + esc(p.get("msg")) + "</p></div>"
                    + "<button id=\"done\" onclick=\"window.MDGameSdkApp.closeWindow(1)\">完成</button>"
                    + "<script>window.MDJsExtend.set('paydone', '1');</script>");
        });
    }

    // ---- lifecycle ----

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    /** "http://127.0.0.1:PORT" once started. */
    public synchronized String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    // ---- test hooks ----

    /** Registers a user-name account (as /android/username/reg does); returns its uuid. */
    public synchronized String addUser(String name, String password) {
        return addUser(name, password, "");
    }

    /** The same with a bound phone ("" for none). */
    public synchronized String addUser(String name, String password, String mobile) {
        if (byName(name) != null) throw new IllegalArgumentException("taken: " + name);
        Account a = newAccount("username");
        a.platformUserName = name;
        a.password = password;
        a.mobile = mobile == null ? "" : mobile;
        return a.uuid;
    }

    /** The last SMS code made for this phone (null if none), used or not. */
    public synchronized String lastCode(String mobile) {
        return lastCodes.get(mobile);
    }

    /** Marks an order paid: recentstatus answers 0 from now on. */
    public synchronized void markPaid(String orderId) {
        setOrderStatus(orderId, 0);
    }

    /** Sets the status recentstatus answers (1 unpaid, 0 paid, 6 let the client decide, ...). */
    public synchronized void setOrderStatus(String orderId, int status) {
        JSONObject order = orders.get(orderId);
        if (order == null) throw new IllegalArgumentException("no order " + orderId);
        put(order, "status", status);
    }

    /** The order id of the last pay page served (null if none). */
    public synchronized String lastOrderId() {
        return lastOrderId;
    }

    /** A copy of an order: order_id, game_order_id, uuid, server_id, role_name, pay_money, desc,
     *  extra, status, alipay (what the page hands to aliPayOnclick), weixinpay (to weixinPayOnclick). */
    public synchronized JSONObject order(String orderId) {
        JSONObject order = orders.get(orderId);
        return order == null ? null : copy(order);
    }

    /** The /android/user/info data of an account (null if none). */
    public synchronized JSONObject profile(String uuid) {
        Account a = accounts.get(uuid);
        return a == null ? null : profileOf(a);
    }

    /** The uuid of the account with this user name or phone (null if none). */
    public synchronized String uuidOf(String nameOrMobile) {
        Account a = byName(nameOrMobile);
        return a == null ? null : a.uuid;
    }

    public synchronized String passwordOf(String uuid) {
        Account a = accounts.get(uuid);
        return a == null ? null : a.password;
    }

    public synchronized void setBalance(String uuid, int balance) {
        accounts.get(uuid).balance = balance;
    }

    /** Ends every session of an account: its uuid/ssid pairs are refused from now on. */
    public synchronized void dropSessions(String uuid) {
        sessions.values().removeIf(uuid::equals);
    }

    /** The game_other_cfg open flags that /android/common/inits answers (defaults "1", "1", "0"). */
    public synchronized void setOpenFlags(String qqOpen, String weixinOpen, String adStatOpen) {
        this.qqOpen = qqOpen;
        this.weixinOpen = weixinOpen;
        this.adStatOpen = adStatOpen;
    }

    /** What /user/version/check answers as forceUpdate (0 none, 1 optional, 2 forced; default 0). */
    public synchronized void setForceUpdate(int forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    /** Does WeChat's /sns/oauth2/access_token for a code: the same answer, a live access_token. */
    public synchronized JSONObject weixinAuth(String code) {
        return weixinToken(code);
    }

    /** Every path received, in order (signed or not, refused or not). */
    public synchronized List<String> requests() { return new ArrayList<>(requests); }
    public synchronized int requestCount(String path) {
        return (int) requests.stream().filter(path::equals).count();
    }
    public synchronized List<String> feedback() { return new ArrayList<>(feedback); }
    public synchronized List<String> roles() { return new ArrayList<>(roles); }
    /** Each /android/common/sharelog request's parameters (app, position, type, status, title, ...). */
    public synchronized List<Map<String, String>> shareLogs() { return new ArrayList<>(shareLogs); }
    /** Each /user/user/record: {uuid, status}. */
    public synchronized List<Map<String, String>> appStatus() { return new ArrayList<>(appStatus); }

    // ---- dispatch ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        if ("POST".equals(ex.getRequestMethod())) {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!body.isEmpty()) raw = body;
        }
        Object answer;
        int status = 200;
        synchronized (this) {
            requests.add(path);
            Map<String, String> p = parse(raw);
            try {
                if (path.startsWith("/sns/")) {
                    answer = weixin(path, p);
                } else if (!routes.containsKey(path)) {
                    status = 404;
                    answer = new JSONObject().put("code", 404).put("msg", "接口不存在");
                } else {
                    checkSign(path, p);
                    answer = routes.get(path).answer(p);
                }
            } catch (Refused r) {
                answer = refusal(r.code, r.getMessage());
            } catch (JSONException | RuntimeException e) {
                status = 500;
                answer = refusal(500, "服务器错误: " + e);
            }
        }
        boolean html = answer instanceof String;
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> p = new TreeMap<>();
        if (raw == null || raw.isEmpty()) return p;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return p;
    }

    /** MDHttpUtil's signature: md5(name=value&... in name order, raw values, without sign) + key. */
    private void checkSign(String path, Map<String, String> p) {
        String sign = p.remove("sign");
        if (!gameId.equals(p.get("game_id"))) throw new Refused(403, "游戏ID错误");
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, String> e : p.entrySet()) {
            signed.append(signed.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        String key = SECRET_PATHS.contains(path) ? gameSecret : gameKey;
        if (sign == null || !sign.equals(md5(signed + key))) throw new Refused(403, "签名错误");
        p.remove("game_id");
        p.remove("ucode");
    }

    // ---- answers ----

    private static JSONObject ok(String msg, JSONObject data) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 200).put("msg", msg);
        return data == null ? answer : answer.put("data", data);
    }

    private static JSONObject refusal(int code, String msg) {
        JSONObject answer = new JSONObject();
        put(answer, "code", code);
        put(answer, "msg", msg);
        return answer;
    }

    private JSONObject profileOf(Account a) {
        JSONObject data = new JSONObject();
        put(data, "uuid", a.uuid);
        put(data, "platformUserName", a.platformUserName);
        put(data, "userName", a.userName);
        put(data, "mobile", a.mobile);
        put(data, "hasMobile", empty(a.mobile) ? 0 : 1);
        put(data, "hasRealInfo", empty(a.idCard) ? 0 : 1);
        put(data, "realName", a.realName);
        put(data, "idCard", a.idCard);
        put(data, "balance", a.balance);
        put(data, "showNameType", a.type);
        put(data, "showName", switch (a.type) {
            case "qq", "weixin" -> a.nickname;
            case "mobile" -> a.mobile.isEmpty() ? a.platformUserName : a.mobile;
            case "tourist" -> "游客" + a.userName.substring(2);
            default -> a.platformUserName;
        });
        put(data, "headimg", a.headimg);
        put(data, "nickname", a.nickname);
        return data;
    }

    /** A login: a fresh ssid for the account, with its profile. */
    private JSONObject loginAnswer(Account a, String msg) throws JSONException {
        String ssid = hex(32);
        sessions.put(ssid, a.uuid);
        // ms, 30 days ahead, strictly rising so the latest login always has the latest expireTime
        lastExpire = Math.max(System.currentTimeMillis() + 30L * 24 * 3600 * 1000, lastExpire + 1);
        return ok(msg, profileOf(a).put("ssid", ssid).put("expireTime", lastExpire));
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
                + body + "</body></html>";
    }

    // ---- jobs ----

    private Object usernameLogin(Map<String, String> p) throws JSONException {
        String name = required(p, "platform_user_name", "账号不能为空");
        String password = required(p, "password", "密码不能为空");
        Account a = byName(name);
        if (a == null) throw new Refused(404, "账号不存在");
        if (empty(a.password) || !a.password.equals(password)) throw new Refused(401, "账号或密码错误");
        return loginAnswer(a, "登录成功");
    }

    private Object usernameRegister(Map<String, String> p) throws JSONException {
        String name = required(p, "platform_user_name", "用户名不能为空");
        String password = required(p, "password", "密码不能为空");
        if (Character.isDigit(name.charAt(0))) throw new Refused(400, "用户名不能以数字开头");
        if (byName(name) != null) throw new Refused(400, "该用户名已被注册");
        Account a = touristOrNew(p.get("uuid"), "username");
        a.platformUserName = name;
        a.password = password;
        return loginAnswer(a, "注册成功");
    }

    /** QQ or WeChat: the account of that open id, made on first sight (binding a tourist uuid if sent). */
    private Object thirdPartyLogin(String type, String openid, Map<String, String> p, String nickname, String headimg)
            throws JSONException {
        Account a = null;
        for (Account x : accounts.values()) if (x.type.equals(type) && x.openid.equals(openid)) a = x;
        if (a == null) {
            a = touristOrNew(p.get("uuid"), type);
            a.openid = openid;
        }
        a.nickname = nickname;
        if (!empty(headimg)) a.headimg = headimg;
        return loginAnswer(a, "登录成功");
    }

    private String pwdToken(Account a, String code) {
        if (empty(a.mobile)) throw new Refused(400, "该账号未绑定手机，请联系客服");
        verify(a.mobile, code, true);
        return token("pwd", a.uuid);
    }

    private Object payPage(Map<String, String> p) throws JSONException {
        Account a = session(p);
        String gameOrderId = required(p, "game_order_id", "订单号不能为空");
        double money;
        try {
            money = Double.parseDouble(p.get("pay_money"));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (!(money > 0)) throw new Refused(400, "支付金额错误");
        JSONObject order = null;
        for (JSONObject o : orders.values()) {
            if (o.optString("game_order_id").equals(gameOrderId) && o.optString("uuid").equals(a.uuid)) order = o;
        }
        if (order == null) {
            String id = String.format("LD%d%04d", System.currentTimeMillis() / 1000, ++seq);
            String amount = String.format(java.util.Locale.ROOT, "%.2f", money);
            String desc = p.getOrDefault("desc", "");
            order = new JSONObject().put("order_id", id).put("game_order_id", gameOrderId).put("uuid", a.uuid)
                    .put("server_id", p.getOrDefault("server_id", "")).put("role_name", p.getOrDefault("role_name", ""))
                    .put("pay_money", amount).put("desc", desc).put("extra", p.getOrDefault("extra", ""))
                    .put("status", 1);
            String biz = new JSONObject().put("out_trade_no", id).put("total_amount", amount)
                    .put("subject", desc.isEmpty() ? "游戏充值" : desc).toString();
            String ali = "app_id=" + alipayAppId + "&biz_content=" + biz + "&charset=utf-8&method=alipay.trade.app.pay"
                    + "&sign_type=MD5&version=1.0";
            // Signed with MD5 and the game secret, with values not URL-encoded; Alipay signs
            // app-pay strings with RSA or RSA2 keys, so only the stub PayTask, which never reads
            // orderInfo, can take this string.
            order.put("alipay", ali + "&sign=" + md5(ali + gameSecret));
            Map<String, String> wx = new TreeMap<>(Map.of("appid", weixinAppId, "partnerid", "1900" + gameId,
                    "prepayid", "wx" + id, "noncestr", hex(16), "timestamp", "" + System.currentTimeMillis() / 1000,
                    "package", "Sign=WXPay"));
            StringBuilder signed = new StringBuilder();
            wx.forEach((k, v) -> signed.append(k).append('=').append(v).append('&'));
            // This is the MD5 scheme of a WeChat Pay app request (pairs in name order, then key=,
            // upper-cased). Here the key is the app secret, whereas WeChat Pay uses the merchant's
            // API key. The prepayid is also made up here, where WeChat Pay takes it from a unified
            // order.
            wx.put("sign", md5(signed + "key=" + weixinAppSecret).toUpperCase());
            order.put("weixinpay", new JSONObject(wx).toString());
            orders.put(id, order);
        }
        String id = order.getString("order_id");
        lastOrderId = id;
        return page("支付中心", "<input type=\"hidden\" id=\"pay_order_id\" value=\"" + esc(id) + "\">"
                + "<h3>订单号 <span id=\"order_id\">" + esc(id) + "</span></h3>"
                + "<p>商品: " + esc(order.optString("desc")) + "</p><p>角色: " + esc(order.optString("role_name"))
                + " (区服 " + esc(order.optString("server_id")) + ")</p><p>金额: ¥<span id=\"pay_money\">"
                + esc(order.optString("pay_money")) + "</span></p><p>状态: " + (order.getInt("status") == 0 ? "已支付" : "待支付") + "</p>"
                + "<button id=\"alipay\" onclick=\"window.MDGameSdkApp.aliPayOnclick(alipay)\">支付宝支付</button>"
                + "<button id=\"weixinpay\" onclick=\"window.MDGameSdkApp.weixinPayOnclick(weixinpay)\">微信支付</button>"
                + "<script>var orderId = " + JSONObject.quote(id) + ";\nvar alipay = " + JSONObject.quote(order.getString("alipay"))
                + ";\nvar weixinpay = " + JSONObject.quote(order.getString("weixinpay")) + ";\n"
                + "window.onload = function () { if (window.MDGameSdkApp) window.MDGameSdkApp.setOrderId(orderId); };</script>");
    }

    /** WeChat's own API (not signed; WeChat's error form {"errcode","errmsg"}). */
    private JSONObject weixin(String path, Map<String, String> p) throws JSONException {
        if (path.equals("/sns/oauth2/access_token")) {
            if (!weixinAppId.equals(p.get("appid"))) return wxError(40013, "invalid appid");
            if (!weixinAppSecret.equals(p.get("secret"))) return wxError(40125, "invalid appsecret");
            if (!"authorization_code".equals(p.get("grant_type"))) return wxError(40002, "invalid grant_type");
            if (empty(p.get("code"))) return wxError(40029, "invalid code");
            return weixinToken(p.get("code"));
        }
        if (path.equals("/sns/userinfo")) {
            JSONObject user = weixinTokens.get(p.get("access_token"));
            if (user == null) return wxError(40001, "invalid credential, access_token is invalid or not latest");
            if (!user.optString("openid").equals(p.get("openid"))) return wxError(40003, "invalid openid");
            return copy(user);
        }
        return wxError(40066, "invalid url");
    }

    /** The WeChat user of a code is fixed by the code, so the same code signs in the same user. */
    private JSONObject weixinToken(String code) {
        // Any non-empty code is taken any number of times, and each call makes a new token that
        // never expires here despite expires_in. WeChat takes a code once and ends an access_token
        // after expires_in seconds.
        String token = hex(32);
        JSONObject user = new JSONObject();
        put(user, "openid", "o" + md5("openid" + code).substring(0, 27));
        put(user, "unionid", "u" + md5("unionid" + code).substring(0, 27));
        put(user, "nickname", "微信玩家" + code);
        put(user, "sex", 1);
        put(user, "province", "广东");
        put(user, "city", "广州");
        put(user, "country", "中国");
        // This points at this server, which answers 404 for /headimg/ paths; WeChat's headimgurl
        // links a real picture.
        put(user, "headimgurl", getBaseUrl() + "/headimg/" + user.optString("openid") + ".png");
        weixinTokens.put(token, user);
        JSONObject answer = new JSONObject();
        put(answer, "access_token", token);
        put(answer, "expires_in", 7200);
        put(answer, "refresh_token", hex(32));
        put(answer, "openid", user.optString("openid"));
        put(answer, "scope", "snsapi_userinfo");
        put(answer, "unionid", user.optString("unionid"));
        return answer;
    }

    private static JSONObject wxError(int code, String msg) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", msg);
    }

    // ---- state helpers ----

    private Account newAccount(String type) {
        Account a = new Account();
        a.uuid = hex(16);
        a.userName = "ld" + (100000 + accounts.size() + 1);
        a.type = type;
        accounts.put(a.uuid, a);
        return a;
    }

    /** The tourist account a bind names by uuid (it takes the new type), or a new account. */
    private Account touristOrNew(String uuid, String type) {
        if (empty(uuid)) return newAccount(type);
        Account a = accounts.get(uuid);
        if (a == null || !a.type.equals("tourist")) throw new Refused(400, "游客账号不存在或已绑定");
        a.type = type;
        return a;
    }

    /** The account of a uuid/ssid pair. */
    private Account session(Map<String, String> p) {
        String uuid = p.get("uuid");
        if (empty(uuid) || !uuid.equals(sessions.get(p.get("ssid")))) throw new Refused(401, "登录已失效，请重新登录");
        return accounts.get(uuid);
    }

    /** The account of an ssid (a uuid, when sent, must match). */
    private Account bySsid(Map<String, String> p) {
        String uuid = sessions.get(p.get("ssid"));
        if (uuid == null || (!empty(p.get("uuid")) && !uuid.equals(p.get("uuid")))) throw new Refused(401, "登录已失效，请重新登录");
        return accounts.get(uuid);
    }

    private Account byName(String nameOrMobile) {
        if (empty(nameOrMobile)) return null;
        for (Account a : accounts.values()) if (a.platformUserName.equals(nameOrMobile)) return a;
        return byMobile(nameOrMobile);
    }

    private Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (!empty(mobile) && a.mobile.equals(mobile)) return a;
        return null;
    }

    private Account named(Map<String, String> p) {
        Account a = byName(required(p, "platform_user_name", "账号不能为空"));
        if (a == null) throw new Refused(404, "账号不存在");
        return a;
    }

    private static String mobile(String mobile) {
        if (empty(mobile)) throw new Refused(400, "手机号不能为空");
        if (!mobile.matches("1\\d{10}")) throw new Refused(400, "手机号格式不正确");
        return mobile;
    }

    private String unregistered(String mobile) {
        if (byMobile(mobile(mobile)) != null) throw new Refused(400, "该手机号已注册或已绑定其他账号");
        return mobile;
    }

    /** Checks the SMS code sent to a phone; a used code is gone. */
    private void verify(String mobile, String code, boolean use) {
        if (empty(code)) throw new Refused(400, "验证码不能为空");
        if (empty(mobile) || !code.equals(codes.get(mobile))) throw new Refused(400, "验证码错误或已过期");
        if (use) codes.remove(mobile);
    }

    private String token(String kind, String subject) {
        String token = hex(32);
        tokens.put(token, new String[] {kind, subject});
        return token;
    }

    /** A token works once, for its own kind and subject (phone or uuid). */
    private void useToken(String token, String kind, String subject) {
        String[] t = token == null ? null : tokens.get(token);
        if (t == null || !t[0].equals(kind) || !t[1].equals(subject)) throw new Refused(400, "验证已失效，请重新获取验证码");
        tokens.remove(token);
    }

    private static String required(Map<String, String> p, String name, String msg) {
        String value = p.get(name);
        if (value == null || value.trim().isEmpty()) throw new Refused(400, msg);
        return value;
    }

    // ---- small utilities ----

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static void put(JSONObject o, String name, Object value) {
        try {
            o.put(name, value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject o) {
        try {
            return new JSONObject(o.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject optJson(String s) {
        try {
            return new JSONObject(s);
        } catch (JSONException | RuntimeException e) {
            return new JSONObject();
        }
    }

    /** The config keys' encoding, as LeduCommplatform.baseDecode reads it: Base64 of 6 chars + value + 6 chars. */
    private static String encode(String value) {
        return Base64.getEncoder().encodeToString((hex(3) + value + hex(3)).getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        if (s == null) return "";
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static final SecureRandom RANDOM = new SecureRandom();

    private static String hex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RANDOM.nextInt(10));
        return s.toString();
    }
}
