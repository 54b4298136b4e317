// Stand-in for the channel SDK backend (com.xiaomi.mgp.sdk): its server under SDK_SERVER_BASEURL, the anti-addiction heartbeat and the platform-account server.
package org.cocos2dx.server;

import org.cocos2dx.server.StandInServer.Reply;
import org.cocos2dx.server.StandInServer.Request;
import org.cocos2dx.server.StandInServer.Route;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Three envelopes, chosen by path as UrlPath / utils.net.Connection* do:
 * <ul>
 * <li>RSA (user/config, user/verifyCode, user/private-grant, game/queryGameRealnameConfig, order/queryOrder,
 * user/queryAccountBind): data = RSA(params, SERVER_PUBLIC_KEY), outer sign with the appkey, an inner sign (when
 * present) with the appkey too; reply data = RSA(json, the client's public key).</li>
 * <li>V3 login (user/v3/login, user/v3/refreshToken): data = RSA(params + clientAesKey), outer sign with the appkey;
 * reply data = AES-CBC(json, clientAesKey).</li>
 * <li>V3 token (every other user/v3, order/v3, fatigue/v3 path): data = AES-CBC(params, the token's aesKey), outer
 * token, outer sign with the token's signKey; reply data = AES-CBC with the same key.</li>
 * </ul>
 * Replies are {code, desc, data}, desc always there and a data object on every code 1. The heartbeat answers plain
 * JSON {code:0, serverTimeStamp}; the platform-account paths take form posts and answer {code:0, data} / {code, msg}.
 * Users, sessions, verify codes, bindings, orders, real-name and play-time state live in memory. appid, appkey and
 * the WeChat app id come from src/main/assets/mi_osdk_configs.properties, the keys from stubs/server/mgp_*.txt.
 */
public class MgpHandlers {

    /** Reply codes the client branches on (Connection, UserDataManager, RealnameProxy, BindRequestUtils, VCOauth). */
    public static final int OK = 1;
    public static final int PARAM_ERROR = 2001;
    public static final int ALREADY_BOUND = 2002;
    /** On a token URL the client refreshes the token once and sends the request again. */
    public static final int TOKEN_EXPIRED = 2003;
    public static final int USER_UNKNOWN = 2004;
    public static final int CODE_EXPIRED = 2005;
    public static final int CODE_MISMATCH = 2006;
    public static final int SIGN_ERROR = 2007;
    /** Refresh token expired or token unknown: the user has to log in again. */
    public static final int LOGIN_EXPIRED = 2009;
    public static final int PAY_CHANNEL_UNSUPPORTED = 3001;
    public static final int ORDER_NOT_FOUND = 3002;
    public static final int REALNAME_NONE = 5501;
    public static final int REALNAME_REJECTED = 5502;
    public static final int MOBILE_INVALID = 7001;
    public static final int CODE_DAILY_LIMIT = 7003;
    /** Order states; PayDataManager.queryOrder counts 2 (paid) and 3 (delivered) as paid. */
    public static final int ORDER_UNPAID = 1;
    public static final int ORDER_PAID = 2;
    /** Heartbeat codes (ConnectionTar: 0 is success). */
    public static final int HEARTBEAT_OK = 0;
    public static final int HEARTBEAT_REJECTED = 1001;
    /** Platform-account codes (PFHttpHelper: 0 success; 6018, 5002, 6067, 6066 have local texts). */
    public static final int PF_OK = 0;
    public static final int PF_ACCOUNT_UNKNOWN = 5002;
    public static final int PF_PASSWORD_WRONG = 6018;
    public static final int PF_ACCOUNT_TAKEN = 6066;
    public static final int PF_TOKEN_INVALID = 6067;

    /** Minors' play time per day unless a test sets another. */
    public static final int MINOR_DAILY_MINUTES = 60;

    private static final String CONFIG_FILE = "src/main/assets/mi_osdk_configs.properties";
    private static final String PRIVATE_KEY_FILE = "stubs/server/mgp_server_private_key.txt";
    private static final String CLIENT_PUBLIC_KEY_FILE = "stubs/server/mgp_client_public_key.txt";
    private static final String SDK_VERSION = "1.7.6.1";
    private static final long CODE_TTL_MS = 5 * 60 * 1000L;
    private static final int CODES_PER_DAY = 10;
    private static final int WARN_MINUTES = 5;
    private static final int CHANNEL_WECHAT = 4;
    private static final int CHANNEL_QQ = 5;
    private static final int CHANNEL_GAME = 22;
    private static final int CHANNEL_MOBILE = 23;
    private static final int PAY_WECHAT = 4;
    private static final int PAY_ALIPAY = 11;

    private static final class User {
        final long id;
        /** channel id -> account on that channel (23: the mobile number). */
        final Map<Integer, String> accounts = new TreeMap<>();
        /** null: no real-name record until the user verifies (or a test sets one). */
        Integer age;
        String realname = "";
        String idNumber = "";
        String playDay = "";
        int playedMinutes;
        int dailyLimitMinutes = MINOR_DAILY_MINUTES;
        Integer minutesToCurfew;

        User(long id) {
            this.id = id;
        }
    }

    private static final class Session {
        final long userId;
        final int channelId;
        final String token = ServerCrypto.randomHex(32);
        final String aesKey = ServerCrypto.randomHex(16);
        final String signKey = ServerCrypto.randomHex(32);
        final String refreshToken;
        boolean tokenExpired;
        boolean refreshExpired;

        Session(long userId, int channelId, String refreshToken) {
            this.userId = userId;
            this.channelId = channelId;
            this.refreshToken = refreshToken;
        }
    }

    private static final class VerifyCode {
        final String code;
        final long expiresAt;

        VerifyCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private static final class Order {
        String id;
        long userId;
        int channelId;
        String cpOrderId;
        int money;
        long createTime;
        int state = ORDER_UNPAID;
    }

    private static final class PfAccount {
        final String uid;
        String pwd;
        final String sToken = ServerCrypto.randomHex(32);

        PfAccount(String uid, String pwd) {
            this.uid = uid;
            this.pwd = pwd;
        }
    }

    /** A non-1 answer. */
    private static final class CodeReply extends Exception {
        final int code;

        CodeReply(int code, String desc) {
            super(desc);
            this.code = code;
        }
    }

    private interface Job {
        JSONObject run(JSONObject data) throws Exception;
    }

    private interface TokenJob {
        JSONObject run(JSONObject data, Session session, User user) throws Exception;
    }

    private interface FormJob {
        JSONObject run(Map<String, String> form) throws Exception;
    }

    private final long appId;
    private final String appKey;
    private final String wechatAppId;
    private final String bizId;
    private final String merchantKey = ServerCrypto.randomHex(32);
    private final RSAPrivateKey privateKey;
    private final RSAPublicKey clientPublicKey;

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> userByAccount = new HashMap<>();
    private final Map<String, Session> sessionByToken = new HashMap<>();
    private final Map<String, Session> sessionByRefresh = new HashMap<>();
    private final Map<String, VerifyCode> codes = new HashMap<>();
    private final Map<String, Integer> codesSentToday = new HashMap<>();
    private final Map<String, Long> transIds = new HashMap<>();
    private final Map<String, String> oneTapTokens = new HashMap<>();
    private final Map<String, String> wechatCodes = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<Long, List<Integer>> heartbeats = new HashMap<>();
    private final Map<String, PfAccount> pfAccounts = new HashMap<>();
    private long nextUserId = 300001;
    private long nextPfUid = 900001;
    private long orderSeq;

    MgpHandlers(StandInServer server) {
        try {
            Properties config = new Properties();
            try (InputStream in = new FileInputStream(CONFIG_FILE)) {
                config.load(in);
            }
            appId = Long.parseLong(config.getProperty("appid").trim());
            appKey = config.getProperty("appkey").trim();
            wechatAppId = config.getProperty("wechat_appId", "").trim();
            privateKey = ServerCrypto.privateKey(
                    new String(Files.readAllBytes(Paths.get(PRIVATE_KEY_FILE)), StandardCharsets.UTF_8));
            clientPublicKey = ServerCrypto.publicKey(
                    new String(Files.readAllBytes(Paths.get(CLIENT_PUBLIC_KEY_FILE)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in needs " + CONFIG_FILE + ", " + PRIVATE_KEY_FILE + " and "
                    + CLIENT_PUBLIC_KEY_FILE + " (run from the project root)", e);
        }
        bizId = "biz" + appId;

        server.route("/user/config", rsaMode(this::config));
        server.route("/user/private-grant", rsaMode(this::privateGrant));
        server.route("/game/queryGameRealnameConfig", rsaMode(this::realnameConfig));
        server.route("/user/verifyCode", rsaMode(this::verifyCode));
        server.route("/user/queryAccountBind", rsaMode(data -> bindList(userOfToken(data))));
        server.route("/order/queryOrder", rsaMode(this::queryOrder));
        server.route("/user/v3/login", loginMode(this::login));
        server.route("/user/v3/refreshToken", loginMode(this::refreshToken));
        server.route("/user/v3/queryAccountBind", tokenMode((data, session, user) -> bindList(user)));
        server.route("/user/v3/platformAccountBind", tokenMode(this::platformAccountBind));
        server.route("/user/v3/sendVerifyCode", tokenMode(this::sendBoundVerifyCode));
        server.route("/user/v3/verifyBindInfo", tokenMode(this::verifyBindInfo));
        server.route("/user/v3/modifyBindInfo", tokenMode(this::modifyBindInfo));
        server.route("/user/v3/verifyRealname", tokenMode(this::verifyRealname));
        server.route("/user/v3/queryUserRealname", tokenMode(this::queryUserRealname));
        server.route("/user/v3/realnameAuth", tokenMode(this::realnameAuth));
        server.route("/order/v3/createOrder", tokenMode(this::createOrder));
        server.route("/order/v3/rechargeLimitCheck", tokenMode(this::rechargeLimitCheck));
        server.route("/fatigue/v3/updateUserStatus", tokenMode(this::updateUserStatus));
        server.route("/behavior/heartbeat", this::heartbeat);
        server.route("/pf/checkAccount", form(this::pfCheckAccount));
        server.route("/pf/register", form(this::pfRegister));
        server.route("/pf/login", form(this::pfLogin));
        server.route("/pf/modify", form(this::pfModify));
    }

    // ------------------------------------------------------------------ test hooks

    /** The last verify code sent to the mobile (what the SMS would carry), or null. */
    public synchronized String verifyCodeOf(String mobile) {
        VerifyCode code = codes.get(mobile);
        return code == null ? null : code.code;
    }

    /** A one-time WeChat auth code for the WeChat account (what WeChat hands the app after the user agrees). */
    public synchronized String issueWechatCode(String openId) {
        String code = ServerCrypto.randomHex(32);
        wechatCodes.put(code, openId);
        return code;
    }

    /** A one-time carrier token for the mobile (what the one-tap login SDK hands the app). */
    public synchronized String issueOneTapToken(String mobile) {
        String token = ServerCrypto.randomHex(32);
        oneTapTokens.put(token, mobile);
        return token;
    }

    /** The user that owns the account on the channel (23: mobile number), or null. */
    public synchronized Long userIdOf(int channelId, String account) {
        return userByAccount.get(channelId + ":" + account);
    }

    /** Real-name state: null = no real-name record (verifyRealname answers 5501), else verified with this age. */
    public synchronized void setAge(long userId, Integer age) {
        User user = users.get(userId);
        user.age = age;
        user.realname = "";
        user.idNumber = "";
    }

    /** Today's play time and daily limit of a minor; minutesToCurfew null = no curfew ahead, 0 or less = in curfew. */
    public synchronized void setPlayTime(long userId, int playedMinutes, int dailyLimitMinutes, Integer minutesToCurfew) {
        User user = users.get(userId);
        user.playDay = LocalDate.now().toString();
        user.playedMinutes = playedMinutes;
        user.dailyLimitMinutes = dailyLimitMinutes;
        user.minutesToCurfew = minutesToCurfew;
    }

    /** The user's tokens expire: token-mode calls answer 2003 until refreshed. */
    public synchronized void expireToken(long userId) {
        for (Session session : sessionByToken.values()) {
            if (session.userId == userId) {
                session.tokenExpired = true;
            }
        }
    }

    /** The user's tokens and refresh tokens expire: calls answer 2003, refreshing answers 2009. */
    public synchronized void expireLogin(long userId) {
        expireToken(userId);
        for (Session session : sessionByRefresh.values()) {
            if (session.userId == userId) {
                session.refreshExpired = true;
            }
        }
    }

    /** Marks an order paid (no endpoint does); false for an unknown order id. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.state = ORDER_PAID;
        return true;
    }

    /** The heartbeat types (0 offline, 1 online, 2 playing) received for the user, in order. */
    public synchronized List<Integer> heartbeatsOf(long userId) {
        return new ArrayList<>(heartbeats.getOrDefault(userId, new ArrayList<>()));
    }

    // ------------------------------------------------------------------ envelopes

    private Route rsaMode(Job job) {
        return request -> {
            synchronized (this) {
                try {
                    JSONObject outer = outer(request, false);
                    checkSign(outer, appKey);
                    JSONObject data = rsaData(outer);
                    if (data.has("sign")) {
                        checkSign(data, appKey);
                    }
                    return ok(ServerCrypto.rsaEncrypt(job.run(data).toString(), clientPublicKey));
                } catch (CodeReply reply) {
                    return failed(reply);
                }
            }
        };
    }

    private Route loginMode(Job job) {
        return request -> {
            synchronized (this) {
                try {
                    JSONObject outer = outer(request, false);
                    checkSign(outer, appKey);
                    JSONObject data = rsaData(outer);
                    String clientKey = data.optString("clientAesKey");
                    if (clientKey.length() != 16) {
                        throw new CodeReply(PARAM_ERROR, "clientAesKey missing");
                    }
                    return ok(ServerCrypto.aesEncryptToBase64(job.run(data).toString(), clientKey));
                } catch (CodeReply reply) {
                    return failed(reply);
                }
            }
        };
    }

    private Route tokenMode(TokenJob job) {
        return request -> {
            synchronized (this) {
                try {
                    JSONObject outer = outer(request, true);
                    Session session = session(outer.getString("token"));
                    checkSign(outer, session.signKey);
                    JSONObject data;
                    try {
                        data = new JSONObject(ServerCrypto.aesDecryptFromBase64(outer.getString("data"), session.aesKey));
                    } catch (Exception e) {
                        throw new CodeReply(PARAM_ERROR, "data cannot be decrypted");
                    }
                    checkAppId(data);
                    if (data.has("token") && !session.token.equals(data.optString("token"))) {
                        throw new CodeReply(PARAM_ERROR, "token in data does not match");
                    }
                    User user = user(data, session);
                    return ok(ServerCrypto.aesEncryptToBase64(job.run(data, session, user).toString(), session.aesKey));
                } catch (CodeReply reply) {
                    return failed(reply);
                }
            }
        };
    }

    /** Platform-account paths: form fields (plus appid and area, which the client fills with fixed values). */
    private Route form(FormJob job) {
        return request -> {
            synchronized (this) {
                JSONObject reply = new JSONObject();
                try {
                    reply.put("data", job.run(StandInServer.parseQuery(request.body)));
                    reply.put("code", PF_OK);
                } catch (CodeReply e) {
                    reply.put("code", e.code);
                    reply.put("msg", e.getMessage());
                }
                return Reply.json(reply.toString());
            }
        };
    }

    private JSONObject outer(Request request, boolean tokenMode) throws CodeReply {
        if (!"POST".equals(request.method)) {
            throw new CodeReply(PARAM_ERROR, "POST expected");
        }
        JSONObject outer;
        try {
            outer = new JSONObject(request.body);
        } catch (JSONException e) {
            throw new CodeReply(PARAM_ERROR, "body is not JSON");
        }
        for (String key : tokenMode ? new String[]{"appid", "timestamp", "nonce", "data", "sign", "token"}
                : new String[]{"appid", "timestamp", "nonce", "data", "sign"}) {
            if (outer.optString(key).isEmpty()) {
                throw new CodeReply(PARAM_ERROR, key + " missing");
            }
        }
        checkAppId(outer);
        return outer;
    }

    private JSONObject rsaData(JSONObject outer) throws CodeReply {
        JSONObject data;
        try {
            data = new JSONObject(ServerCrypto.rsaDecrypt(outer.optString("data"), privateKey));
        } catch (Exception e) {
            throw new CodeReply(PARAM_ERROR, "data cannot be decrypted");
        }
        checkAppId(data);
        return data;
    }

    /** SignUtils recipe over the object's own fields (nested objects as their JSON text). */
    private static void checkSign(JSONObject object, String secret) throws CodeReply {
        Map<String, String> fields = new HashMap<>();
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = object.opt(key);
            if (value != JSONObject.NULL) {
                fields.put(key, String.valueOf(value));
            }
        }
        if (!object.optString("sign").equals(ServerCrypto.sign(fields, secret))) {
            throw new CodeReply(SIGN_ERROR, "sign error");
        }
    }

    private void checkAppId(JSONObject object) throws CodeReply {
        if (object.has("appid") && object.optLong("appid") != appId) {
            throw new CodeReply(PARAM_ERROR, "unknown appid");
        }
    }

    private static Reply ok(String data) throws JSONException {
        return Reply.json(new JSONObject().put("code", OK).put("desc", "success").put("data", data).toString());
    }

    private static Reply failed(CodeReply reply) throws JSONException {
        return Reply.json(new JSONObject().put("code", reply.code).put("desc", reply.getMessage()).toString());
    }

    private static String require(JSONObject data, String key) throws CodeReply {
        String value = data.optString(key);
        if (value.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, key + " missing");
        }
        return value;
    }

    private static String require(Map<String, String> form, String key) throws CodeReply {
        String value = form.get(key);
        if (value == null || value.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, key + " missing");
        }
        return value;
    }

    /** The live session of a server token: unknown -> 2009, expired -> 2003. */
    private Session session(String token) throws CodeReply {
        Session session = sessionByToken.get(token);
        if (session == null) {
            throw new CodeReply(LOGIN_EXPIRED, "token invalid, please log in again");
        }
        if (session.tokenExpired) {
            throw new CodeReply(TOKEN_EXPIRED, "token expired");
        }
        return session;
    }

    /** The user a request names (userId) under its session: unknown -> 2004, another user's -> 2001. */
    private User user(JSONObject data, Session session) throws CodeReply {
        long userId = data.has("userId") ? data.optLong("userId") : session.userId;
        User user = users.get(userId);
        if (user == null) {
            throw new CodeReply(USER_UNKNOWN, "user not found");
        }
        if (userId != session.userId) {
            throw new CodeReply(PARAM_ERROR, "userId does not match the token");
        }
        return user;
    }

    /** RSA-mode calls that carry the server token (Connection puts MiToken's server token in). */
    private User userOfToken(JSONObject data) throws CodeReply {
        return user(data, session(require(data, "token")));
    }

    // ------------------------------------------------------------------ config, privacy

    /** user/config: login channels, visitor bind prompts (minutes), which notices the client shows. */
    private JSONObject config(JSONObject data) throws Exception {
        require(data, "sdkVersion");
        JSONObject mobile = new JSONObject();
        mobile.put("channelId", CHANNEL_MOBILE);
        // neither "neteasy" nor "flashMobile": the phone channel logs in by SMS verify code
        mobile.put("subChannel", "mgpmobile");
        mobile.put("appid", "");
        mobile.put("appKey", "");
        JSONArray tips = new JSONArray();
        for (int minute : new int[]{15, 30, 45}) {
            tips.put(new JSONObject().put("tipMinute", minute));
        }
        JSONObject reply = new JSONObject();
        reply.put("serverNowTime", System.currentTimeMillis());
        reply.put("loginConfig", new JSONArray().put(mobile));
        reply.put("touristBindTip", tips);
        reply.put("privacyPopup", new JSONArray().put("init").put("14thyoung"));
        return reply;
    }

    /** user/private-grant: collectAuthorization 1 (granted) or 2 (withdrawn); only the code is read. */
    private JSONObject privateGrant(JSONObject data) throws Exception {
        String grant = require(data, "collectAuthorization");
        if (!"1".equals(grant) && !"2".equals(grant)) {
            throw new CodeReply(PARAM_ERROR, "collectAuthorization must be 1 or 2");
        }
        return new JSONObject();
    }

    /** game/queryGameRealnameConfig: ID card, real name checked (forced) at login and pay, heartbeat on. */
    private JSONObject realnameConfig(JSONObject data) throws Exception {
        JSONArray positions = new JSONArray();
        for (int position : new int[]{1, 2}) {
            positions.put(new JSONObject().put("tipPosition", position).put("checkType", 1).put("checkTime", 2));
        }
        JSONObject reply = new JSONObject();
        reply.put("realNameType", new JSONArray().put(0));
        reply.put("bindLimit", false);
        reply.put("promptPositionList", positions);
        reply.put("heartStatus", 1);
        reply.put("bizId", bizId);
        return reply;
    }

    // ------------------------------------------------------------------ verify codes

    /** user/verifyCode: sends a 6-digit code to the mobile (read back with verifyCodeOf); the code is not in the reply. */
    private JSONObject verifyCode(JSONObject data) throws Exception {
        String mobile = require(data, "mobile");
        String areaCode = data.optString("areaCode", "86");
        if (!mobile.matches(areaCode.isEmpty() || "86".equals(areaCode) ? "1\\d{10}" : "\\d{5,15}")) {
            throw new CodeReply(MOBILE_INVALID, "mobile number invalid");
        }
        sendCode(mobile);
        return new JSONObject().put("mobile", maskMobile(mobile));
    }

    private void sendCode(String mobile) throws CodeReply {
        String key = LocalDate.now() + ":" + mobile;
        int sent = codesSentToday.getOrDefault(key, 0);
        if (sent >= CODES_PER_DAY) {
            throw new CodeReply(CODE_DAILY_LIMIT, "too many codes today");
        }
        codesSentToday.put(key, sent + 1);
        String code = String.format(Locale.ROOT, "%06d", Long.parseLong(ServerCrypto.randomHex(8), 16) % 1000000);
        codes.put(mobile, new VerifyCode(code, System.currentTimeMillis() + CODE_TTL_MS));
    }

    /** A code is good once: wrong -> 2006, too old -> 2005. */
    private void consumeCode(String mobile, String code) throws CodeReply {
        VerifyCode sent = codes.get(mobile);
        if (sent == null || !sent.code.equals(code)) {
            throw new CodeReply(CODE_MISMATCH, "verify code wrong");
        }
        codes.remove(mobile);
        if (System.currentTimeMillis() > sent.expiresAt) {
            throw new CodeReply(CODE_EXPIRED, "verify code expired");
        }
    }

    private static String maskMobile(String mobile) {
        return mobile.length() < 7 ? mobile : mobile.substring(0, 3) + "****" + mobile.substring(mobile.length() - 4);
    }

    // ------------------------------------------------------------------ login, refresh, bindings

    /**
     * The account a channel's login extension proves: 23 mobile by verify code ("mgpmobile") or one-tap carrier
     * token ("neteasy", "flashMobile"); 4 WeChat auth code {uid}; 5 QQ {uid: openid, session: access_token};
     * 22 the game's own account {userId, token}.
     */
    private String accountOf(int channelId, JSONObject extension) throws CodeReply {
        switch (channelId) {
            case CHANNEL_MOBILE:
                String loginType = extension.optString("loginType");
                if ("mgpmobile".equals(loginType)) {
                    String mobile = require(extension, "mobile");
                    consumeCode(mobile, require(extension, "verifyCode"));
                    return mobile;
                }
                if ("neteasy".equals(loginType) || "flashMobile".equals(loginType)) {
                    String mobile = oneTapTokens.remove(require(extension, "token"));
                    if (mobile == null) {
                        throw new CodeReply(PARAM_ERROR, "one-tap token invalid");
                    }
                    return mobile;
                }
                throw new CodeReply(PARAM_ERROR, "unknown loginType");
            case CHANNEL_WECHAT:
                String openId = wechatCodes.remove(require(extension, "uid"));
                if (openId == null) {
                    throw new CodeReply(PARAM_ERROR, "WeChat code invalid");
                }
                return openId;
            case CHANNEL_QQ:
                require(extension, "session");
                return require(extension, "uid");
            case CHANNEL_GAME:
                require(extension, "token");
                return require(extension, "userId");
            default:
                throw new CodeReply(PARAM_ERROR, "unsupported channel");
        }
    }

    private static JSONObject extensionOf(JSONObject data) throws CodeReply {
        JSONObject extension = data.optJSONObject("extension");
        if (extension == null) {
            try {
                extension = new JSONObject(require(data, "extension"));
            } catch (JSONException e) {
                throw new CodeReply(PARAM_ERROR, "extension is not JSON");
            }
        }
        return extension;
    }

    /** user/v3/login: the channel account's user (made on first login) with a fresh session. */
    private JSONObject login(JSONObject data) throws Exception {
        int channelId = data.optInt("channelId");
        String account = accountOf(channelId, extensionOf(data));
        Long userId = userByAccount.get(channelId + ":" + account);
        User user;
        if (userId == null) {
            user = new User(nextUserId++);
            users.put(user.id, user);
            bind(user, channelId, account);
        } else {
            user = users.get(userId);
        }
        Session session = new Session(user.id, channelId, ServerCrypto.randomHex(32));
        return loginData(user, session);
    }

    /**
     * user/v3/refreshToken {userId, refreshToken[, channelId]}: a new token, aesKey and signKey for the same login.
     * Unknown user -> 2004; unknown, expired or another user's refresh token -> 2009.
     */
    private JSONObject refreshToken(JSONObject data) throws Exception {
        User user = users.get(data.optLong("userId"));
        if (user == null) {
            throw new CodeReply(USER_UNKNOWN, "user not found");
        }
        Session old = sessionByRefresh.get(require(data, "refreshToken"));
        if (old == null || old.refreshExpired || old.userId != user.id) {
            throw new CodeReply(LOGIN_EXPIRED, "refresh token invalid, please log in again");
        }
        sessionByToken.remove(old.token);
        return loginData(user, new Session(user.id, old.channelId, old.refreshToken));
    }

    /** What MiGameUser and MiToken read from a login or refresh reply, plus the bound mobile. */
    private JSONObject loginData(User user, Session session) throws JSONException {
        sessionByToken.put(session.token, session);
        sessionByRefresh.put(session.refreshToken, session);
        String account = user.accounts.getOrDefault(session.channelId, "");
        JSONObject reply = new JSONObject();
        reply.put("appid", appId);
        reply.put("channelId", session.channelId);
        reply.put("userId", user.id);
        reply.put("userName", "mgp" + user.id);
        reply.put("channelName", session.channelId == CHANNEL_MOBILE ? maskMobile(account) : account);
        reply.put("token", session.token);
        reply.put("aesKey", session.aesKey);
        reply.put("signKey", session.signKey);
        reply.put("refreshToken", session.refreshToken);
        reply.put("mobile", user.accounts.getOrDefault(CHANNEL_MOBILE, ""));
        return reply;
    }

    private void bind(User user, int channelId, String account) {
        user.accounts.put(channelId, account);
        userByAccount.put(channelId + ":" + account, user.id);
    }

    /** bindlist: every channel account of the user; the phone entry carries the mobile. */
    private JSONObject bindList(User user) throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<Integer, String> entry : user.accounts.entrySet()) {
            JSONObject item = new JSONObject().put("channelId", entry.getKey());
            if (entry.getKey() == CHANNEL_MOBILE) {
                item.put("mobile", entry.getValue());
            }
            list.put(item);
        }
        return new JSONObject().put("bindlist", list);
    }

    /** user/v3/platformAccountBind: adds a channel account to the user; 2002 if it or the channel is taken. */
    private JSONObject platformAccountBind(JSONObject data, Session session, User user) throws Exception {
        int channelId = data.optInt("channelId");
        String account = accountOf(channelId, extensionOf(data));
        if (userByAccount.containsKey(channelId + ":" + account) || user.accounts.containsKey(channelId)) {
            throw new CodeReply(ALREADY_BOUND, "account already bound");
        }
        bind(user, channelId, account);
        return new JSONObject().put("channelId", channelId);
    }

    /** user/v3/sendVerifyCode: a code to the user's bound mobile. */
    private JSONObject sendBoundVerifyCode(JSONObject data, Session session, User user) throws Exception {
        String mobile = user.accounts.get(CHANNEL_MOBILE);
        if (mobile == null) {
            throw new CodeReply(PARAM_ERROR, "no mobile bound");
        }
        sendCode(mobile);
        return new JSONObject().put("mobile", maskMobile(mobile));
    }

    /** user/v3/verifyBindInfo: the code sent to the bound mobile gives a one-time transId for modifyBindInfo. */
    private JSONObject verifyBindInfo(JSONObject data, Session session, User user) throws Exception {
        String mobile = user.accounts.get(CHANNEL_MOBILE);
        if (mobile == null) {
            throw new CodeReply(PARAM_ERROR, "no mobile bound");
        }
        consumeCode(mobile, require(data, "verifyCode"));
        String transId = ServerCrypto.randomHex(24);
        transIds.put(transId, user.id);
        return new JSONObject().put("transId", transId);
    }

    /** user/v3/modifyBindInfo {transId, mobile, verifyCode (sent to the new mobile)}: moves the phone binding. */
    private JSONObject modifyBindInfo(JSONObject data, Session session, User user) throws Exception {
        Long owner = transIds.remove(require(data, "transId"));
        if (owner == null || owner != user.id) {
            throw new CodeReply(PARAM_ERROR, "transId invalid");
        }
        String mobile = require(data, "mobile");
        consumeCode(mobile, require(data, "verifyCode"));
        if (userByAccount.containsKey(CHANNEL_MOBILE + ":" + mobile)) {
            throw new CodeReply(ALREADY_BOUND, "mobile already bound");
        }
        userByAccount.remove(CHANNEL_MOBILE + ":" + user.accounts.get(CHANNEL_MOBILE));
        bind(user, CHANNEL_MOBILE, mobile);
        return new JSONObject().put("mobile", mobile);
    }

    // ------------------------------------------------------------------ real name, play time, limits

    private static String pi(User user) {
        return ServerCrypto.md5(user.id + ":" + user.idNumber);
    }

    /** user/v3/verifyRealname: 5501 without a real-name record, else age, regStatus 0 (verified) and pi. */
    private JSONObject verifyRealname(JSONObject data, Session session, User user) throws Exception {
        if (user.age == null) {
            throw new CodeReply(REALNAME_NONE, "real name not registered");
        }
        JSONObject reply = new JSONObject();
        reply.put("isTestUser", false);
        reply.put("age", user.age);
        reply.put("regStatus", 0);
        reply.put("pi", pi(user));
        return reply;
    }

    /** user/v3/queryUserRealname: the record with name and ID number masked. */
    private JSONObject queryUserRealname(JSONObject data, Session session, User user) throws Exception {
        JSONArray list = new JSONArray();
        if (user.age != null) {
            JSONObject item = new JSONObject();
            item.put("type", 0);
            item.put("realname", user.realname.isEmpty() ? "" : user.realname.charAt(0) + "**");
            item.put("idNumber", user.idNumber.length() < 18 ? "" : user.idNumber.substring(0, 3) + "***********"
                    + user.idNumber.substring(14));
            item.put("adult", user.age >= 18);
            item.put("regStatus", 0);
            list.put(item);
        }
        return new JSONObject().put("realnameUser", user.age != null).put("testUser", false).put("realnameList", list);
    }

    /** user/v3/realnameAuth {realname, idNumber}: an 18-digit ID card (check digit, birth date) sets the age. */
    private JSONObject realnameAuth(JSONObject data, Session session, User user) throws Exception {
        String realname = require(data, "realname");
        String idNumber = require(data, "idNumber").toUpperCase(Locale.ROOT);
        LocalDate birth = birthOf(idNumber);
        if (birth == null || !birth.isBefore(LocalDate.now())) {
            throw new CodeReply(REALNAME_REJECTED, "real name and ID number do not match");
        }
        user.age = Period.between(birth, LocalDate.now()).getYears();
        user.realname = realname;
        user.idNumber = idNumber;
        return new JSONObject().put("age", user.age).put("regStatus", 0).put("pi", pi(user));
    }

    /** Birth date of a valid 18-character ID card number (GB 11643 check character), else null. */
    private static LocalDate birthOf(String idNumber) {
        if (!idNumber.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != idNumber.charAt(17)) {
            return null;
        }
        try {
            return LocalDate.parse(idNumber.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * fatigue/v3/updateUserStatus {playedTime}: adds the minutes to today's play time. fatigueRemindStatus for minors:
     * 3 in curfew, 5 no time left, 2 curfew within 5 minutes, 4 at most 5 minutes left, else 1; adults always 1.
     */
    private JSONObject updateUserStatus(JSONObject data, Session session, User user) throws Exception {
        int played = data.optInt("playedTime", -1);
        if (played < 0) {
            throw new CodeReply(PARAM_ERROR, "playedTime missing");
        }
        String today = LocalDate.now().toString();
        if (!today.equals(user.playDay)) {
            user.playDay = today;
            user.playedMinutes = 0;
        }
        user.playedMinutes += played;
        int remain = Math.max(0, user.dailyLimitMinutes - user.playedMinutes);
        int status = 1;
        String message = "";
        if (user.age == null || user.age < 18) {
            Integer curfew = user.minutesToCurfew;
            if (curfew != null && curfew <= 0) {
                status = 3;
                message = "当前为未成年人禁止游戏时段,请注意休息";
            } else if (remain == 0) {
                status = 5;
                message = "今日游戏时长已用完,请注意休息";
            } else if (curfew != null && curfew <= WARN_MINUTES) {
                status = 2;
                message = "距离未成年人禁止游戏时段还有" + curfew + "分钟";
            } else if (remain <= WARN_MINUTES) {
                status = 4;
                message = "今日游戏时长还剩" + remain + "分钟";
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("fatigueRemindStatus", status);
        reply.put("fatigueRemindMsg", message);
        reply.put("todayRemainTime", remain);
        reply.put("todayAllTime", user.playedMinutes);
        return reply;
    }

    /**
     * order/v3/rechargeLimitCheck {money (fen)}: adults pay freely; minors 8-15 up to 50 yuan a payment and 200 a
     * month, 16-17 up to 100 and 400; under 8 or without a real-name record not at all. The month sums paid orders.
     */
    private JSONObject rechargeLimitCheck(JSONObject data, Session session, User user) throws Exception {
        int money = data.optInt("money");
        if (money <= 0) {
            throw new CodeReply(PARAM_ERROR, "money must be positive");
        }
        int age = user.age == null ? 0 : user.age;
        int singleLimit = age >= 16 ? 10000 : age >= 8 ? 5000 : 0;
        int monthLimit = age >= 16 ? 40000 : age >= 8 ? 20000 : 0;
        String month = new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date());
        int spent = 0;
        for (Order order : orders.values()) {
            if (order.userId == user.id && order.state >= ORDER_PAID
                    && month.equals(new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date(order.createTime)))) {
                spent += order.money;
            }
        }
        boolean adult = age >= 18;
        boolean singleOver = !adult && money > singleLimit;
        boolean monthOver = !adult && spent + money > monthLimit;
        JSONObject reply = new JSONObject();
        reply.put("allowPay", adult || (age >= 8 && !singleOver && !monthOver));
        reply.put("age", age);
        reply.put("singleRechargeOverstop", singleOver);
        reply.put("monthRechargeOverstop", monthOver);
        reply.put("monthRechargeAccumulative", spent);
        reply.put("singleRechargeLimit", singleLimit);
        reply.put("monthRechargeLimit", monthLimit);
        return reply;
    }

    // ------------------------------------------------------------------ orders

    /** order/v3/createOrder: a new unpaid order; extension = the pay channel's payload (WeChat PayReq / Alipay body). */
    private JSONObject createOrder(JSONObject data, Session session, User user) throws Exception {
        int channelId = data.optInt("channelId");
        if (channelId != PAY_WECHAT && channelId != PAY_ALIPAY) {
            throw new CodeReply(PAY_CHANNEL_UNSUPPORTED, "pay channel not supported");
        }
        String productId = require(data, "productId");
        int money = data.optInt("money");
        if (money <= 0) {
            throw new CodeReply(PARAM_ERROR, "money must be positive");
        }
        Order order = new Order();
        order.id = System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", ++orderSeq);
        order.userId = user.id;
        order.channelId = channelId;
        order.cpOrderId = data.optString("cpOrderId");
        order.money = money;
        order.createTime = System.currentTimeMillis();
        orders.put(order.id, order);
        String productName = data.optString("productName", productId);
        JSONObject reply = new JSONObject();
        reply.put("orderId", order.id);
        reply.put("createtime", order.createTime);
        reply.put("channelId", channelId);
        reply.put("extension", channelId == PAY_WECHAT ? wechatPayReq().toString() : alipayBody(order, productName));
        return reply;
    }

    /** The fields WechatPay puts into PayReq, signed the WeChat way (sorted k=v&...&key=merchantKey, MD5, upper case). */
    private JSONObject wechatPayReq() throws JSONException {
        Map<String, String> fields = new TreeMap<>();
        fields.put("appid", wechatAppId);
        fields.put("partnerid", "mch" + appId);
        fields.put("prepayid", "wx" + ServerCrypto.randomHex(30));
        fields.put("noncestr", ServerCrypto.randomHex(32));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        fields.put("package", "Sign=WXPay");
        JSONObject payReq = new JSONObject(fields);
        payReq.put("sign", ServerCrypto.sign(fields, "&key=" + merchantKey).toUpperCase(Locale.ROOT));
        return payReq;
    }

    /** {"body": orderInfo for PayTask.payV2}: alipay.trade.app.pay, values URL-encoded, RSA2 sign with the server key. */
    private String alipayBody(Order order, String productName) throws Exception {
        JSONObject biz = new JSONObject();
        biz.put("out_trade_no", order.id);
        biz.put("total_amount", String.format(Locale.ROOT, "%.2f", order.money / 100.0));
        biz.put("subject", productName);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        Map<String, String> fields = new TreeMap<>();
        fields.put("app_id", "mgp" + appId);
        fields.put("biz_content", biz.toString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("sign_type", "RSA2");
        fields.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> entry : fields.entrySet()) {
            String separator = plain.length() == 0 ? "" : "&";
            plain.append(separator).append(entry.getKey()).append('=').append(entry.getValue());
            encoded.append(separator).append(entry.getKey()).append('=')
                    .append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
        }
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update(plain.toString().getBytes(StandardCharsets.UTF_8));
        String sign = java.util.Base64.getEncoder().encodeToString(signer.sign());
        encoded.append("&sign=").append(URLEncoder.encode(sign, StandardCharsets.UTF_8));
        return new JSONObject().put("body", encoded.toString()).toString();
    }

    /** order/queryOrder {orderId} with the server token: the order's state (1 unpaid, 2 paid). */
    private JSONObject queryOrder(JSONObject data) throws Exception {
        User user = userOfToken(data);
        Order order = orders.get(require(data, "orderId"));
        if (order == null || order.userId != user.id) {
            throw new CodeReply(ORDER_NOT_FOUND, "order not found");
        }
        JSONObject reply = new JSONObject();
        reply.put("orderId", order.id);
        reply.put("cpOrderId", order.cpOrderId);
        reply.put("money", order.money);
        reply.put("state", order.state);
        return reply;
    }

    // ------------------------------------------------------------------ anti-addiction heartbeat

    /** Plain JSON {fuid, gameId, bizId, heartbeatType, ...}: stores the beat, answers {code:0, serverTimeStamp}. */
    private Reply heartbeat(Request request) throws Exception {
        synchronized (this) {
            JSONObject reply = new JSONObject();
            JSONObject beat;
            try {
                beat = new JSONObject(request.body);
            } catch (JSONException e) {
                return Reply.json(reply.put("code", HEARTBEAT_REJECTED).put("msg", "body is not JSON").toString());
            }
            int type = beat.optInt("heartbeatType", -1);
            long fuid = beat.optLong("fuid");
            if (beat.optLong("gameId") != appId || !bizId.equals(beat.optString("bizId")) || fuid == 0
                    || type < 0 || type > 2) {
                return Reply.json(reply.put("code", HEARTBEAT_REJECTED).put("msg", "heartbeat rejected").toString());
            }
            heartbeats.computeIfAbsent(fuid, k -> new ArrayList<>()).add(type);
            reply.put("code", HEARTBEAT_OK);
            reply.put("msg", "ok");
            reply.put("serverTimeStamp", System.currentTimeMillis());
            return Reply.json(reply.toString());
        }
    }

    // ------------------------------------------------------------------ platform accounts (/pf/*, passwords as md5)

    private JSONObject pfCheckAccount(Map<String, String> form) throws Exception {
        if (pfAccounts.containsKey(require(form, "name"))) {
            throw new CodeReply(PF_ACCOUNT_TAKEN, "account already registered");
        }
        return new JSONObject();
    }

    private JSONObject pfRegister(Map<String, String> form) throws Exception {
        String name = require(form, "name");
        pfCheckAccount(form);
        PfAccount account = new PfAccount(String.valueOf(nextPfUid++), require(form, "pwd"));
        pfAccounts.put(name, account);
        return new JSONObject().put("uid", account.uid);
    }

    /** {name, pwd, isSaveSt} -> {sToken, pToken, uid, hint}; hint = the account name masked. */
    private JSONObject pfLogin(Map<String, String> form) throws Exception {
        String name = require(form, "name");
        PfAccount account = pfAccounts.get(name);
        if (account == null) {
            throw new CodeReply(PF_ACCOUNT_UNKNOWN, "account not found");
        }
        if (!account.pwd.equals(require(form, "pwd"))) {
            throw new CodeReply(PF_PASSWORD_WRONG, "password wrong");
        }
        JSONObject reply = new JSONObject();
        reply.put("sToken", account.sToken);
        reply.put("pToken", ServerCrypto.md5(account.sToken + account.pwd));
        reply.put("uid", account.uid);
        reply.put("hint", name.length() <= 2 ? name : name.charAt(0) + "***" + name.charAt(name.length() - 1));
        return reply;
    }

    /** {uid, oldPwd, newPwd, token (sToken)} -> {msg}. */
    private JSONObject pfModify(Map<String, String> form) throws Exception {
        String uid = require(form, "uid");
        for (PfAccount account : pfAccounts.values()) {
            if (account.uid.equals(uid)) {
                if (!account.sToken.equals(form.get("token"))) {
                    throw new CodeReply(PF_TOKEN_INVALID, "token invalid");
                }
                if (!account.pwd.equals(require(form, "oldPwd"))) {
                    throw new CodeReply(PF_PASSWORD_WRONG, "password wrong");
                }
                account.pwd = require(form, "newPwd");
                return new JSONObject().put("msg", "password changed");
            }
        }
        throw new CodeReply(PF_ACCOUNT_UNKNOWN, "account not found");
    }
}
