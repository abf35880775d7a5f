/*
 * Stand-in for the account (sign-in) server that the account centre calls: the paths of net/,
 * app/account/api/, the presenters and the auth screens, served at the root of a loopback HTTP
 * server (the account base URL and the GSLB hosts are pointed at it). It is a plain stand-in,
 * not a rebuilt sign-in service: accounts, codes, tokens, profiles, addresses and contacts live in
 * memory. There is no SMS or e-mail; the last code sent to an account is read with lastCode.
 * Paths ending in "-crypt" answer with the encrypted-response envelope (responseData,
 * responseSign), but the stand-in holds no key of the app's bundled key pair: responseData is the
 * plain answer in Base64 and responseSign is empty, so the app's signature check fails as it must.
 * A CommReq-wrapped request body can't be opened either: it changes nothing and is refused (in
 * the envelope); only a body sent as the plain payload is read.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

/** start() picks a free loopback port and returns the base URL; stop() ends the server. */
public class AccountServer {

    static final long TOKEN_SECONDS = 7200;
    static final long CODE_MILLIS = 10 * 60 * 1000;
    static final String[] PROFILE_FIELDS = {"nickname", "fullName", "gender", "birthday", "signature",
            "avatarUrl", "country", "countryCode", "countryName", "city", "state", "profession"};
    static final String[] ADDRESS_FIELDS = {"userName", "label", "address", "phone", "country",
            "countryCode", "province", "district", "postalCode", "defaultFlag"};
    static final String[] CONTACT_FIELDS = {"userName", "phone", "email"};

    static final class Account {
        final JsonObject profile = new JsonObject();
        String passwordHash;
        final List<JsonObject> addresses = new ArrayList<>();
        final List<JsonObject> contacts = new ArrayList<>();
    }

    static final class Session {
        Account account;
        String refreshToken;
        long expiresAt;
    }

    static final class Code {
        String code;
        String ticket;
        long expiresAt;
    }

    static final class Reply {
        final int status;
        final Object body;

        Reply(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    final SecureRandom random = new SecureRandom();
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Session> sessions = new HashMap<>();
    final Map<String, Account> refreshTokens = new HashMap<>();
    final Map<String, Code> codes = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, String> deviceKeys = new HashMap<>();
    final Map<String, byte[]> avatars = new HashMap<>();
    final Map<String, String[]> authCodes = new HashMap<>();
    final Map<String, String[]> consents = new HashMap<>();
    final Set<String> granted = new HashSet<>();
    String lastCaptcha;
    HttpServer server;
    ExecutorService executor;
    String base;

    public String start() throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
        server.createContext("/", this::handle);
        executor = Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "account-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.start();
        base = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdown();
    }

    // ---- for tests: what a user would read from a phone, a mailbox or the screen ----

    /** The last verification code sent to this phone ("86-12345") or e-mail, or null. */
    public synchronized String lastCode(String phoneOrEmail) {
        Code code = codes.get(phoneOrEmail);
        return code == null ? null : code.code;
    }

    /** The answer of the last captcha image issued. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** The public key a device registered under keyId through /sdk/config/apply-key, or null. */
    public synchronized String deviceKey(String keyId) {
        return deviceKeys.get(keyId);
    }

    /** Lets every access token expire now, as time would; refresh tokens stay valid. */
    public synchronized void expireTokens() {
        for (Session session : sessions.values()) {
            session.expiresAt = 0;
        }
    }

    /** The stored profile of the account with this phone or e-mail as JSON, or null. */
    public synchronized String profile(String phoneOrEmail) {
        Account account = find(phoneOrEmail);
        return account == null ? null : gson.toJson(profileOf(account));
    }

    /** Adds an address to this account, as the user would on another device; returns its id. */
    public synchronized String addAddress(String phoneOrEmail, String userName, String address) {
        JsonObject in = new JsonObject();
        in.addProperty("userName", userName);
        in.addProperty("address", address);
        save(find(phoneOrEmail).addresses, in, ADDRESS_FIELDS, true);
        List<JsonObject> addresses = find(phoneOrEmail).addresses;
        return addresses.get(addresses.size() - 1).get("id").getAsString();
    }

    // ---- HTTP ----

    void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/upload/avatar/") || path.startsWith("/avatar/")) {
                avatar(ex, path, body);
                return;
            }
            if (path.startsWith("/pages/") || path.startsWith("/auth-page/")) {
                send(ex, 200, "text/html", ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1)
                        + "</h1><p>Served by the account-server stand-in.</p></body></html>").getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject in = new JsonObject();
            pairs(in, ex.getRequestURI().getRawQuery());
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (text.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(text).getAsJsonObject().entrySet()) {
                    in.add(e.getKey(), e.getValue());
                }
            } else {
                pairs(in, text);
            }
            boolean crypt = path.endsWith("-crypt");
            // A CommReq envelope is sealed with the app's key; the stand-in can't read its payload.
            boolean sealed = crypt && in.has("requestKey");
            Reply reply;
            synchronized (this) {
                String authorization = ex.getRequestHeaders().getFirst("Authorization");
                // Nothing is done for a sealed payload; a signed-in path still checks the token first.
                reply = !sealed ? answer(path, in, authorization)
                        : path.matches("/(sdk/(login|verification)/.*|sdk/password/reset-crypt|client/.*)")
                        || session(authorization) != null ? fail(400, "the sealed request can't be read")
                        : new Reply(401, status(401, "access token is invalid or expired"));
            }
            if (reply == null) {
                send(ex, 404, "application/json", "{\"code\":404,\"message\":\"no such path\"}".getBytes(StandardCharsets.UTF_8));
                return;
            }
            String json = gson.toJson(reply.body);
            // A sealed request that fails on its unreadable payload still gets the envelope; a
            // 401 stays a 401, so the app refreshes its token.
            if (crypt && (reply.status == 200 || sealed && reply.status == 400)) {
                Map<String, Object> envelope = new LinkedHashMap<>();
                envelope.put("responseData", Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8)));
                envelope.put("responseSign", "");
                send(ex, 200, "application/json", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, reply.status, "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(ex, 500, "application/json", gson.toJson(status(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    Reply answer(String path, JsonObject in, String authorization) {
        switch (path) {
            case "/sdk/config/apply-key":
                if (str(in, "publicKey1061") == null || str(in, "keyId") == null) {
                    return fail(400, "publicKey1061 and keyId are required");
                }
                deviceKeys.put(str(in, "keyId"), str(in, "publicKey1061"));
                return ok();
            case "/sdk/verification/acquire-captcha":
                return captcha();
            case "/sdk/verification/acquire-code":
                return acquireCode(in, authorization);
            case "/sdk/verification/verify-code-crypt": {
                Reply wrong = checkCode(in, false);
                return wrong != null ? wrong : ok(in, "ticket", str(in, "ticket"));
            }
            case "/sdk/login/login-by-verificationcode": {
                Reply wrong = checkCode(in, true);
                if (wrong != null) {
                    return wrong;
                }
                String key = key(in);
                Account account = find(key);
                return login(account != null ? account : register(key));
            }
            case "/sdk/login/login-by-password-with-captcha-crypt": {
                if (!solved(in)) {
                    return fail(400408, "captcha is wrong or expired");
                }
                Account account = find(key(in));
                if (account == null || account.passwordHash == null
                        || !account.passwordHash.equals(hash(account, str(in, "password")))) {
                    return fail(400003, "account or password is wrong");
                }
                return login(account);
            }
            case "/sdk/login/refresh-token": {
                String refreshToken = str(in, "refreshToken");
                Account account = refreshTokens.remove(refreshToken);
                if (account == null) {
                    return fail(400006, "refresh token is invalid, sign in again");
                }
                // The pair is replaced: the access token issued with this refresh token ends too.
                sessions.values().removeIf(s -> s.refreshToken.equals(refreshToken));
                return new Reply(200, tokens(account));
            }
            case "/sdk/login/logout": {
                Session session = sessions.remove(bearer(authorization));
                if (session != null) {
                    refreshTokens.remove(session.refreshToken);
                }
                return ok();
            }
            case "/sdk/password/reset-crypt": {
                Reply wrong = checkCode(in, true);
                if (wrong != null) {
                    return wrong;
                }
                Account account = find(key(in));
                if (account == null) {
                    return fail(400100, "account does not exist");
                }
                return setPassword(account, in);
            }
            case "/app/cloud/config":
                return cloudConfig();
            case "/app/policy/get": {
                String query = "?type=" + str(in, "type") + "&language=" + str(in, "language");
                Map<String, Object> policy = new LinkedHashMap<>();
                policy.put("privacyUrl", base + "/pages/privacy" + query);
                policy.put("usageUrl", base + "/pages/usage" + query);
                policy.put("faqUrl", base + "/pages/faq" + query);
                return new Reply(200, policy);
            }
            case "/app/third-accessor/apply":
                return ok(in, "token", token());
            case "/client/token-crypt": {
                String[] grant = authCodes.remove(str(in, "code"));
                if (grant == null || !grant[1].equals(str(in, "clientId"))) {
                    return fail(400, "authorization code is invalid");
                }
                Map<String, Object> tokens = tokens(findByField("xuanniaoId", grant[0]));
                tokens.put("openId", openId(grant[0], grant[1]));
                return new Reply(200, tokens);
            }
            default:
                break;
        }
        if (path.startsWith("/oauth/")) {
            Session session = session(authorization);
            if (session == null) {
                return new Reply(401, status(40055, "access token is invalid or expired"));
            }
            return path.equals("/oauth/authorize") ? authorize(session.account, in)
                    : path.equals("/oauth/authorize_confirm") ? confirm(session.account, in) : null;
        }
        if (!path.startsWith("/sdk/") && !path.startsWith("/app/")) {
            return null;
        }
        Session session = session(authorization);
        if (session == null) {
            return new Reply(401, status(401, "access token is invalid or expired"));
        }
        return signedIn(path, session.account, in);
    }

    /** The paths that need a valid access token; null for an unknown path. */
    Reply signedIn(String path, Account account, JsonObject in) {
        switch (path) {
            case "/sdk/account/get-profile-crypt":
                return new Reply(200, profileOf(account));
            case "/sdk/account/update-profile-crypt":
                copy(in, account.profile, PROFILE_FIELDS);
                if (in.has("full_name")) {
                    account.profile.add("fullName", in.get("full_name"));
                }
                return ok(in, null, null);
            case "/sdk/account/username-change": {
                String username = str(in, "username");
                if (username == null || username.isEmpty() || findByField("username", username) != null
                        || account.profile.get("usernameModifyRemainTimes").getAsInt() <= 0) {
                    return fail(400202, "username can't be changed to this");
                }
                account.profile.addProperty("username", username);
                account.profile.addProperty("usernameModifyRemainTimes",
                        account.profile.get("usernameModifyRemainTimes").getAsInt() - 1);
                return ok();
            }
            case "/sdk/account/generate-avatar-url": {
                String extension = str(in, "extension") == null ? "png" : str(in, "extension").replace(".", "");
                String name = UUID.randomUUID() + "." + extension;
                Map<String, Object> urls = new LinkedHashMap<>();
                urls.put("uploadUrl", base + "/upload/avatar/" + name);
                urls.put("avatarUrl", base + "/avatar/" + name);
                return new Reply(200, urls);
            }
            case "/sdk/account/bind-phone-email-crypt": {
                Reply wrong = checkCode(in, true);
                if (wrong != null) {
                    return wrong;
                }
                Account owner = find(key(in));
                if (owner != null && owner != account) {
                    return fail(400409, "already bound to another account");
                }
                String field = str(in, "phone") != null ? "phone" : "email";
                account.profile.addProperty(field, key(in));
                return ok(in, null, null);
            }
            case "/sdk/password/new-crypt":
                return setPassword(account, in);
            case "/sdk/password/verify-crypt":
                if (account.passwordHash == null || !account.passwordHash.equals(hash(account, str(in, "password")))) {
                    return fail(400003, "password is wrong");
                }
                return ok(in, null, null);
            case "/app/address/list-crypt":
                return list(in, "addresses", account.addresses);
            case "/app/address/new-crypt":
            case "/app/address/update-crypt":
                return save(account.addresses, in, ADDRESS_FIELDS, path.endsWith("new-crypt"));
            case "/app/address/remove":
                return account.addresses.removeIf(a -> a.get("id").getAsString().equals(str(in, "id")))
                        ? ok() : fail(400, "no such address");
            case "/app/contact/list":
                return list(in, "contacts", account.contacts);
            case "/app/contact/new":
            case "/app/contact/update":
                return save(account.contacts, in, CONTACT_FIELDS, path.endsWith("new"));
            default:
                return null;
        }
    }

    // ---- captchas and codes ----

    Reply captcha() {
        String answer = String.valueOf(1000 + random.nextInt(9000));
        String ticket = UUID.randomUUID().toString();
        captchas.put(ticket, answer);
        lastCaptcha = answer;
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("captchaTicket", ticket);
        res.put("captchaBase64", Base64.getEncoder().encodeToString(png(answer)));
        return new Reply(200, res);
    }

    /** A captcha answer is checked case-blind; a right answer uses the ticket up. */
    boolean solved(JsonObject in) {
        String answer = captchas.get(String.valueOf(str(in, "captchaTicket")));
        if (answer == null || !answer.equalsIgnoreCase(String.valueOf(str(in, "captchaCode")).trim())) {
            return false;
        }
        captchas.remove(str(in, "captchaTicket"));
        return true;
    }

    Reply acquireCode(JsonObject in, String authorization) {
        String key = key(in);
        if (key == null) {
            return fail(400, "phone or email is required");
        }
        if (!solved(in)) {
            return fail(400408, "captcha is wrong or expired");
        }
        String scene = String.valueOf(str(in, "sceneCode"));
        Account owner = find(key);
        if ((scene.equals("RESET_PASSWORD") || scene.equals("VERIFY")) && owner == null) {
            return fail(400100, "account does not exist");
        }
        Session session = session(authorization);
        if (scene.equals("BIND") && owner != null && (session == null || session.account != owner)) {
            return fail(400409, "already bound to another account");
        }
        Code code = new Code();
        code.code = String.valueOf(100000 + random.nextInt(900000));
        code.ticket = UUID.randomUUID().toString();
        code.expiresAt = System.currentTimeMillis() + CODE_MILLIS;
        codes.put(key, code);
        return ok(in, "ticket", code.ticket);
    }

    /** Null when the code (and the ticket, if one is sent) matches; else the 400100 reply. */
    Reply checkCode(JsonObject in, boolean useUp) {
        String key = key(in);
        Code code = key == null ? null : codes.get(key);
        String ticket = str(in, "ticket");
        if (code == null || code.expiresAt < System.currentTimeMillis()
                || !code.code.equals(str(in, "verificationCode")) || (ticket != null && !ticket.equals(code.ticket))) {
            return fail(400100, "verification code is wrong or expired");
        }
        if (useUp) {
            codes.remove(key);
        }
        return null;
    }

    // ---- accounts and tokens ----

    static String key(JsonObject in) {
        String phone = str(in, "phone");
        String email = str(in, "email");
        return phone != null && !phone.isEmpty() ? phone : email != null && !email.isEmpty() ? email : str(in, "account");
    }

    Account find(String phoneOrEmail) {
        if (phoneOrEmail == null) {
            return null;
        }
        Account account = findByField("phone", phoneOrEmail);
        return account != null ? account : findByField("email", phoneOrEmail);
    }

    Account findByField(String field, String value) {
        for (Account account : accounts) {
            if (value.equals(str(account.profile, field))) {
                return account;
            }
        }
        return null;
    }

    Account register(String key) {
        Account account = new Account();
        String id = String.valueOf(20000001 + accounts.size());
        account.profile.addProperty("xuanniaoId", id);
        account.profile.addProperty("username", "user" + id);
        account.profile.addProperty("nickname", "User " + id.substring(id.length() - 4));
        account.profile.addProperty(key.contains("@") ? "email" : "phone", key);
        account.profile.addProperty("gender", 0);
        account.profile.addProperty("usernameModifyRemainTimes", 1);
        accounts.add(account);
        return account;
    }

    JsonObject profileOf(Account account) {
        JsonObject profile = account.profile.deepCopy();
        profile.addProperty("existPassword", account.passwordHash != null);
        profile.addProperty("haveAddress", !account.addresses.isEmpty());
        return profile;
    }

    Reply login(Account account) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("account", profileOf(account));
        res.put("sdkToken", tokens(account));
        res.put("loginedThird", new ArrayList<>());
        return new Reply(200, res);
    }

    /** A new token pair; the access token is JWT-shaped (its payload carries iat and exp). */
    Map<String, Object> tokens(Account account) {
        long now = System.currentTimeMillis();
        Base64.Encoder url = Base64.getUrlEncoder().withoutPadding();
        String payload = "{\"sub\":\"" + str(account.profile, "xuanniaoId") + "\",\"iat\":" + now / 1000
                + ",\"exp\":" + (now / 1000 + TOKEN_SECONDS) + "}";
        Session session = new Session();
        session.account = account;
        session.refreshToken = token();
        session.expiresAt = now + TOKEN_SECONDS * 1000;
        String accessToken = url.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + url.encodeToString(payload.getBytes(StandardCharsets.UTF_8)) + "." + token();
        sessions.put(accessToken, session);
        refreshTokens.put(session.refreshToken, account);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("accessToken", accessToken);
        res.put("refreshToken", session.refreshToken);
        res.put("expiresIn", TOKEN_SECONDS);
        return res;
    }

    String token() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    static String bearer(String authorization) {
        if (authorization == null) {
            return "";
        }
        return authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : authorization.trim();
    }

    Session session(String authorization) {
        Session session = sessions.get(bearer(authorization));
        return session == null || session.expiresAt <= System.currentTimeMillis() ? null : session;
    }

    Reply setPassword(Account account, JsonObject in) {
        if (str(in, "password") == null || str(in, "password").isEmpty()) {
            return fail(400, "password is required");
        }
        account.passwordHash = hash(account, str(in, "password"));
        return ok(in, null, null);
    }

    static String hash(Account account, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update((str(account.profile, "xuanniaoId") + ":" + password).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(sha.digest());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- addresses, contacts, config ----

    Reply list(JsonObject in, String name, List<JsonObject> items) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put(name, items);
        if (str(in, "verifyId") != null) {
            res.put("verifyId", str(in, "verifyId"));
        }
        return new Reply(200, res);
    }

    /** Adds an item with a new id, or updates the one with the given id; one default address. */
    Reply save(List<JsonObject> items, JsonObject in, String[] fields, boolean add) {
        JsonObject item = null;
        if (add) {
            item = new JsonObject();
            item.addProperty("id", UUID.randomUUID().toString());
            items.add(item);
        } else {
            for (JsonObject candidate : items) {
                if (candidate.get("id").getAsString().equals(str(in, "id"))) {
                    item = candidate;
                }
            }
            if (item == null) {
                return fail(400, "no such entry");
            }
        }
        copy(in, item, fields);
        if ("true".equals(str(item, "defaultFlag"))) {
            for (JsonObject other : items) {
                if (other != item && other.has("defaultFlag")) {
                    other.addProperty("defaultFlag", false);
                }
            }
        }
        return ok(in, "id", item.get("id").getAsString());
    }

    Reply cloudConfig() {
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(configItem(7, "capture", Map.of("capture-open", "true")));
        items.add(configItem(15, "privacy", Map.of("privacyVersion", "1", "userAgreementVersion", "1")));
        items.add(configItem(17, "palm_app", Map.of("apps", new ArrayList<>())));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("cloudClientConfigs", items);
        res.put("versionId", "1");
        res.put("versionName", "1.0");
        res.put("validPeriod", 60000);
        res.put("sysTime", System.currentTimeMillis());
        return new Reply(200, res);
    }

    static Map<String, Object> configItem(int type, String name, Map<String, Object> configMap) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("type", type);
        item.put("typeName", name);
        item.put("configId", String.valueOf(type));
        item.put("configName", name);
        item.put("configMap", configMap);
        return item;
    }

    // ---- OAuth for other apps ----

    String openId(String accountId, String clientId) {
        return "o" + Integer.toHexString((accountId + "|" + clientId).hashCode());
    }

    /** Asks for consent on the first request of a client with scopes, else issues a code. */
    Reply authorize(Account account, JsonObject in) {
        String clientId = str(in, "client_id");
        if (clientId == null || clientId.isEmpty()) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("errorCode", 40101);
            res.put("error_description", "client_id is required");
            return new Reply(400, res);
        }
        String id = str(account.profile, "xuanniaoId");
        String scope = str(in, "scope");
        if (scope != null && !scope.trim().isEmpty() && !granted.contains(id + "|" + clientId)) {
            String requestId = UUID.randomUUID().toString();
            consents.put(requestId, new String[]{id, clientId, str(in, "state")});
            List<Map<String, Object>> scopes = new ArrayList<>();
            for (String name : scope.trim().split("[ ,]+")) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("scope", name);
                item.put("title", name);
                item.put("fixed", scopes.isEmpty());
                item.put("granted", true);
                scopes.add(item);
            }
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("state", str(in, "state"));
            res.put("authorization_request_id", requestId);
            res.put("scopes", scopes);
            return new Reply(200, res);
        }
        return authCode(id, clientId, str(in, "state"));
    }

    Reply confirm(Account account, JsonObject in) {
        String[] consent = consents.remove(String.valueOf(str(in, "authorization_request_id")));
        if (consent == null || !consent[0].equals(str(account.profile, "xuanniaoId"))) {
            Map<String, Object> res = new LinkedHashMap<>();
            res.put("errorCode", 40102);
            res.put("error_description", "authorization request is unknown or used");
            return new Reply(400, res);
        }
        granted.add(consent[0] + "|" + consent[1]);
        return authCode(consent[0], consent[1], consent[2]);
    }

    /** The code is not numeric: the app reads a positive numeric "code" as an error number. */
    Reply authCode(String accountId, String clientId, String state) {
        String code = "ac_" + token();
        authCodes.put(code, new String[]{accountId, clientId});
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", code);
        res.put("state", state);
        res.put("open_id", openId(accountId, clientId));
        return new Reply(200, res);
    }

    // ---- avatars ----

    void avatar(HttpExchange ex, String path, byte[] body) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] image;
        synchronized (this) {
            if (path.startsWith("/upload/") && "PUT".equals(ex.getRequestMethod())) {
                avatars.put(name, body);
                send(ex, 200, "text/plain", new byte[0]);
                return;
            }
            image = path.startsWith("/avatar/") ? avatars.get(name) : null;
        }
        if (image == null) {
            send(ex, 404, "text/plain", new byte[0]);
        } else {
            send(ex, 200, name.endsWith(".png") ? "image/png" : "image/jpeg", image);
        }
    }

    // ---- helpers ----

    static String str(JsonObject in, String name) {
        JsonElement value = in.get(name);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }

    static void copy(JsonObject from, JsonObject to, String[] fields) {
        for (String field : fields) {
            if (from.has(field)) {
                to.add(field, from.get(field));
            }
        }
    }

    static void pairs(JsonObject into, String encoded) {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                into.addProperty(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
    }

    static Map<String, Object> status(int code, String message) {
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("code", code);
        res.put("message", message);
        return res;
    }

    static Reply fail(int code, String message) {
        return new Reply(400, status(code, message));
    }

    static Reply ok() {
        return new Reply(200, status(0, "success"));
    }

    /** A success that echoes the request's verifyId (checked by the app on decrypted answers). */
    static Reply ok(JsonObject in, String name, String value) {
        Map<String, Object> res = status(0, "success");
        if (name != null) {
            res.put(name, value);
        }
        if (str(in, "verifyId") != null) {
            res.put("verifyId", str(in, "verifyId"));
        }
        return new Reply(200, res);
    }

    static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A grey PNG of the digits drawn as seven-segment figures, 3 pixels to a unit. */
    static byte[] png(String digits) {
        int[] masks = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
        // x, y, width, height of segments a..g in an 8 x 14 cell
        int[][] segments = {{1, 0, 6, 2}, {6, 1, 2, 6}, {6, 7, 2, 6}, {1, 12, 6, 2}, {0, 7, 2, 6}, {0, 1, 2, 6}, {1, 6, 6, 2}};
        int scale = 3;
        int width = (4 + digits.length() * 11) * scale;
        int height = 20 * scale;
        byte[][] rows = new byte[height][width];
        for (byte[] row : rows) {
            java.util.Arrays.fill(row, (byte) 230);
        }
        for (int i = 0; i < digits.length(); i++) {
            int mask = masks[digits.charAt(i) - '0'];
            for (int s = 0; s < 7; s++) {
                if ((mask & (1 << s)) == 0) {
                    continue;
                }
                int[] r = segments[s];
                for (int y = (3 + r[1]) * scale; y < (3 + r[1] + r[3]) * scale; y++) {
                    for (int x = (3 + i * 11 + r[0]) * scale; x < (3 + i * 11 + r[0] + r[2]) * scale; x++) {
                        rows[y][x] = 40;
                    }
                }
            }
        }
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (byte[] row : rows) {
                raw.write(0);
                raw.write(row);
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream packed = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            while (!deflater.finished()) {
                packed.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 0, 0, 0, 0});
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            chunk(png, "IHDR", header.toByteArray());
            chunk(png, "IDAT", packed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
