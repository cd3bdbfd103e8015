// Stand-in for the SDK gateway (a sign-in, billing and config service, not rebuilt here): answers /sdk/api/v1/... form posts from what it is sent, kept in memory.
package standin;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Gateway {

    public static final String PREFIX = "/sdk/api/v1/";

    /** A player as the gateway knows it. */
    public static class Player {
        public long userId;
        public String uuid = UUID.randomUUID().toString();
        public String nickname;
        public String phone = "";
        public String password = "";
        public String idCard = "";
        public int age = 18;
        public boolean authenticated;
    }

    private final Random random = new Random();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, Player> playersByPhone = new HashMap<>();
    private final Map<String, Player> playersByTapKid = new HashMap<>();
    private final Map<String, Player> sessions = new HashMap<>();
    /** Tokens ended because the player logged in on another device. */
    private final Map<String, Player> replaced = new HashMap<>();
    private final Map<String, Player> phoneChanges = new HashMap<>();
    private long nextUserId = 100001;
    private long nextOrderId = 1;

    /** Every call, by path after the prefix, in order. */
    public final List<String> calls = new ArrayList<>();
    /** Every report the SDK sent: the path after the prefix, then its fields. */
    public final List<Map<String, String>> reports = new ArrayList<>();
    public final List<Map<String, String>> orders = new ArrayList<>();
    public final List<Map<String, String>> ratings = new ArrayList<>();

    /** What a test or the start command sets. */
    public volatile int serverState = 1;
    /** The state reply breaks off inside its body, as on a dropped connection. */
    public volatile boolean stateReplyBreaksOff;
    public volatile int heartbeatIntervalSecond = 30;
    public volatile int wsHeartbeatIntervalSecond = 10;
    public volatile int chatIntervalSecond = 5;
    public volatile int forceAuthentication = 0;
    public volatile int alipayH5 = 0;
    public volatile int isSandbox = 0;
    /** 0 none, 1 or 2 an update at {@link #updateUrl}. */
    public volatile int updateNeed = 0;
    public volatile String updateUrl = "http://test.sdk.gateway.example/download/wdmp-2.0.apk";

    private final ChatService chat;

    public Gateway(ChatService chat) {
        this.chat = chat;
    }

    /** The SMS code last sent to this phone ("+86..."), as the player's phone receives it. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Registers a player with the password as the SDK sends it. */
    public synchronized Player addPlayer(String phone, String passwordAsSent, String idCard) {
        Player p = newPlayer();
        p.phone = phone;
        p.password = passwordAsSent;
        if (idCard != null) {
            p.idCard = idCard;
            p.age = ageOf(idCard);
            p.authenticated = true;
        }
        playersByPhone.put(phone, p);
        return p;
    }

    /** Ends a session, as when it times out on the server. */
    public synchronized void expire(String token) {
        sessions.remove(token);
    }

    /** The player a live token belongs to, or null. */
    public synchronized Player session(String token) {
        return sessions.get(token);
    }

    private Player newPlayer() {
        Player p = new Player();
        p.userId = nextUserId++;
        p.nickname = "玩家" + p.userId;
        return p;
    }

    synchronized MockResponse dispatch(RecordedRequest request) throws JSONException {
        String path = request.getPath();
        if (path.startsWith(PREFIX + "h5/")) {
            return page("<html><head><meta charset=\"utf-8\"><title>" + path.substring(path.lastIndexOf('/') + 1)
                    + "</title></head><body><h1>协议</h1><p>本页面为协议正文。</p></body></html>");
        }
        if (path.startsWith("/download/") || path.startsWith("/files/")) {
            return file(path);
        }
        if (!path.startsWith(PREFIX)) {
            return new MockResponse().setResponseCode(404);
        }
        Map<String, String> f = form(request.getBody().readUtf8());
        String api = path.substring(PREFIX.length());
        calls.add(api);
        String token = f.get("accessToken");
        Player me = token == null || token.isEmpty() ? null : sessions.get(token);
        boolean needsToken = token != null && !api.equals("player/login");
        // A logout ends a session in whatever state it is, a replaced one too.
        if (api.equals("playerCenter/loginOut") && replaced.remove(token) != null) {
            return ok(new JSONObject());
        }
        if (needsToken && replaced.containsKey(token)) {
            return reply(909, "您的账号已在其他设备登录", new JSONObject());
        }
        if (needsToken && me == null) {
            return reply(111, "登录已过期，请重新登录", new JSONObject());
        }
        JSONObject data = new JSONObject();
        switch (api) {
            case "sms/send": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(f.get("phone"), code);
                System.out.println("[SMS] " + f.get("phone") + ": 验证码 " + code);
                return ok(data);
            }
            case "player/register": {
                if (!takeSmsCode(f)) {
                    return reply(1002, "验证码错误", data);
                }
                if (playersByPhone.containsKey(f.get("phone"))) {
                    return reply(1003, "该手机号已注册", data);
                }
                Player p = newPlayer();
                p.phone = f.get("phone");
                p.password = f.get("password");
                playersByPhone.put(p.phone, p);
                return ok(user(p, login(p)));
            }
            case "player/login": {
                int type = Integer.parseInt(f.get("loginType"));
                Player p;
                if (type == 1) {
                    p = playersByPhone.get(f.get("loginName"));
                    if (p == null || !p.password.equals(f.get("password"))) {
                        return reply(1001, "账号或密码错误", data);
                    }
                } else if (type == 7) {
                    JSONObject tap = new JSONObject(token);
                    String kid = tap.getString("kid");
                    p = playersByTapKid.get(kid);
                    if (p == null) {
                        p = newPlayer();
                        playersByTapKid.put(kid, p);
                    }
                } else {
                    return reply(1004, "不支持的登录方式", data);
                }
                return ok(user(p, login(p)));
            }
            case "player/tokenLogin": {
                return ok(user(me, login(me)));
            }
            case "player/retrievePass": {
                Player p = playersByPhone.get(f.get("phone"));
                if (p == null) {
                    return reply(1005, "该手机号未注册", data);
                }
                if (!takeSmsCode(f)) {
                    return reply(1002, "验证码错误", data);
                }
                p.password = f.get("password");
                return ok(data.put("isAuthentication", p.authenticated).put("phone", p.phone).put("nickname", p.nickname));
            }
            case "playerCenter/loginOut":
                sessions.remove(token);
                return ok(data);
            case "playerCenter/verification/idCard": {
                int age = ageOf(f.get("idCard"));
                if (age < 0) {
                    return reply(401, "身份证信息有误", data);
                }
                me.idCard = f.get("idCard");
                me.age = age;
                me.authenticated = true;
                return ok(data.put("age", age));
            }
            case "playerCenter/updatePass":
                if (!me.password.equals(f.get("oldPassword"))) {
                    return reply(1006, "原密码错误", data);
                }
                me.password = f.get("newPassword");
                return ok(data);
            case "playerCenter/verifyOldPhone": {
                if (!me.phone.equals(f.get("phone")) || !me.idCard.equalsIgnoreCase(f.get("idCard"))) {
                    return reply(1007, "手机号或身份证号不符", data);
                }
                if (!takeSmsCode(f)) {
                    return reply(1002, "验证码错误", data);
                }
                String requestId = UUID.randomUUID().toString();
                phoneChanges.put(requestId, me);
                return ok(data.put("requestId", requestId));
            }
            case "playerCenter/updatePhone": {
                if (!me.phone.isEmpty() && phoneChanges.remove(f.get("requestId")) != me) {
                    return reply(1008, "请先验证原手机号", data);
                }
                if (!takeSmsCode(f)) {
                    return reply(1002, "验证码错误", data);
                }
                if (playersByPhone.containsKey(f.get("phone"))) {
                    return reply(1003, "该手机号已被绑定", data);
                }
                playersByPhone.remove(me.phone);
                me.phone = f.get("phone");
                playersByPhone.put(me.phone, me);
                if (f.containsKey("password")) {
                    me.password = f.get("password");
                }
                return ok(data.put("isAuthentication", me.authenticated).put("idCard", me.idCard).put("age", me.age).put("nickname", me.nickname));
            }
            case "pay/createOrder": {
                float amount;
                try {
                    amount = Float.parseFloat(f.get("amount"));
                } catch (NumberFormatException e) {
                    return reply(1005, "订单金额错误", data);
                }
                int limit = orderLimit(me, amount);
                if (limit != 0) {
                    return reply(limit, "充值受限", data);
                }
                String orderId = "YF" + (nextOrderId++);
                Map<String, String> order = new HashMap<>(f);
                order.put("orderId", orderId);
                order.put("state", "unpaid");
                orders.add(order);
                return ok(data.put("orderId", orderId).put("alipayH5", alipayH5).put("isSandbox", isSandbox));
            }
            case "pay/alipayApp":
                return ok(data);
            case "report/createRole":
            case "report/roleLogin":
            case "report/roleLevel":
            case "report/gameStage":
            case "report/sdkStage": {
                Map<String, String> report = new HashMap<>(f);
                report.put("path", api);
                reports.add(report);
                return ok(data);
            }
            case "gameConfig/getState": {
                MockResponse state = ok(data.put("state", serverState));
                return stateReplyBreaksOff ? state.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : state;
            }
            case "gameConfig/init":
                return ok(data.put("wsUrl", "ws://test.sdk.gateway.example/chat").put("wsHeartbeatIntervalSecond", wsHeartbeatIntervalSecond).put("chatIntervalSecond", chatIntervalSecond));
            case "gameConfig/update":
                data.put("need", updateNeed);
                return ok(updateNeed == 0 ? data : data.put("url", updateUrl));
            case "gameConfig/contact":
                return ok(data.put("url", "http://test.sdk.gateway.example/files/contact.png").put("content", "客服工作时间：每天 9:00-21:00")
                        .put("list", new JSONArray().put("客服QQ：10001").put("客服邮箱：service@web.example").put("")));
            case "playerCenter/heartbeat":
                return ok(data.put("intervalSecond", heartbeatIntervalSecond));
            case "playerCenter/chat/querySession":
                return ok(data.put("readFlag", chat.hasUnread(me.userId) ? 0 : 1));
            case "playerCenter/chat/evaluate": {
                Map<String, String> rating = new HashMap<>(f);
                rating.put("userId", "" + me.userId);
                ratings.add(rating);
                return ok(data);
            }
            default:
                return new MockResponse().setResponseCode(404);
        }
    }

    private String login(Player p) {
        // One device at a time: the player's earlier sessions end.
        sessions.entrySet().removeIf(e -> {
            if (e.getValue() != p) {
                return false;
            }
            replaced.put(e.getKey(), p);
            return true;
        });
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, p);
        return token;
    }

    private boolean takeSmsCode(Map<String, String> f) {
        String code = smsCodes.get(f.get("phone"));
        if (code == null || !code.equals(f.get("smsCode") == null ? null : f.get("smsCode").trim())) {
            return false;
        }
        smsCodes.remove(f.get("phone"));
        return true;
    }

    /** The anti-addiction limits on a single top-up: under 8 none, under 16 at most 50, under 18 at most 100. */
    private static int orderLimit(Player p, float amount) {
        if (!p.authenticated) {
            return 0;
        }
        if (p.age < 8) {
            return 900;
        }
        if (p.age < 16 && amount > 50) {
            return 901;
        }
        if (p.age < 18 && amount > 100) {
            return 905;
        }
        return 0;
    }

    /** Age from the birth date in an 18- or 15-digit ID number; -1 when it is malformed. */
    static int ageOf(String idCard) {
        String birth;
        if (idCard != null && idCard.matches("\\d{17}[\\dXx]")) {
            birth = idCard.substring(6, 14);
        } else if (idCard != null && idCard.matches("\\d{15}")) {
            birth = "19" + idCard.substring(6, 12);
        } else {
            return -1;
        }
        int year = Integer.parseInt(birth.substring(0, 4));
        int month = Integer.parseInt(birth.substring(4, 6));
        int day = Integer.parseInt(birth.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (month < 1 || month > 12 || day < 1 || day > 31 || year > now.get(Calendar.YEAR)) {
            return -1;
        }
        int age = now.get(Calendar.YEAR) - year;
        if (now.get(Calendar.MONTH) + 1 < month || (now.get(Calendar.MONTH) + 1 == month && now.get(Calendar.DAY_OF_MONTH) < day)) {
            age--;
        }
        return age;
    }

    private JSONObject user(Player p, String token) throws JSONException {
        return new JSONObject().put("accessToken", token).put("userId", p.userId).put("uuid", p.uuid).put("nickname", p.nickname)
                .put("isAuthentication", p.authenticated).put("phone", p.phone).put("idCard", p.idCard).put("age", p.age)
                .put("userType", 1).put("isForceAuthentication", forceAuthentication).put("isForceBindPhone", 0).put("holidays", new JSONArray());
    }

    private static MockResponse ok(JSONObject data) throws JSONException {
        return reply(0, "ok", data);
    }

    static MockResponse reply(int code, String msg, JSONObject data) throws JSONException {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(new JSONObject().put("code", code).put("msg", msg).put("data", data).toString());
    }

    static MockResponse page(String html) {
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(html);
    }

    /** The update APK and the contact picture: small files made on the spot. */
    private static MockResponse file(String path) {
        okio.Buffer body = new okio.Buffer();
        if (path.endsWith(".apk")) {
            body.writeUtf8("PK\u0003\u0004 stand-in apk " + path);
            return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                    .setHeader("Content-Disposition", "attachment; filename=\"" + path.substring(path.lastIndexOf('/') + 1) + "\"").setBody(body);
        }
        body.write(StandInServers.PNG);
        return new MockResponse().setHeader("Content-Type", "image/png").setBody(body);
    }

    static Map<String, String> form(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return map;
    }
}
