// Stand-in for the SDK backends: the PeldaDex aggregation SDK's own server (PathConstants.baseUrl + path).
package org.cocos2dx.server;

import org.cocos2dx.server.StandInServer.Reply;
import org.cocos2dx.server.StandInServer.Request;
import org.cocos2dx.server.StandInServer.Route;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * The PeldaDex backend: V3 envelope (login mode: RSA data with clientAesKey, outer sign with the app key; token mode:
 * AES data with the token's aesKey, outer sign with the token's signKey), signed plain GETs (sign with the app key),
 * and the presigned archive object URLs. Users, sessions, orders, gift codes, products and archives live in memory.
 * App id and app key come from src/main/assets/peldadex_sdk_params.properties, the private key from
 * stubs/server/peldadex_server_private_key.txt.
 */
public class PeldaDexHandlers {

    /** Envelope codes (V3 "code", plain "state"). */
    public static final int OK = 1;
    public static final int ORDER_PAID = 2;
    public static final int TOKEN_INVALID = 9;
    public static final int PARAM_ERROR = 1001;
    public static final int ALREADY_BOUND = 1002;
    public static final int SIGN_ERROR = 1003;
    public static final int NOT_FOUND = 1004;
    public static final int GIFT_CODE_USED = 1005;
    public static final int TOURIST_CLOSED = 1006;

    private static final String PARAMS_FILE = "src/main/assets/peldadex_sdk_params.properties";
    private static final String PRIVATE_KEY_FILE = "stubs/server/peldadex_server_private_key.txt";
    private static final String ARCHIVE_PATH = "/oss/archive/";
    private static final String DATA_CENTER = "local";

    private static final class User {
        final long id;
        final long createTime = System.currentTimeMillis();
        boolean tourist;
        String sid = "";
        long lastLoginTime;
        long lastPayTime;
        String grantState;
        boolean privacyAgreed;
        /** "serverId/roleId" -> the role's fields as last submitted. */
        final Map<String, Map<String, String>> roles = new LinkedHashMap<>();

        User(long id) {
            this.id = id;
        }
    }

    private static final class Session {
        final long userId;
        final String token = ServerCrypto.randomHex(32);
        final String accessToken = ServerCrypto.randomHex(32);
        final String aesKey = ServerCrypto.randomHex(16);
        final String signKey = ServerCrypto.randomHex(32);

        Session(long userId) {
            this.userId = userId;
        }
    }

    private static final class Order {
        String id;
        long userId;
        String productId;
        String gameOrderId;
        int money;
        boolean paid;
        long completeTime;
    }

    private static final class Archive {
        String id;
        long userId;
        String fileName;
        String fileMd5;
        String decodeKey;
        String blob;
    }

    /** A non-1 answer: the code, a text and optional top-level fields. */
    private static final class CodeReply extends Exception {
        final int code;
        final JSONObject fields;

        CodeReply(int code, String desc) {
            this(code, desc, new JSONObject());
        }

        CodeReply(int code, String desc, JSONObject fields) {
            super(desc);
            this.code = code;
            this.fields = fields;
        }
    }

    private interface LoginJob {
        JSONObject run(JSONObject data) throws Exception;
    }

    private interface TokenJob {
        JSONObject run(JSONObject data, Session session) throws Exception;
    }

    private interface GetJob {
        JSONObject run(Map<String, String> query) throws Exception;
    }

    private final StandInServer server;
    private final String appId;
    private final String appKey;
    private final RSAPrivateKey privateKey;

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> userByChannelKey = new HashMap<>();
    private final Map<String, Long> touristByDevice = new HashMap<>();
    private final Map<String, Session> sessionByToken = new HashMap<>();
    private final Map<String, Session> sessionByAccessToken = new HashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, JSONArray> giftCodes = new HashMap<>();
    private final Map<String, Set<Long>> giftCodeUsers = new HashMap<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Set<String> promoProducts = new HashSet<>();
    private final Map<String, Archive> archives = new HashMap<>();
    private final Map<Long, String> latestArchive = new HashMap<>();
    private boolean touristLoginAllowed = true;
    private long nextUserId = 100001;
    private long orderSeq;

    PeldaDexHandlers(StandInServer server) {
        this.server = server;
        try {
            Properties params = new Properties();
            try (InputStream in = new FileInputStream(PARAMS_FILE)) {
                params.load(in);
            }
            appId = params.getProperty("PeldaDexAPPID").trim();
            appKey = params.getProperty("PeldaDexAPPKEY").trim();
            privateKey = ServerCrypto.privateKey(
                    new String(Files.readAllBytes(Paths.get(PRIVATE_KEY_FILE)), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("stand-in needs " + PARAMS_FILE + " and " + PRIVATE_KEY_FILE
                    + " (run from the project root)", e);
        }

        server.route("/user/getToken_v3", loginMode(this::auth));
        server.route("/user/touristLogin_v3", loginMode(this::touristLogin));
        server.route("/user/touristBind_v3", tokenMode(this::touristBind));
        server.route("/user/canTouristLogin", signedGet(this::canTouristLogin));
        server.route("/pay/getOrderID_v3", tokenMode(this::createOrder));
        server.route("/pay/queryOrder_v3", tokenMode(this::queryOrder));
        server.route("/pay/restorePurchase_v3", tokenMode(this::restorePurchase));
        server.route("/user/exchangeGiftCode_v3", tokenMode(this::exchangeGiftCode));
        server.route("/user/getStoreGameArchiveUrl_v3", tokenMode(this::archiveUploadUrl));
        server.route("/user/hadStoreGameArchive_v3", tokenMode(this::archiveStored));
        server.route("/user/getLoadLatestGameArchiveUrl_v3", tokenMode(this::archiveDownloadUrl));
        server.routePrefix(ARCHIVE_PATH, this::archiveObject);
        server.route("/game/promoProductList", plainGet(this::promoProductList));
        server.route("/game/productList_v1", plainGet(this::productList));
        server.route("/user/queryUserDetailMsg", signedGet(this::userDetail));
        server.route("/user/privateGrant_v2", signedGet(this::privateGrant));
        server.route("/user/addServerDistrictRole", signedGet(this::addServerDistrictRole));
        server.route("/scorpio-msg/api/msg/privacy/v1/user", this::privacySubmit);
    }

    // ------------------------------------------------------------------ test hooks

    /** Marks an order paid (no endpoint does); false for an unknown order id. */
    public synchronized boolean markOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            return false;
        }
        order.paid = true;
        order.completeTime = System.currentTimeMillis();
        users.get(order.userId).lastPayTime = order.completeTime;
        return true;
    }

    /** null for an order id this server did not issue, else whether it is paid. */
    public synchronized Boolean isOrderPaid(String orderId) {
        Order order = orders.get(orderId);
        return order == null ? null : order.paid;
    }

    /** Adds one item to what the gift code gives (call again for more items); each user may exchange a code once. */
    public synchronized void addGiftCode(String code, String productId, String productName, int productNum) {
        JSONObject item = new JSONObject();
        try {
            item.put("productId", productId);
            item.put("productName", productName);
            item.put("productNum", String.valueOf(productNum));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        giftCodes.computeIfAbsent(code, k -> new JSONArray()).put(item);
    }

    /** Adds a product to the catalogue served by /game/productList_v1; promo ones also by /game/promoProductList. */
    public synchronized void addProduct(String productId, String productName, int priceCents, String currency,
                                        String note, boolean promo) {
        JSONObject item = new JSONObject();
        try {
            item.put("productId", productId);
            item.put("productName", productName);
            item.put("productPrice", priceCents);
            item.put("monetaryUnit", currency);
            item.put("priceFormatted", String.format(Locale.ROOT, "%s %.2f", currency, priceCents / 100.0));
            item.put("note", note);
            item.put("productNum", "1");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        products.put(productId, item);
        if (promo) {
            promoProducts.add(productId);
        }
    }

    /** What /user/canTouristLogin answers; with false, /user/touristLogin_v3 is refused too. */
    public synchronized void setTouristLoginAllowed(boolean allowed) {
        touristLoginAllowed = allowed;
    }

    /** The user id issued for a channel sid (any channel), or null. */
    public synchronized Long userIdOfSid(String sid) {
        for (User user : users.values()) {
            if (sid.equals(user.sid)) {
                return user.id;
            }
        }
        return null;
    }

    /** The grantState last sent to /user/privateGrant_v2 for the user ("1"/"0"), or null. */
    public synchronized String grantStateOf(long userId) {
        User user = users.get(userId);
        return user == null ? null : user.grantState;
    }

    /** The roles submitted for the user (roleId, roleName, roleLevel, serverId, serverName each), oldest first. */
    public synchronized List<Map<String, String>> rolesOf(long userId) {
        User user = users.get(userId);
        List<Map<String, String>> roles = new ArrayList<>();
        if (user != null) {
            for (Map<String, String> role : user.roles.values()) {
                roles.add(new LinkedHashMap<>(role));
            }
        }
        return roles;
    }

    /** Whether the privacy submit was accepted for the user. */
    public synchronized boolean privacyAgreedBy(long userId) {
        User user = users.get(userId);
        return user != null && user.privacyAgreed;
    }

    /** Forgets every issued token (as after a server restart): later token-mode calls get code 9. */
    public synchronized void dropSessions() {
        sessionByToken.clear();
        sessionByAccessToken.clear();
    }

    /** The object store loses every uploaded archive: their presigned download links then answer 404. */
    public synchronized void dropArchiveObjects() {
        for (Archive archive : archives.values()) {
            archive.blob = null;
        }
    }

    // ------------------------------------------------------------------ envelopes

    private Route loginMode(LoginJob job) {
        return request -> {
            synchronized (this) {
                try {
                    JSONObject outer = outer(request, false);
                    checkSign(outer, appKey);
                    JSONObject data;
                    try {
                        data = new JSONObject(ServerCrypto.rsaDecrypt(outer.getString("data"), privateKey));
                    } catch (Exception e) {
                        throw new CodeReply(PARAM_ERROR, "data cannot be decrypted");
                    }
                    String clientKey = data.optString("clientAesKey");
                    if (clientKey.length() != 16) {
                        throw new CodeReply(PARAM_ERROR, "clientAesKey missing");
                    }
                    checkAppId(data);
                    return v3Ok(job.run(data), clientKey);
                } catch (CodeReply reply) {
                    return codeReply("code", reply);
                }
            }
        };
    }

    private Route tokenMode(TokenJob job) {
        return request -> {
            synchronized (this) {
                try {
                    JSONObject outer = outer(request, true);
                    Session session = sessionByToken.get(outer.getString("token"));
                    if (session == null) {
                        throw new CodeReply(TOKEN_INVALID, "token invalid");
                    }
                    checkSign(outer, session.signKey);
                    JSONObject data;
                    try {
                        data = new JSONObject(ServerCrypto.aesDecryptFromBase64(outer.getString("data"), session.aesKey));
                    } catch (Exception e) {
                        throw new CodeReply(PARAM_ERROR, "data cannot be decrypted");
                    }
                    if (!session.token.equals(data.optString("token"))) {
                        throw new CodeReply(PARAM_ERROR, "token in data does not match");
                    }
                    checkAppId(data);
                    if (data.has("userID") && !String.valueOf(session.userId).equals(data.optString("userID"))) {
                        throw new CodeReply(PARAM_ERROR, "userID does not match the token");
                    }
                    return v3Ok(job.run(data, session), session.aesKey);
                } catch (CodeReply reply) {
                    return codeReply("code", reply);
                }
            }
        };
    }

    /** GET with the app-key sign over every query parameter (PeldaDexHttpUtils.httpGet with sign). */
    private Route signedGet(GetJob job) {
        return request -> {
            synchronized (this) {
                try {
                    Map<String, String> query = request.query;
                    String sign = query.get("sign");
                    if (sign == null || sign.isEmpty()) {
                        throw new CodeReply(PARAM_ERROR, "sign missing");
                    }
                    if (!sign.equals(ServerCrypto.sign(query, appKey))) {
                        throw new CodeReply(SIGN_ERROR, "sign error");
                    }
                    return stateOk(job.run(checkQueryAppId(query)));
                } catch (CodeReply reply) {
                    return codeReply("state", reply);
                }
            }
        };
    }

    /** GET without sign (GameKRVConfigUtil, GameProductUitl). */
    private Route plainGet(GetJob job) {
        return request -> {
            synchronized (this) {
                try {
                    return stateOk(job.run(checkQueryAppId(request.query)));
                } catch (CodeReply reply) {
                    return codeReply("state", reply);
                }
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
        for (String key : tokenMode ? new String[]{"appid", "timestamp", "data", "sign", "token"}
                : new String[]{"appid", "timestamp", "data", "sign"}) {
            if (outer.optString(key).isEmpty()) {
                throw new CodeReply(PARAM_ERROR, key + " missing");
            }
        }
        if (!appId.equals(outer.optString("appid"))) {
            throw new CodeReply(PARAM_ERROR, "unknown appid");
        }
        return outer;
    }

    private static void checkSign(JSONObject outer, String secret) throws CodeReply {
        Map<String, String> fields = new HashMap<>();
        Iterator<String> keys = outer.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            fields.put(key, String.valueOf(outer.opt(key)));
        }
        if (!outer.optString("sign").equals(ServerCrypto.sign(fields, secret))) {
            throw new CodeReply(SIGN_ERROR, "sign error");
        }
    }

    private void checkAppId(JSONObject data) throws CodeReply {
        if (data.has("appID") && !appId.equals(data.optString("appID"))) {
            throw new CodeReply(PARAM_ERROR, "unknown appID");
        }
    }

    private Map<String, String> checkQueryAppId(Map<String, String> query) throws CodeReply {
        if (!appId.equals(query.get("appID"))) {
            throw new CodeReply(PARAM_ERROR, "unknown appID");
        }
        return query;
    }

    private static Reply v3Ok(JSONObject data, String key) throws Exception {
        JSONObject reply = new JSONObject();
        reply.put("code", OK);
        reply.put("desc", "success");
        if (data != null) {
            reply.put("data", ServerCrypto.aesEncryptToBase64(data.toString(), key));
        }
        return Reply.json(reply.toString());
    }

    private static Reply stateOk(JSONObject data) throws JSONException {
        JSONObject reply = new JSONObject();
        reply.put("state", OK);
        reply.put("desc", "success");
        if (data != null) {
            reply.put("data", data);
        }
        return Reply.json(reply.toString());
    }

    private static Reply codeReply(String codeKey, CodeReply codeReply) throws JSONException {
        JSONObject reply = new JSONObject(codeReply.fields.toString());
        reply.put(codeKey, codeReply.code);
        reply.put("desc", codeReply.getMessage());
        return Reply.json(reply.toString());
    }

    private static String require(JSONObject data, String key) throws CodeReply {
        String value = data.optString(key);
        if (value.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, key + " missing");
        }
        return value;
    }

    private static String require(Map<String, String> query, String key) throws CodeReply {
        String value = query.get(key);
        if (value == null || value.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, key + " missing");
        }
        return value;
    }

    /** The user behind a signed GET: `token` is the accessToken of the login, and must belong to `userID`. */
    private User userOfAccessToken(Map<String, String> query) throws CodeReply {
        String userId = require(query, "userID");
        Session session = sessionByAccessToken.get(require(query, "token"));
        if (session == null || !String.valueOf(session.userId).equals(userId)) {
            throw new CodeReply(TOKEN_INVALID, "token invalid");
        }
        return users.get(session.userId);
    }

    // ------------------------------------------------------------------ login, tourist, bind

    private User newUser(boolean tourist) {
        User user = new User(nextUserId++);
        user.tourist = tourist;
        users.put(user.id, user);
        return user;
    }

    /** The fields UToken.parseAuthResult and XmToken.parse read, with a fresh session. */
    private JSONObject loginData(User user, boolean firstLogin, String extension) throws JSONException {
        Session session = new Session(user.id);
        sessionByToken.put(session.token, session);
        sessionByAccessToken.put(session.accessToken, session);
        user.lastLoginTime = System.currentTimeMillis();
        JSONObject data = new JSONObject();
        data.put("userID", user.id);
        data.put("sdkUserID", user.sid);
        data.put("sdkUserName", user.sid);
        data.put("username", "pd" + user.id);
        data.put("accessToken", session.accessToken);
        data.put("token", session.token);
        data.put("aesKey", session.aesKey);
        data.put("signKey", session.signKey);
        data.put("isFirstLogin", firstLogin);
        data.put("isTouristAccount", user.tourist);
        data.put("extension", extension);
        data.put("timestamp", user.lastLoginTime);
        data.put("dataCenter", DATA_CENTER);
        return data;
    }

    private static String sidOf(String extension) throws CodeReply {
        String sid;
        try {
            sid = new JSONObject(extension).optString("sid");
        } catch (JSONException e) {
            throw new CodeReply(PARAM_ERROR, "extension is not JSON");
        }
        if (sid.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, "sid missing");
        }
        return sid;
    }

    /** /user/getToken_v3: sign = md5("appID=" + appID + "channelID=" + channelID + "extension=" + extension + appKey). */
    private JSONObject auth(JSONObject data) throws Exception {
        String appID = require(data, "appID");
        String channelID = require(data, "channelID");
        String extension = require(data, "extension");
        String sign = require(data, "sign");
        if (!sign.equals(ServerCrypto.md5("appID=" + appID + "channelID=" + channelID + "extension=" + extension + appKey))) {
            throw new CodeReply(SIGN_ERROR, "sign error");
        }
        String sid = sidOf(extension);
        String channelKey = channelID + ":" + sid;
        Long userId = userByChannelKey.get(channelKey);
        boolean firstLogin = userId == null;
        User user;
        if (firstLogin) {
            user = newUser(false);
            user.sid = sid;
            userByChannelKey.put(channelKey, user.id);
        } else {
            user = users.get(userId);
        }
        return loginData(user, firstLogin, extension);
    }

    /** /user/canTouristLogin: signed GET (appID, channelID, subChannelID, deviceID). */
    private JSONObject canTouristLogin(Map<String, String> query) throws Exception {
        require(query, "channelID");
        JSONObject data = new JSONObject();
        data.put("canTouristLogin", touristLoginAllowed);
        return data;
    }

    /**
     * /user/touristLogin_v3: sign = md5("appID=" + appID + "channelID=" + channelID + "touristType=" + type + appKey).
     * With a deviceID the device's tourist of that type is reused; once it is bound, type 101 is refused (1002) and
     * type 100 gets a new tourist. Without a deviceID every call makes a new tourist.
     */
    private JSONObject touristLogin(JSONObject data) throws Exception {
        String appID = require(data, "appID");
        String channelID = require(data, "channelID");
        String type = require(data, "touristType");
        String sign = require(data, "sign");
        if (!sign.equals(ServerCrypto.md5("appID=" + appID + "channelID=" + channelID + "touristType=" + type + appKey))) {
            throw new CodeReply(SIGN_ERROR, "sign error");
        }
        if (!"100".equals(type) && !"101".equals(type)) {
            throw new CodeReply(PARAM_ERROR, "unknown touristType");
        }
        String deviceID = data.optString("deviceID");
        if ("101".equals(type) && deviceID.isEmpty()) {
            throw new CodeReply(PARAM_ERROR, "deviceID missing");
        }
        if (!touristLoginAllowed) {
            throw new CodeReply(TOURIST_CLOSED, "tourist login closed");
        }
        String deviceKey = deviceID.isEmpty() ? null : channelID + ":" + type + ":" + deviceID;
        User user = deviceKey == null ? null : users.get(touristByDevice.get(deviceKey));
        if (user != null && !user.tourist) {
            if ("101".equals(type)) {
                throw new CodeReply(ALREADY_BOUND, "the device's tourist account is already bound");
            }
            user = null;
        }
        boolean firstLogin = user == null;
        if (firstLogin) {
            user = newUser(true);
            if (deviceKey != null) {
                touristByDevice.put(deviceKey, user.id);
            }
        }
        return loginData(user, firstLogin, "");
    }

    /**
     * /user/touristBind_v3 (token of the tourist): sign = md5("appID=" + appID + "channelID=" + channelID
     * + "extension=" + extension + "userID=" + userID + appKey). 1002 when the user is no tourist any more or the
     * channel sid already has an account.
     */
    private JSONObject touristBind(JSONObject data, Session session) throws Exception {
        String appID = require(data, "appID");
        String channelID = require(data, "channelID");
        String userID = require(data, "userID");
        String extension = require(data, "extension");
        String sign = require(data, "sign");
        if (!sign.equals(ServerCrypto.md5("appID=" + appID + "channelID=" + channelID + "extension=" + extension
                + "userID=" + userID + appKey))) {
            throw new CodeReply(SIGN_ERROR, "sign error");
        }
        String sid = sidOf(extension);
        User user = users.get(session.userId);
        String channelKey = channelID + ":" + sid;
        if (!user.tourist || userByChannelKey.containsKey(channelKey)) {
            throw new CodeReply(ALREADY_BOUND, "account already bound");
        }
        user.tourist = false;
        user.sid = sid;
        userByChannelKey.put(channelKey, user.id);
        return loginData(user, false, extension);
    }

    // ------------------------------------------------------------------ orders

    /** /pay/getOrderID_v3: a new unpaid order per request. */
    private JSONObject createOrder(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        require(data, "channelID");
        require(data, "sign");
        Order order = new Order();
        order.productId = require(data, "productID");
        try {
            order.money = Integer.parseInt(require(data, "money"));
        } catch (NumberFormatException e) {
            throw new CodeReply(PARAM_ERROR, "money is not a number");
        }
        if (order.money < 0) {
            throw new CodeReply(PARAM_ERROR, "money is negative");
        }
        order.id = System.currentTimeMillis() + String.format(Locale.ROOT, "%04d", ++orderSeq);
        order.userId = session.userId;
        order.gameOrderId = data.optString("gameOrderId");
        orders.put(order.id, order);
        JSONObject reply = new JSONObject();
        reply.put("orderID", order.id);
        reply.put("extension", data.optString("extension"));
        reply.put("channelSDKExtension", "");
        reply.put("dataCenter", DATA_CENTER);
        return reply;
    }

    /**
     * /pay/queryOrder_v3. An unpaid order answers code 1 with state 1 (paying) in data. A paid one answers code 2 with
     * completeTime at the top level: ConnectionV3 overwrites a state inside data with the code, so PurchaseHelper
     * only sees the order state through the code.
     */
    private JSONObject queryOrder(JSONObject data, Session session) throws Exception {
        Order order = orders.get(require(data, "orderId"));
        String gameOrderId = require(data, "gameOrderId");
        if (order == null || order.userId != session.userId || !gameOrderId.equals(order.gameOrderId)) {
            throw new CodeReply(NOT_FOUND, "order not found");
        }
        JSONObject reply = new JSONObject();
        reply.put("orderId", order.id);
        reply.put("gameOrderId", order.gameOrderId);
        reply.put("completeTime", order.completeTime);
        if (order.paid) {
            throw new CodeReply(ORDER_PAID, "paid", reply);
        }
        reply.put("state", 1);
        return reply;
    }

    /** /pay/restorePurchase_v3: the product ids of the user's paid orders. */
    private JSONObject restorePurchase(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        JSONArray list = new JSONArray();
        Set<String> seen = new HashSet<>();
        for (Order order : orders.values()) {
            if (order.userId == session.userId && order.paid && seen.add(order.productId)) {
                list.put(order.productId);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("productIdList", list);
        return reply;
    }

    // ------------------------------------------------------------------ gift codes, products

    /** /user/exchangeGiftCode_v3: the code's items, once per user. */
    private JSONObject exchangeGiftCode(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        String code = require(data, "giftCode");
        JSONArray items = giftCodes.get(code);
        if (items == null) {
            throw new CodeReply(NOT_FOUND, "unknown gift code");
        }
        if (!giftCodeUsers.computeIfAbsent(code, k -> new HashSet<>()).add(session.userId)) {
            throw new CodeReply(GIFT_CODE_USED, "gift code already used");
        }
        JSONObject reply = new JSONObject();
        reply.put("giftCode", code);
        reply.put("productList", new JSONArray(items.toString()));
        return reply;
    }

    /** /game/productList_v1?appID[&productIds=a,b]: the catalogue, filtered by the ids when given. */
    private JSONObject productList(Map<String, String> query) throws Exception {
        String ids = query.get("productIds");
        List<String> wanted = new ArrayList<>();
        if (ids != null && !ids.isEmpty()) {
            for (String id : ids.split(",")) {
                wanted.add(id.trim());
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : products.entrySet()) {
            if (wanted.isEmpty() || wanted.contains(entry.getKey())) {
                list.put(new JSONObject(entry.getValue().toString()));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("list", list);
        return reply;
    }

    /** /game/promoProductList?appID: the promo products of the catalogue. */
    private JSONObject promoProductList(Map<String, String> query) throws Exception {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : products.entrySet()) {
            if (promoProducts.contains(entry.getKey())) {
                list.put(new JSONObject(entry.getValue().toString()));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("appID", Long.parseLong(appId));
        reply.put("list", list);
        return reply;
    }

    // ------------------------------------------------------------------ archives

    /** /user/getStoreGameArchiveUrl_v3: a presigned PUT URL for the blob with that md5; the token's aesKey is kept. */
    private JSONObject archiveUploadUrl(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        Archive archive = new Archive();
        archive.id = ServerCrypto.randomHex(24);
        archive.userId = session.userId;
        archive.fileName = require(data, "fileName");
        archive.fileMd5 = require(data, "fileMd5");
        archive.decodeKey = session.aesKey;
        archives.put(archive.id, archive);
        JSONObject reply = new JSONObject();
        reply.put("presignedUrl", server.baseUrl() + ARCHIVE_PATH + archive.id);
        return reply;
    }

    /** The object store: PUT stores the blob (content-md5 = hex md5 of the body = the announced fileMd5), GET returns it. */
    private Reply archiveObject(Request request) throws Exception {
        synchronized (this) {
            Archive archive = archives.get(request.path.substring(ARCHIVE_PATH.length()));
            if (archive == null) {
                return Reply.text(404, "no such object");
            }
            if ("PUT".equals(request.method)) {
                String md5 = ServerCrypto.md5(request.body);
                if (!md5.equals(request.header("content-md5")) || !md5.equals(archive.fileMd5)) {
                    return Reply.text(400, "content-md5 mismatch");
                }
                archive.blob = request.body;
                JSONObject reply = new JSONObject();
                reply.put("objectName", archive.id);
                return Reply.json(reply.toString());
            }
            if ("GET".equals(request.method) && archive.blob != null) {
                return Reply.text(200, archive.blob);
            }
            return Reply.text(404, "no such object");
        }
    }

    /** /user/hadStoreGameArchive_v3: the uploaded object becomes the user's latest archive (reply without data). */
    private JSONObject archiveStored(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        Archive archive = archives.get(require(data, "objectId"));
        if (archive == null || archive.userId != session.userId || archive.blob == null) {
            throw new CodeReply(NOT_FOUND, "archive object not found");
        }
        latestArchive.put(session.userId, archive.id);
        return null;
    }

    /** /user/getLoadLatestGameArchiveUrl_v3: fileName, decodeKey (the aesKey used at save) and a GET URL. */
    private JSONObject archiveDownloadUrl(JSONObject data, Session session) throws Exception {
        require(data, "userID");
        String id = latestArchive.get(session.userId);
        if (id == null) {
            throw new CodeReply(NOT_FOUND, "no archive");
        }
        Archive archive = archives.get(id);
        JSONObject reply = new JSONObject();
        reply.put("fileName", archive.fileName);
        reply.put("decodeKey", archive.decodeKey);
        reply.put("presignedUrl", server.baseUrl() + ARCHIVE_PATH + archive.id);
        return reply;
    }

    // ------------------------------------------------------------------ user detail, privacy

    /** /user/queryUserDetailMsg: signed GET with userID + token (the login's accessToken). */
    private JSONObject userDetail(Map<String, String> query) throws Exception {
        User user = userOfAccessToken(query);
        int paidCents = 0;
        for (Order order : orders.values()) {
            if (order.userId == user.id && order.paid) {
                paidCents += order.money;
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("createTime", formatTime(user.createTime));
        reply.put("lastLoginTime", formatTime(user.lastLoginTime));
        reply.put("lastPayTime", formatTime(user.lastPayTime));
        reply.put("allPayMoney", String.format(Locale.ROOT, "%.2f", paidCents / 100.0));
        return reply;
    }

    /** /user/privateGrant_v2: signed GET storing grantState ("1" agreed, "0" not) for the user; answers {"state":1}. */
    private JSONObject privateGrant(Map<String, String> query) throws Exception {
        User user = userOfAccessToken(query);
        String grantState = require(query, "grantState");
        if (!"0".equals(grantState) && !"1".equals(grantState)) {
            throw new CodeReply(PARAM_ERROR, "grantState must be 0 or 1");
        }
        user.grantState = grantState;
        return null;
    }

    /**
     * /user/addServerDistrictRole: signed GET with userID + token (the login's accessToken) and the role (roleId,
     * roleName, roleLevel, serverId, serverName); stores it for the user, a role again on its server replacing it.
     */
    private JSONObject addServerDistrictRole(Map<String, String> query) throws Exception {
        User user = userOfAccessToken(query);
        require(query, "channelID");
        Map<String, String> role = new LinkedHashMap<>();
        for (String key : new String[]{"roleId", "roleName", "roleLevel", "serverId", "serverName"}) {
            role.put(key, require(query, key));
        }
        user.roles.put(role.get("serverId") + "/" + role.get("roleId"), role);
        return null;
    }

    /**
     * Privacy submit (PeldaDexProxy.submitPrivacyParams / PeldaDexPrivacy): POST JSON {token, userId, appId} with
     * ?signature=md5(body); answers {"code":200} when stored.
     */
    private Reply privacySubmit(Request request) throws Exception {
        synchronized (this) {
            JSONObject reply = new JSONObject();
            JSONObject body;
            try {
                body = new JSONObject(request.body);
            } catch (JSONException e) {
                return Reply.json(reply.put("code", PARAM_ERROR).put("desc", "body is not JSON").toString());
            }
            if (!ServerCrypto.md5(request.body).equals(request.query.get("signature"))) {
                return Reply.json(reply.put("code", SIGN_ERROR).put("desc", "signature error").toString());
            }
            if (!appId.equals(body.optString("appId"))) {
                return Reply.json(reply.put("code", PARAM_ERROR).put("desc", "unknown appId").toString());
            }
            Session session = sessionByAccessToken.get(body.optString("token"));
            if (session == null || !String.valueOf(session.userId).equals(body.optString("userId"))) {
                return Reply.json(reply.put("code", TOKEN_INVALID).put("desc", "token invalid").toString());
            }
            users.get(session.userId).privacyAgreed = true;
            return Reply.json(reply.put("code", 200).put("desc", "success").toString());
        }
    }

    private static String formatTime(long millis) {
        return millis == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
    }
}
